/*
 * Renders alarm cells as centred opaque labels coloured by their text: red if it ends in "!",
 * yellow if it ends in "?", green for exactly "ok", and white otherwise or when empty.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class AlarmRender extends JLabel implements TableCellRenderer {
    Border border = null;
    JTable table;
    
    public AlarmRender(JTable _table) {
        super();
        table = _table;
        setOpaque(true);
        setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    	String st = table.getValueAt(row, column).toString();
    	int l = st.length(); 
    	
    	if (l > 0) {
    		if (st.substring(l-1).equals("!")) setBackground(Color.RED);
    		else if (st.substring(l-1).equals("?")) setBackground(Color.YELLOW);
    		else if (st.equals("ok")) setBackground(Color.GREEN);
    		else setBackground(Color.WHITE);
    	} else setBackground(Color.WHITE);
    	
    	setText(value.toString());
		// The matte border is 2 pixels at top and bottom and 8 at the sides, in the table
		// background colour. It is built on the first render and reused for every later cell.
		if (border == null) {
			border = BorderFactory.createMatteBorder(2,8,2,8, table.getBackground());
		}
		setBorder(border);
        return this;
    }  
}
