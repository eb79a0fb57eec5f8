/*
 * Runs timeslot cross connections against a device loaded from a file in a temporary directory.
 * The helpers select timeslot rows in a cross table, either with or without the mouse release that
 * places channels or opens a board. The tests run in name order: connections and placements made
 * early are sent and received back in test d. The last test then switches to the 8-slot
 * cross-connect rack, where each E1 port sits on its own stream.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import interfaces.El4xe1;

// Timeslot cross-connections, boards placed from the cross table, and the ECoDXX-32E1.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrossTableTest {
    static File dir;
    static CrossTable cross;
    static AnyBoard e1;

    @BeforeClass
    public static void start() throws Exception {
        // A temporary directory keeps this device's file apart from the ones other tests write.
        dir = java.nio.file.Files.createTempDirectory("dev").toFile();
        // 2xE1 in slot 1 (channel 1 on stream 5 TS1), 4xE1 with port 1 on and CAS,
        // stream 1 TS1 cross-connected to stream 5 TS1
        File file = Program.mcf(dir, "1.mcf", 0xF42, 2, 0xFA7, 1, 0xFA8, 0x12, 2048, 0x92, 2048 + 0x41, 1,
                3840, 0x95, 3840 + 34, 1, 3840 + 35, 1, 2, 5, 3, 1, (4 * 32 + 1) * 2, 1, (4 * 32 + 1) * 2 + 1, 1);
        // The file's 0xF42 byte is 2, not 1, so the rack has 15 slots and 16 streams. 3840+34 and
        // +35 set CAS and on for port 1 of slot 15, and map bytes 2,3 = 5,1 link stream 1 TS1 to
        // stream 5 TS1.
        Program.startReceived("1:" + file.getPath());
        cross = Mux.crossTable;
        // The 2xE1 in slot 1.
        e1 = Rack.sButton[0].anyBoard;
    }

    // the user's click on the selected timeslots of tables[k]
    static void click(int k, int from, int to) throws Exception {
        // Selects rows from..to in the timeslot column, then dispatches a mouse release on the
        // last cell, which the table handles as the user's click.
        Program.onEdt(() -> {
            JTable t = cross.tables[k];
            t.changeSelection(from, 1, false, false);
            t.changeSelection(to, 1, false, true);
            Rectangle r = t.getCellRect(to, 1, true);
            // The release lands 2 pixels inside the cell, so it hits row to.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 2, r.y + 2, 1, false));
        });
    }

    /**
     * Makes the same selection as click but without the release, so nothing is placed or opened.
     */
    static void select(int k, int from, int to) throws Exception {
        Program.onEdt(() -> {
            cross.tables[k].changeSelection(from, 1, false, false);
            cross.tables[k].changeSelection(to, 1, false, true);
        });
    }

    @Test
    public void a_theTablesShowOccupantsAndConnectionsAndLeadToTheBoard() throws Exception {
        // 16 items because this rack is not the cross-connect; the cross-connect in test e has 32.
        assertEquals(16, cross.jComboBox[0].getItemCount());
        Program.onEdt(() -> cross.displayStream(0, 4));
        assertEquals("E1-S1-P1-TS1", cross.tables[0].getValueAt(1, 1));
        assertEquals("Stream 1 TS1", cross.tables[0].getValueAt(1, 2));
        // Clicking stream 5 TS1 selects channel 1 of the 2xE1, at row 0 and column 0, in its board
        // table.
        click(0, 1, 1);
        assertEquals(0, e1.table.getSelectedRow());
        assertEquals(0, e1.table.getSelectedColumn());
        // A description typed into the occupant cell is written into the board's row and shown
        // after the E1-S1-P1- prefix.
        Program.onEdt(() -> {
            cross.tables[0].editCellAt(1, 1);
            ((JTextField) cross.tables[0].getEditorComponent()).setText("Line A");
            cross.tables[0].getCellEditor().stopCellEditing();
        });
        assertEquals("Line A", e1.table.getValueAt(0, 1));
        assertEquals("E1-S1-P1-Line A", cross.tables[0].getValueAt(1, 1));
    }

    @Test
    public void b_equalRangesConnectAndDisconnectOthersAreRefused() throws Exception {
        Program.onEdt(() -> {
            cross.displayStream(0, 0);
            cross.displayStream(1, 2);
        });
        // Three timeslots against two is refused with a message, and nothing is connected.
        select(0, 2, 4);
        select(1, 5, 6);
        assertEquals("Select the same number of timeslots in both streams",
                Program.dialog(() -> cross.connectButton.doClick(), null));
        // Stream 1 is port 1 of slot 15 with CAS, so row 16 is a CAS TS16, while row 0 is TS0 of a
        // framed stream; both cases are refused.
        select(0, 15, 16);
        select(1, 15, 16);
        assertEquals("TS0 of a framed stream and TS16 of a CAS stream cannot be connected",
                Program.dialog(() -> cross.connectButton.doClick(), null));
        select(0, 0, 0);
        select(1, 0, 0);
        assertEquals("TS0 of a framed stream and TS16 of a CAS stream cannot be connected",
                Program.dialog(() -> cross.connectButton.doClick(), null));
        // meas keeps measColor while connections are refused and turns green once one succeeds.
        assertEquals(cross.measColor, cross.meas.getBackground());

        // Rows 2 to 4 of stream 1 connect in order to rows 5 to 7 of stream 3, so row 2 shows
        // Stream 3 TS5 and stream 3 row 7 shows Stream 1 TS4.
        select(0, 2, 4);
        select(1, 5, 7);
        Program.onEdt(() -> cross.connectButton.doClick());
        assertEquals("Stream 3 TS5", cross.tables[0].getValueAt(2, 2));
        assertEquals("Stream 1 TS4", cross.tables[1].getValueAt(7, 2));
        assertEquals(Color.GREEN, cross.meas.getBackground());

        select(0, 9, 10);
        select(1, 9, 10);
        Program.onEdt(() -> cross.connectButton.doClick());
        // With the right table cleared, disconnecting row 9 of stream 1 removes TS9 on both sides
        // and leaves TS10 connected.
        Program.onEdt(() -> cross.tables[1].clearSelection());
        select(0, 9, 9);
        Program.onEdt(() -> cross.disconnectButton.doClick());
        assertEquals("", cross.tables[0].getValueAt(9, 2));
        assertEquals("", cross.tables[1].getValueAt(9, 2));
        assertEquals("Stream 1 TS10", cross.tables[1].getValueAt(10, 2));
    }

    @Test
    public void c_getSelectedChannelsArePlacedOnTheClickedTimeslotsAndCleared() throws Exception {
        // Set by hand because the test selects rows without giving the board table focus.
        Rack.slotWhereMadeSelection = 1; // what a selection in the focused board table sets
        JMenuItem get = (JMenuItem) e1.popupConnect.getComponent(0), clear = (JMenuItem) e1.popupConnect.getComponent(1);
        Program.onEdt(() -> {
            // Get takes rows 1 to 3. Clicking rows 5 to 7 of stream 6 places them in order, so row
            // 3 gets TS7 and row 2, named TS3, shows in stream 6 row 6.
            e1.table.changeSelection(1, 0, false, false);
            e1.table.changeSelection(3, 0, false, true);
            get.doClick();
            cross.displayStream(1, 5);
        });
        click(1, 5, 7);
        assertEquals(6, e1.table.getValueAt(1, e1.colStrm));
        assertEquals(7, e1.table.getValueAt(3, e1.colTS));
        assertEquals("E1-S1-P1-TS3", cross.tables[1].getValueAt(6, 1));

        // Clear on the same rows sets their stream back to 0 and empties the occupant cell.
        Program.onEdt(() -> {
            e1.table.changeSelection(1, 0, false, false);
            e1.table.changeSelection(3, 0, false, true);
            clear.doClick();
        });
        assertEquals(0, e1.table.getValueAt(1, e1.colStrm));
        assertEquals("", cross.tables[1].getValueAt(6, 1));

        // channels after an unconnected one
        Program.putBoard(3, "10Base-T");
        AnyBoard lan = Rack.sButton[2].anyBoard;
        Rack.slotWhereMadeSelection = 3;
        // Row 0 of the 10Base-T is unconnected; its rows 1 and 2 still go to stream 6 at TS10 and
        // TS11.
        Program.onEdt(() -> {
            lan.table.changeSelection(1, 0, false, false);
            lan.table.changeSelection(2, 0, false, true);
            ((JMenuItem) lan.popupConnect.getComponent(0)).doClick();
        });
        click(1, 10, 11);
        assertEquals(6, lan.table.getValueAt(1, lan.colStrm));
    }

    @Test
    public void d_theMapIsSentAndReceivedBack() throws Exception {
        // Sending returns no message. The map now holds test b's link at ((1-1)*32+2)*2 = 4,5 as
        // stream 3 TS5, and its reverse at (2*32+7)*2 = 142,143 as stream 1 TS4.
        assertEquals("", Program.task(() -> SendCfg.jButton1.doClick()));
        assertEquals(3, Mux.cfgMem[(0 * 32 + 2) * 2]);
        assertEquals(5, Mux.cfgMem[(0 * 32 + 2) * 2 + 1]);
        assertEquals(1, Mux.cfgMem[(2 * 32 + 7) * 2]);
        assertEquals(4, Mux.cfgMem[(2 * 32 + 7) * 2 + 1]);
        // After a receive, the rebuilt cross table and the LAN board show what was sent.
        Program.receive();
        Program.onEdt(() -> Mux.crossTable.displayStream(0, 0));
        assertEquals("Stream 3 TS6", Mux.crossTable.tables[0].getValueAt(3, 2));
        // Row 1 keeps the stream 5 TS1 link from the file.
        assertEquals("Stream 5 TS1", Mux.crossTable.tables[0].getValueAt(1, 2));
        assertEquals(11, Rack.sButton[2].anyBoard.table.getValueAt(2, e1.colTS));
    }

    @Test
    public void e_theCrossConnectBuildsAnEightSlotRackOfE1BoardsOnTheirOwnStreams() throws Exception {
        // 0xF42 = 1 selects the cross-connect with 8 slots and 32 streams; bytes 19 and 20 of slot
        // 1's block give its label No.
        int[] bytes = {0xF42, 1, 0xFA7, 9, 0xFA8, 0x12, 2048 + 19, 'N', 2048 + 20, 'o', 2048 + 128 + 19, 'S'};
        File file = Program.mcf(dir, "9.mcf", bytes);
        byte[] cfg = java.nio.file.Files.readAllBytes(file.toPath());
        for (int slot = 1; slot <= 2; slot++) {
            // Each slot's block starts at 2048+(slot-1)*128 and gets 0x95 with its four ports on
            // streams (slot-1)*4+i, as El4xe1 sets them, so slot 2 uses streams 4 to 7.
            int base = 2048 + (slot - 1) * 128;
            cfg[base] = (byte) 0x95;
            for (int i = 0; i < 4; i++)
                cfg[base + 32 + i * 8] = (byte) ((slot - 1) * 4 + i);
            cfg[base + 35] = 1; // port 1 on
        }
        java.nio.file.Files.write(file.toPath(), cfg);
        // A new device is started from this file and then received.
        Program.connectLan(Program.startDevice("9:" + file.getPath()));
        assertEquals("", Program.receive());
        cross = Mux.crossTable;
        assertEquals(8, Rack.totalSlots);
        assertTrue(Rack.sButton[0].anyBoard instanceof El4xe1);
        assertTrue(Rack.sButton[1].anyBoard instanceof El4xe1);
        assertEquals("No", Mux.rack.sLabel[0].getText());
        assertEquals(32, cross.jComboBox[0].getItemCount());

        // Slot 2's port 1 is zero-based stream (2-1)*4 = 4, so displayStream(1, 4) shows it; row 3
        // of its board table is TS3, described Voice.
        AnyBoard second = Rack.sButton[1].anyBoard;
        Program.onEdt(() -> {
            cross.displayStream(0, 0);
            cross.displayStream(1, 4);
            second.table.setValueAt("Voice", 3, 1);
            cross.updateIFDescriptions(); // as when the board window is left
        });
        assertEquals("E1-S1-P1-TS1", cross.tables[0].getValueAt(1, 1));
        assertEquals("E1-S2-P1-Voice", cross.tables[1].getValueAt(3, 1));
        select(0, 1, 3);
        select(1, 1, 3);
        // Connecting TS1 to TS3 of stream 1 with stream 5 and then sending must give no message.
        Program.onEdt(() -> cross.connectButton.doClick());
        assertEquals("", Program.task(() -> SendCfg.jButton1.doClick()));

        // After another receive the link and the description come back, and 0xF42 is still 1.
        assertEquals("", Program.receive());
        Program.onEdt(() -> Mux.crossTable.displayStream(1, 4));
        assertEquals("Stream 1 TS3", Mux.crossTable.tables[1].getValueAt(3, 2));
        assertEquals("E1-S2-P1-Voice", Mux.crossTable.tables[1].getValueAt(3, 1));
        assertEquals(1, Mux.cfgMem[0xF42]);
    }
}
