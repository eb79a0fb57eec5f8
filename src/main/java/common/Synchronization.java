/*
 * Offers the internal clock and every sync port reported by the boards in the rack, and keeps the
 * chosen value as two bytes of the configuration. start rebuilds the list from Rack.sButton and
 * selects the entry matching the stored value. The listener writes each new choice back.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Clock source of the station: "Internal" or a port of a board (getSync), kept in
// cfgMem[3944] (low byte) and cfgMem[3947] (high byte).
public class Synchronization extends JPanel implements ConfigurationStart {
    JComboBox syncSource = new JComboBox();
    /**
     * Set while start fills the combo box, so the selection events it fires do not overwrite the
     * stored source.
     */
    boolean filling = false;

    public Synchronization() {
        setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        add(new JLabel("Synchronization source"));
        add(syncSource);
        syncSource.addActionListener(new Synchronization_syncSource_actionAdapter());
    }

    public void start() {
        filling = true;
        syncSource.removeAllItems();
        syncSource.addItem(new IntStringClass(0, "Internal"));
        // Example: cfgMem[3944] = 3 and cfgMem[3947] = 2 give 3 + 256 * 2 = 515.
        int current = Mux.B2I(Mux.cfgMem[3944]) + 256 * Mux.B2I(Mux.cfgMem[3947]);
        for (int i = 0; i < Rack.totalSlots; i++) {
            if (Rack.sButton[i] == null || Rack.sButton[i].anyBoard == null)
                continue;
            IntStringClass[] sync = Rack.sButton[i].anyBoard.getSync();
            for (int j = 0; sync != null && j < sync.length; j++) {
                syncSource.addItem(sync[j]);
                if (sync[j].getData() == current)
                    syncSource.setSelectedIndex(syncSource.getItemCount() - 1);
            }
        }
        // Adding the first item selects it, so index 0 remains only when no board offers the
        // stored value.
        if (syncSource.getSelectedIndex() == 0) // the source is gone with its board
            Mux.cfgMem[3944] = Mux.cfgMem[3947] = 0;
        filling = false;
    }

    class Synchronization_syncSource_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (filling || syncSource.getSelectedItem() == null)
                return;
            int data = ((IntStringClass) syncSource.getSelectedItem()).getData();
            Mux.cfgMem[3944] = (byte) (data & 0xff);
            Mux.cfgMem[3947] = (byte) (data >> 8);
        }
    }
}
