/*
 * Tears down the windows and rack state of the loaded configuration before another one is built.
 * run disposes each frame that is open and resets the shared statics in Rack, Mux, CommonAlarms
 * and Backup. removeComp empties a component tree recursively, children first.
 */
package common;

import java.awt.Component;
import java.awt.Container;

// Removes the windows of the configuration loaded before (Mux.cfgMem stays as it is).
public class ClearCfg {

    public static void run() {
        for (int i = 0; i < Rack.sButton.length; i++) {
            if (Rack.sButton[i] != null && Rack.sButton[i].boardFrame != null)
                Rack.sButton[i].boardFrame.dispose();
            // Every entry is nulled, whether it held a board or not, so no slot button survives
            // into the next rack.
            Rack.sButton[i] = null;
        }
        if (Mux.rackFrame != null)
            Mux.rackFrame.dispose();
        if (Mux.crossFrame != null)
            Mux.crossFrame.dispose();
        if (CommonAlarms.alarmFrame != null) {
            // The overview's polling task is stopped before its frame is disposed.
            CommonAlarms.mainPanel.task.stop(null);
            CommonAlarms.alarmFrame.dispose();
        }
        if (Backup.frame != null)
            Backup.frame.dispose();
        Mux.rackFrame = null;
        Mux.crossFrame = null;
        CommonAlarms.alarmFrame = null;
        Backup.frame = null;
        Rack.visibleSlot = 0;
        Rack.slotWhereMadeSelection = 0;
        Rack.totalSlots = 0;
        Mux.descriptions.clearAll();
        Mux.allowSendingCross(false);
        ReceiveAlarms.jButton1.setEnabled(false);
    }

    // takes a window's component tree apart before the window is disposed
    public static void removeComp(Component[] comp) {
        for (int i = 0; i < comp.length; i++) {
            if (comp[i] instanceof Container) {
                // Each child container is emptied before its parent, depth first, so nested
                // containers are cleared as well.
                removeComp(((Container) comp[i]).getComponents());
                ((Container) comp[i]).removeAll();
            }
        }
    }
}
