/*
 * Sets the main frame title from the action command. A non-empty command is replaced by the last
 * access level that applies, checked in the order Full, Admin, Vendor. Admin needs a non-zero
 * password equal to the stored first + 256 × second bytes, and a backup suffix may be appended.
 */
package common;

import java.awt.event.ActionEvent;

class AccessAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
    	String st = e.getActionCommand();
 
    	if(st.length() > 0) {
      		if(Mux.writeAccess) st = "Full Access";
    		if((Mux.password == (Mux.B2I(Mux.cfgMem[0xFB4]) + (256*Mux.B2I(Mux.cfgMem[0xFB5])))) & (Mux.password != 0)) st = "Admin Access";
    		if(Mux.ignorePass) st = "Vendor Access";
    	}
    	    	
    	String ss = "";
    	if(Mux.backupCfg) ss = " BACKUP configuration";
    	
        Mux.mainFrame.setTitle("Control Panel  " + st + ss);
    }
}
