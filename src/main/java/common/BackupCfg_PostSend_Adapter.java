/*
 * After a send, it always constructs a ReceiveAlarms adapter. On an "OK" result it also resets the
 * measurement and send-button colors, sets AnyBoard.needCheck, copies cfgMem bytes 2048–4095 into
 * AnyBoard.checkMem, and calls setNFASstreams.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupCfg_PostSend_Adapter implements ActionListener {

  public void actionPerformed(ActionEvent e) {
    new ReceiveAlarms_jButton1_actionAdapter(Mux.receiveAlarms);
    String st = e.getActionCommand();
    if (st == "OK") {
      Mux.crossTable.meas.setBackground(Mux.crossTable.measColor);
      AnyBoard.needCheck = true;
      Mux.rack.changeSendButtonsColor(Rack.idleCol);
      for (int i = 2048; i < 4096; i++) {
        AnyBoard.checkMem[i] = Mux.cfgMem[i];
      }
      Mux.recCfg.setNFASstreams();
    }

  }

}
