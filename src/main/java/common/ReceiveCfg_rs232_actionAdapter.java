/*
 * Hands each action event to rs232_actionPerformed of the ReceiveCfg instance given when the
 * listener was built.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_rs232_actionAdapter
implements ActionListener
{
private ReceiveCfg adaptee;

ReceiveCfg_rs232_actionAdapter(ReceiveCfg adaptee)
{
	this.adaptee = adaptee;
}

public
void actionPerformed(ActionEvent e)
{
	adaptee.rs232_actionPerformed(e);
}
}
