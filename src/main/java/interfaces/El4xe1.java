package interfaces;

import common.AnyBoardTableModelListener;
import common.IntStringClass;
import common.Mux;
import common.StreamChoice;

// The 4xE1 line board of the ECoDXX-32E1 cross-connect: the ports of Com4xE1, each on its
// own stream (slot-1)*4 + port, without the control functions (NFAS, device type).
public class El4xe1 extends Com4xE1 {

  public El4xe1() {
    if (getNames) {
      return;
    }
    for (int i = 0; i < 4; i++) {
      selectedStream[i] = (slotNum - 1) * 4 + i;
      prevSelectedStream[i] = selectedStream[i];
      selectStreams[i].setSelectedIndex(selectedStream[i]);
      nfasPane[i].setVisible(false);
    }
    table.setModel(new El4xe1Model(this));
    table.getModel().addTableModelListener(new AnyBoardTableModelListener());
  }

  public String getFrameName() {
    return "4 Ports E1 in";
  }

  public void applyFunction(int fromSlot) {
    Mux.cfgMem[cfgBase] = (byte) (boardId);
    for (int i = 0; i < 4; i++) {
      Mux.cfgMem[cfgBase + 32 + i * 8] = (byte) selectedStream[i];
      Mux.cfgMem[cfgBase + 32 + i * 8 + 1] = 1;
      Mux.cfgMem[cfgBase + 32 + i * 8 + 2] = casOn[i].isSelected() ? (byte) 1 : (byte) 0;
      Mux.cfgMem[cfgBase + 32 + i * 8 + 3] = portOn[i].isSelected() ? (byte) 1 : (byte) 0;
      Mux.cfgMem[cfgBase + 32 + i * 8 + 4] = (byte) (hdb3AMI[i].getSelectedIndex());
    }
  }

  // the ports' alarms are in the slot's own area: shown in the layout of Com4xE1's area (0x400)
  public void processAlarms() {
    System.arraycopy(Mux.alarmMem, (slotNum - 1) * 64, Mux.alarmMem, 0x400, 64);
    super.processAlarms();
  }

  public IntStringClass[] getSync() {
    return relabel(super.getSync());
  }

  public IntStringClass[] getAlarmTypes() {
    return relabel(super.getAlarmTypes());
  }

  IntStringClass[] relabel(IntStringClass[] sb) {
    for (int i = 0; i < sb.length; i++) {
      sb[i] = new IntStringClass(sb[i].getData(), "Slot " + slotNum + " P" + (i + 1));
    }
    return sb;
  }

  public StreamChoice[] getNFASstreams() {
    return new StreamChoice[0];
  }
}
