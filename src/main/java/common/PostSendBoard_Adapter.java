package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// After a board "Send": the boards are in the device, the cross map may not be.
class PostSendBoard_Adapter implements ActionListener {

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand() == "OK") {
      AnyBoard.needCheck = true;
      Mux.rack.changeSendButtonsColor(Rack.idleCol);
      for (int i = 2048; i < 4096; i++) {
        AnyBoard.checkMem[i] = Mux.cfgMem[i];
      }
      Mux.recCfg.setNFASstreams();
    }
  }
}
