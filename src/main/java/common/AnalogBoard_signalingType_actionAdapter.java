/*
 * Passes action events from the signaling type control on to signalingType_actionPerformed of the
 * AnalogBoard it was built with.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalogBoard_signalingType_actionAdapter
implements ActionListener
{
private AnalogBoard adaptee;

AnalogBoard_signalingType_actionAdapter(AnalogBoard adaptee)
{
	this.adaptee = adaptee;
}

public
void actionPerformed(ActionEvent e)
{
	adaptee.signalingType_actionPerformed(e);
}
}
