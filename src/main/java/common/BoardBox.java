package common;

import javax.swing.JComboBox;

// Stream combo box of one port of a control board.
public class BoardBox extends JComboBox {
    int id;

    public BoardBox(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
