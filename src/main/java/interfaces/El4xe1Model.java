/*
 * Table model for a four-E1 board laid out as 32 rows by four channel/description column pairs,
 * each pair numbering channels 0-31 and filled with the slot's saved descriptions when the stored
 * board id matches.
 */
package interfaces;

import common.InterfaceTableModel;
import common.Mux;

class El4xe1Model extends InterfaceTableModel {
    El4xe1 parent;

	El4xe1Model(El4xe1 _parent) {
        parent = _parent;
        columnNames = new String[] {"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description"};
        data = new Object[32][8];
        for (int i=0; i<32; i++){
            data[i][0] = new Integer(i);
            data[i][1] ="";
            data[i][2] = new Integer(i);
            data[i][3] ="";
            data[i][4] = new Integer(i);
            data[i][5] ="";
            data[i][6] = new Integer(i);
            data[i][7] ="";
        }
       	if (Mux.descriptions.boardId[parent.slotNum-1] == parent.boardId)
	    	for (int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++) {
	    		int j = Mux.descriptions.getIndex(parent.slotNum-1,i);
	    		// Description index j lands in row j%32 of pair j/32; for example, j=70 goes to
	    		// row 6, column 5, and indices of 128 or more are dropped.
	    		if (j<128)
                  	data[j % 32][(j/32)*2+1] = 
			   		Mux.descriptions.getName(parent.slotNum-1,i);
			}
    }
        	
	public boolean isReturnToolTip(int col) {
		// True when the column's parity equals the parent's colDescription index.
		if (col%2 == parent.colDescription) return true;
		else return false;
	}

	public boolean isCellEditable(int row, int col) {
		// Even columns hold channel numbers and cannot be edited.
		if (col%2 == 0) return false;
		else return true;
	}
}
