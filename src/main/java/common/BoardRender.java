/*
 * Renders board table cells. The super call fills in the text and colours; then decimal columns
 * are reformatted, and the background is chosen by the selection and by the stream column of the
 * same row.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Cell of a board table: channels connected to a stream (non-zero strmColumn) are tinted,
// numbers are centred, levels are shown with one decimal.
public class BoardRender extends DefaultTableCellRenderer {
    /**
     * Column index passed to table.getValueAt for every cell of the row, so one value tints the
     * whole row.
     */
    int strmColumn;
    boolean decimal;
    static final Color connectedCol = new Color(220, 255, 220);

    public BoardRender(JTable table, int strmColumn, boolean centered, boolean decimal) {
        this.strmColumn = strmColumn;
        this.decimal = decimal;
        setHorizontalAlignment(centered ? CENTER : LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The text is replaced only for Number values, so other values in a decimal column keep
        // the text the super call set.
        if (decimal && value instanceof Number)
            setText(String.format("%.1f", ((Number) value).doubleValue()));
        if (isSelected)
            setBackground(table.getSelectionBackground());
        else if (table.getValueAt(row, strmColumn).hashCode() != 0)
            setBackground(connectedCol);
        else
            setBackground(table.getBackground());
        return this;
    }
}
