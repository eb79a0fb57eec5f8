/*
 * Lists the stations that have a configuration file in Mux.dirForCfgFiles and lets the user pick
 * one. The constructor reads each file whose name is digits plus ".mcf" and shows the station
 * number with the text found at offset 3991 of that file. Select stores the chosen number in
 * Mux.calledStationNum, starts Mux.recCfg and closes the window.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// "From list": the stations whose configuration is in the archive (dirForCfgFiles/<station>.mcf);
// the chosen one becomes the called station.
public class StationList extends JPanel {
    static JInternalFrame frame = null;
    JList list;

    public StationList() {
        Vector stations = new Vector();
        // list() returns null when the directory does not exist or cannot be read, which yields an
        // empty list.
        String[] names = new File(Mux.dirForCfgFiles).list();
        if (names != null)
            java.util.Arrays.sort(names);
        for (int i = 0; names != null && i < names.length; i++) {
            if (!names[i].matches("[0-9]+\\.mcf"))
                continue;
            int station = Integer.parseInt(names[i].substring(0, names[i].length() - 4));
            // A file that cannot be read is left out of the list.
            try {
                byte[] b = Files.readAllBytes(new File(Mux.dirForCfgFiles, names[i]).toPath());
                stations.add(new IntStringClass(station, station + "  " + Mux.getString(b, 3991)));
            } catch (IOException ex) {
            }
        }
        list = new JList(stations);
        JButton select = new JButton("Select");
        select.addActionListener(new StationList_select_actionAdapter());
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(select, BorderLayout.SOUTH);
    }

    public static void createAndShowGUI() {
        // Only one station window exists at a time: a previous one is disposed first.
        if (frame != null)
            frame.dispose();
        frame = new JInternalFrame("Stations", true, true);
        frame.setFrameIcon(null);
        frame.setContentPane(new StationList());
        frame.pack();
        Mux.desktopPane.add(frame);
        frame.setVisible(true);
    }

    class StationList_select_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (list.getSelectedValue() == null)
                return;
            Mux.calledStationNum = ((IntStringClass) list.getSelectedValue()).getData();
            Mux.recCfg.start();
            frame.dispose();
            frame = null;
        }
    }
}
