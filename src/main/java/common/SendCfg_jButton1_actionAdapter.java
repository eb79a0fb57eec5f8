/*
 * Forwards each click on the SendCfg button to its jButton1_actionPerformed handler.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendCfg_jButton1_actionAdapter
implements ActionListener
{
private SendCfg adaptee;

SendCfg_jButton1_actionAdapter(SendCfg adaptee)
{
	this.adaptee = adaptee;
}

public
void actionPerformed(ActionEvent e)
{
	adaptee.jButton1_actionPerformed(e);
}
}
