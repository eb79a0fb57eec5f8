/*
 * Hands each action event to fConnect_actionPerformed of the ReceiveCfg instance given when the
 * listener was built.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_fConnect_actionAdapter
implements ActionListener
{
private ReceiveCfg adaptee;

ReceiveCfg_fConnect_actionAdapter(ReceiveCfg adaptee)
{
	this.adaptee = adaptee;
}

public
void actionPerformed(ActionEvent e)
{
	adaptee.fConnect_actionPerformed(e);
}
}
