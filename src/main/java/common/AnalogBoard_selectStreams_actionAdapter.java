/*
 * Passes action events from the stream selection control on to selectStreams_actionPerformed of
 * the AnalogBoard it was built with.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalogBoard_selectStreams_actionAdapter
implements ActionListener
{
private AnalogBoard adaptee;

AnalogBoard_selectStreams_actionAdapter(AnalogBoard adaptee)
{
	this.adaptee = adaptee;
}

public
void actionPerformed(ActionEvent e)
{
	adaptee.selectStreams_actionPerformed(e);
}
}
