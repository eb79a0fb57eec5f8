/*
 * Shows a centred channel cell whose selected rows turn orange while the enclosing board's
 * validSel is set; otherwise they use the table's selection colour.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

// Channel cell of a board table: the channels taken by "Get selected" are shown in orange.
public class GetSelectedRender extends DefaultTableCellRenderer {

    public GetSelectedRender() {
        setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Found by walking up the component tree. It is null when the table is not inside an
        // AnyBoard, and then the normal selection colour is used.
        AnyBoard board = (AnyBoard) SwingUtilities.getAncestorOfClass(AnyBoard.class, table);
        if (isSelected)
            setBackground((board != null && board.validSel) ? Color.ORANGE : table.getSelectionBackground());
        else
            setBackground(table.getBackground());
        return this;
    }
}
