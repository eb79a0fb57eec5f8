/*
 * Holds, for one rack slot, the board object, its internal frame and the board's class and display
 * names; the display name starts as "Empty".
 */
package common;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

// Rack slot: the board in it and the board's window.
public class SlotButton extends JButton {
    public AnyBoard anyBoard;
    JInternalFrame boardFrame;
    String className;
    String boardName = "Empty";

    public SlotButton(int slotIndex) {
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getBoardName() {
        return boardName;
    }
}
