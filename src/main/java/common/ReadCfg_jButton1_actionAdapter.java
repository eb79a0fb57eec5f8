/*
 * Forwards each click on the ReadCfg button to its jButton1_actionPerformed handler.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReadCfg_jButton1_actionAdapter
implements ActionListener
{
private ReadCfg adaptee;

ReadCfg_jButton1_actionAdapter(ReadCfg adaptee)
{
	this.adaptee = adaptee;
}

public
void actionPerformed(ActionEvent e)
{
	adaptee.jButton1_actionPerformed(e);
}
}
