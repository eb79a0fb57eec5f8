/*
 * Hands each action event to socket_actionPerformed of the ReceiveCfg instance given when the
 * listener was built.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_socket_actionAdapter
implements ActionListener
{
private ReceiveCfg adaptee;

ReceiveCfg_socket_actionAdapter(ReceiveCfg adaptee)
{
	this.adaptee = adaptee;
}

public
void actionPerformed(ActionEvent e)
{
	adaptee.socket_actionPerformed(e);
}
}
