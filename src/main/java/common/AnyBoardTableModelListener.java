/*
 * Raises AnyBoard.needTrack on every table UPDATE event; inserts and deletes leave it unchanged.
 */
package common;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class AnyBoardTableModelListener implements TableModelListener {

	public void tableChanged(TableModelEvent e) {
		if(e.getType() == TableModelEvent.UPDATE)
			AnyBoard.needTrack = true;	
			
	}
}
