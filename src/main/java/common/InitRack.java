package common;

import javax.swing.JInternalFrame;

// Builds the rack and the cross table window from a configuration just loaded into Mux.cfgMem.
public class InitRack {
    public static String sationName = "", sationType = "";

    public static void run() {
        Rack.commonBoard = Mux.cfgMem[0xF42] != 1; // 1 = ECoDXX-32E1 cross-connect
        Rack.totalSlots = Rack.commonBoard ? 15 : 8;
        Mux.maxStreams = Rack.commonBoard ? 16 : 32;

        Mux.crossTable = new CrossTable();
        Mux.rack = new Rack();
        for (int i = 0; i < Rack.totalSlots; i++) {
            AnyBoard board = Rack.sButton[i].anyBoard;
            if (board instanceof Board4M)
                ((Board4M) board).finalSettings();
            else if (board != null) // control and cross boards: their ports onto their streams
                for (int port = 0; port < board.table.getColumnCount() / 2; port++) // a Ch and a Description column per port
                    board.connectIF(port);
        }
        Mux.crossTable.updateIFDescriptions();

        Mux.rackFrame = new JInternalFrame(sationName + " " + sationType, true);
        Mux.rackFrame.setFrameIcon(null);
        Mux.rackFrame.getContentPane().add(Mux.rack);
        Mux.rackFrame.pack();
        Mux.desktopPane.add(Mux.rackFrame);
        Mux.rackFrame.setVisible(true);

        Mux.crossFrame = new JInternalFrame("Cross connections", true);
        Mux.crossFrame.setFrameIcon(null);
        Mux.crossFrame.getContentPane().add(Mux.crossTable);
        Mux.crossFrame.pack();
        Mux.crossFrame.setLocation(Math.max(0, Mux.desktopFrameSize.width - Mux.crossFrame.getWidth()), 0);
        Mux.desktopPane.add(Mux.crossFrame);
        Mux.crossFrame.setVisible(true);
    }
}
