package common;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

// Board table: shows the cell text as tool tip in the columns the model names.
public class InterfaceJTable extends JTable {

    public InterfaceJTable() {
    }

    public String getToolTipText(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        if (row >= 0 && col >= 0 && getModel() instanceof InterfaceTableModel
                && ((InterfaceTableModel) getModel()).isReturnToolTip(convertColumnIndexToModel(col))) {
            String st = getValueAt(row, col).toString();
            if (st.length() > 0)
                return st;
        }
        return super.getToolTipText(e);
    }
}
