package common;

import javax.swing.table.AbstractTableModel;

// Table model of a board's interfaces and alarms: the subclasses fill columnNames and data.
public class InterfaceTableModel extends AbstractTableModel {
    public String[] columnNames;
    public Object[][] data;

    public InterfaceTableModel() {
    }

    public int getRowCount() {
        return data.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    // true for the columns whose text is shown as a tool tip
    public boolean isReturnToolTip(int col) {
        return false;
    }
}
