package common;

import javax.swing.SwingUtilities;

// One alarm poll: reads the alarm memory of the target's slots into Mux.alarmMem and lets the
// target show it. The target is a board, or the overview of all slots (CommonAlarms).
public class GetAlarms {
    public static boolean resetAlarm = false;

    public GetAlarms(final AlarmInterface target) {
        LocalSession lcl = new LocalSession();
        try {
            new CommonDeviceCommands(lcl).startCommandSequence();
            if (!Download.checkId(lcl.downloadCheck()))
                return;
            for (int slot = 1; slot <= Rack.totalSlots; slot++) {
                AnyBoard board = Rack.sButton[slot - 1].anyBoard;
                if (board == null || (board != target && !(target instanceof CommonAlarms)))
                    continue;
                if (resetAlarm) {
                    lcl.higherLayer((short) 9, new short[] {(short) slot});
                    resetAlarm = false;
                }
                boolean common = Rack.commonBoard && slot == 15; // control board alarms from 0x400
                int addr = common ? 0x400 : (slot - 1) * 64;
                int len = common ? 128 : 64;
                short[] ans = lcl.higherLayer((short) 8, new short[] {(short) (addr >> 8), (short) (addr & 0xff), (short) (len - 1)});
                for (int i = 0; i < len; i++)
                    Mux.alarmMem[addr + i] = (byte) ans[i + 4];
            }
            ExceptionMessage.clearmsg();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    target.processAlarms();
                }
            });
        } catch (CommunicationError ex) {
            ExceptionMessage.msg(ex.toString());
        }
    }
}
