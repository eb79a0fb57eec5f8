/*
 * Checks that reading a configuration file builds the rack, boards, descriptions and cross
 * connections, and that a file with a bad checksum or one that does not exist changes nothing. It
 * then edits boards through their windows and sets the sync source. setup writes station.mcf and
 * station.dsc side by side. The tests run in name order because later ones read edits made by
 * earlier ones, such as Trunk A in slot 1.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import interfaces.E1x2;
import interfaces.FXO;

// Reading a configuration file, the rack it builds, board editing and synchronization.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationFileTest {
    static File dir;
    static File file;

    @BeforeClass
    public static void start() throws Exception {
        Program.start(0);
        // Program.mcf takes offset/value pairs. 2048 and 3840 = 2048+14*128 are the block starts
        // of slots 1 and 15, and 3840+35 is port 1's on byte. The cross map keeps two bytes at
        // ((stream-1)*32+TS)*2 holding the partner stream and timeslot, so bytes 2,3 = 5,1 tie
        // stream 1 TS1 to stream 5 TS1, and bytes 258,259 tie it back.
        dir = new File(Mux.dirForCfgFiles);
        // 2xE1 in slot 1 with channel 1 of port 1 on stream 5 TS1, 4xE1 control board with port 1 on,
        // stream 1 TS1 cross-connected to stream 5 TS1
        file = Program.mcf(dir, "station.mcf", 2048, 0x92, 2048 + 0x41, 1, 3840, 0x95, 3840 + 35, 1,
                2, 5, 3, 1, (4 * 32 + 1) * 2, 1, (4 * 32 + 1) * 2 + 1, 1);
        // The descriptions carry each slot's board id. boardId[0] matches the 0x92 in slot 1's
        // block, and entry 0 becomes the description of row 0.
        Descriptions dsc = new Descriptions();
        dsc.boardId[0] = 0x92;
        dsc.add(0, 0, "Alarm line");
        dsc.writeToFile(new File(dir, "station.dsc").getPath());
    }

    /**
     * Opens the file through ReadCfg's button, expects no message, and waits until the rack window
     * built by InitRack.run is showing.
     */
    static void read(File f) throws Exception {
        ReadCfg readCfg = Program.get(() -> new ReadCfg());
        assertNull(Program.dialog(() -> readCfg.jButton1.doClick(), f));
        Program.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing());
    }

    @Test
    public void a_readingAFileBuildsTheRackWithItsBoardsDescriptionsAndConnections() throws Exception {
        read(file);
        assertTrue(Rack.sButton[0].anyBoard instanceof E1x2);
        // Slot 15 is sButton[14]: a 0xF42 byte other than 1 gives the 15-slot rack with 16
        // streams.
        assertEquals("4xE1", Rack.sButton[14].anyBoard.getBoardName());
        assertEquals("Alarm line", Rack.sButton[0].anyBoard.table.getValueAt(0, 1));
        // displayStream(0, 4) shows stream 5 in the left table. Row 1 is TS1, column 1 holds its
        // occupant with the description, and column 2 holds its partner.
        Program.onEdt(() -> Mux.crossTable.displayStream(0, 4));
        JTable cross = Mux.crossTable.tables[0];
        assertEquals("E1-S1-P1-Alarm line", cross.getValueAt(1, 1));
        assertEquals("Stream 1 TS1", cross.getValueAt(1, 2));
        // On stream 1 TS1 the 4xE1's port 1 has no description, so its timeslot name is shown in
        // its place.
        Program.onEdt(() -> Mux.crossTable.displayStream(0, 0));
        assertEquals("E1-S15-P1-TS1", cross.getValueAt(1, 1));
        assertTrue(SendCfg.jButton1.isEnabled());
    }

    @Test
    public void b_aFileWithABadChecksumIsRefusedAndChangesNothing() throws Exception {
        // A second file with 0x93 in slot 1; changing byte 100 makes its checksum fail.
        File bad = Program.mcf(dir, "bad.mcf", 2048, 0x93);
        byte[] b = java.nio.file.Files.readAllBytes(bad.toPath());
        b[100] = 1;
        java.nio.file.Files.write(bad.toPath(), b);
        Object rack = Mux.rack;
        ReadCfg readCfg = Program.get(() -> new ReadCfg());
        Program.dialog(() -> readCfg.jButton1.doClick(), bad);
        // The refused read reports Invalid format, keeps the same rack and leaves 0x92 in place,
        // so nothing from the bad file reached cfgMem.
        assertEquals("Invalid format", Program.dialog(() -> {}, null));
        assertSame(rack, Mux.rack);
        assertEquals((byte) 0x92, Mux.cfgMem[2048]);
        // A file that does not exist gives a message that names it, and it also changes nothing.
        assertNull(Program.dialog(() -> readCfg.jButton1.doClick(), new File(dir, "nothere.mcf")));
        assertTrue(Program.dialog(() -> {}, null).contains("nothere.mcf"));
        assertSame(rack, Mux.rack);
        assertEquals("Alarm line", Rack.sButton[0].anyBoard.table.getValueAt(0, 1));
    }

    @Test
    public void c_theChecksumCoversBytes0To3963() {
        // The checksum covers the first 3964 bytes. Byte 4000 lies outside them and 3963 is the
        // last one inside; it is put back so later tests read the original configuration.
        Mux.putChecksum();
        assertTrue(Mux.compareChecksum(Mux.cfgMem, 3964, Mux.cfgMem));
        Mux.cfgMem[4000]++;
        assertTrue(Mux.compareChecksum(Mux.cfgMem, 3964, Mux.cfgMem));
        Mux.cfgMem[3963]++;
        assertFalse(Mux.compareChecksum(Mux.cfgMem, 3964, Mux.cfgMem));
        Mux.cfgMem[3963]--;
    }

    @Test
    public void d_theNewMenuPutsABoardAndItsWindowEditsReachTheCrossTable() throws Exception {
        // The menu items are collected on the event thread before FXO is put in slot 3.
        List<String> items = new ArrayList<String>();
        Program.onEdt(() -> {
            for (int i = 0; i < Mux.rack.popupBrd.getComponentCount(); i++)
                if (Mux.rack.popupBrd.getComponent(i) instanceof JMenuItem)
                    items.add(((JMenuItem) Mux.rack.popupBrd.getComponent(i)).getText());
        });
        Program.putBoard(3, "FXO");
        assertEquals(List.of("Empty   ", "FXO", "E&M", "2xE1", "ISDN-NT", "ISDN-LT", "10Base-T", "V35-4M",
                "2xHDSL", "Cancel"), items);
        assertTrue(Rack.sButton[2].anyBoard instanceof FXO);

        // a description typed in the board window shows in the cross table when the window is left
        AnyBoard e1 = Rack.sButton[0].anyBoard;
        // Types Trunk A into the description of the 2xE1's row 0 and commits the edit.
        Program.onEdt(() -> {
            Rack.sButton[0].doClick();
            e1.table.editCellAt(0, 1);
            ((JTextField) e1.table.getEditorComponent()).setText("Trunk A");
            e1.table.getCellEditor().stopCellEditing();
        });
        // Selecting the board window and then the rack window counts as leaving the board window;
        // after that the cross table shows Trunk A.
        Program.onEdt(() -> {
            try {
                Rack.sButton[0].boardFrame.setSelected(true);
                Mux.rackFrame.setSelected(true);
            } catch (java.beans.PropertyVetoException ex) {
            }
            Mux.crossTable.displayStream(0, 4);
        });
        assertEquals("E1-S1-P1-Trunk A", Mux.crossTable.tables[0].getValueAt(1, 1));

        // levels take only numbers of their range
        AnyBoard fxo = Rack.sButton[2].anyBoard;
        Program.onEdt(() -> {
            // 7.5 is refused, so stopCellEditing returns false and the editor stays open; -3.24 is
            // accepted and kept as -3.2.
            fxo.table.editCellAt(0, fxo.colTxLev);
            ((JTextField) fxo.table.getEditorComponent()).setText("7.5");
            assertFalse(fxo.table.getCellEditor().stopCellEditing());
            ((JTextField) fxo.table.getEditorComponent()).setText("-3.24");
            assertTrue(fxo.table.getCellEditor().stopCellEditing());
        });
        assertEquals(-3.2, ((Number) fxo.table.getValueAt(0, fxo.colTxLev)).doubleValue(), 1e-9);

        // "Fill selected" copies the first selected cell down the selection
        Program.onEdt(() -> {
            // Rows 0 to 2 of the description column are selected with Office in row 0; the fill
            // reaches row 2 and stops there, so row 3 stays empty.
            fxo.table.setValueAt("Office", 0, 1);
            fxo.table.changeSelection(0, 1, false, false);
            fxo.table.changeSelection(2, 1, false, true);
            ((JMenuItem) fxo.popupFill.getComponent(0)).doClick();
        });
        assertEquals("Office", fxo.table.getValueAt(2, 1));
        assertEquals("", fxo.table.getValueAt(3, 1));

        // a four-wire level below the four-wire range is sent as its lowest level
        Program.putBoard(4, "E&M");
        AnyBoard em = Rack.sButton[3].anyBoard;
        Program.onEdt(() -> {
            // Setting column 4 true makes port 1 four-wire. -20 is below that range, and after
            // applyFunction writes the block and reloadFunction reads it back, the level is -16.4.
            em.table.setValueAt(Boolean.TRUE, 0, 4);
            em.table.setValueAt(-20.0, 0, em.colRxLev);
            Mux.rack.applyFunction(0);
            em.reloadFunction();
        });
        assertEquals(-16.4, ((Number) em.table.getValueAt(0, em.colRxLev)).doubleValue(), 1e-4);

        // remote control goes with the port to the other stream pair
        Program.onEdt(() -> {
            // Rmt Ctrl on the 2xE1, followed by moving the port to the other stream pair, clears
            // rmtCtrl entry 4 and sets entry 6 to 16.
            Program.button(e1, "Rmt Ctrl").doClick();
            ((Board4M) e1).selectStreams.setSelectedIndex(1);
        });
        assertEquals(0, Mux.crossTable.rmtCtrl[4]);
        assertEquals(16, Mux.crossTable.rmtCtrl[6]);
    }

    @Test
    public void e_descriptionsRoundTripThroughTheDscFile() throws Exception {
        // Writes the descriptions as edited, Trunk A included, then reads station.mcf again to
        // check they come back.
        Program.onEdt(() -> Mux.descriptions.writeToFile(new File(dir, "station.dsc").getPath()));
        read(file);
        assertEquals("Trunk A", Rack.sButton[0].anyBoard.table.getValueAt(0, 1));
    }

    @Test
    public void f_synchronizationListsInternalAndTheBoardsPortsAndWritesTheChoice() throws Exception {
        List<String> items = new ArrayList<String>();
        Program.onEdt(() -> {
            // The list holds Internal and then each port that can give sync; index 2 is Slot 1 P2.
            Mux.synchronization.start();
            for (int i = 0; i < Mux.synchronization.syncSource.getItemCount(); i++)
                items.add(Mux.synchronization.syncSource.getItemAt(i).toString());
            Mux.synchronization.syncSource.setSelectedIndex(2);
        });
        assertEquals(List.of("Internal", "Slot 1 P1", "Slot 1 P2", "Slot 15 P1", "Slot 15 P2", "Slot 15 P3",
                "Slot 15 P4"), items);
        // 256*(16+2)+16 = 4624, so the low byte 16 goes to 3944 and the high byte 18 goes to 3947.
        int data = 256 * (16 + 2) + 16; // Slot 1 P2
        assertEquals(data & 0xff, Mux.B2I(Mux.cfgMem[3944]));
        assertEquals(data >> 8, Mux.B2I(Mux.cfgMem[3947]));
        Program.onEdt(() -> Mux.rack.applyFunction(0));
        // Byte 59 of slot 1's block names the port chosen as source, here 2.
        assertEquals(2, Mux.cfgMem[2048 + 59]); // the 2xE1 reads it back: its port 2 is the source
        // Emptying slot 1 removes its port as the source: the choice goes back to Internal and
        // both bytes return to 0.
        Program.putBoard(1, "Empty"); // the source goes with its board
        assertEquals("Internal", Program.get(() -> Mux.synchronization.syncSource.getSelectedItem().toString()));
        assertEquals(0, Mux.cfgMem[3944]);
        assertEquals(0, Mux.cfgMem[3947]);
    }

    @Test
    public void g_the8xE1DescriptionsOfPorts5To8ReloadOntoTheirColumns() throws Exception {
        // 0xF42 = 5 keeps the 15-slot rack. Slot 2 at 2048+128 gets 0xA6 and slot 15 gets 0x99,
        // the board whose descriptions are read.
        File f = Program.mcf(dir, "boards.mcf", 0xF42, 5, 2048 + 128, 0xA6, 3840, 0x99);
        Descriptions dsc = new Descriptions();
        dsc.boardId[14] = 0x99;
        dsc.add(14, 0, "West");
        // Each port has a Ch and a Description column, so port 5's description sits in column
        // 2*4+1 = 9.
        dsc.add(14, 256, "East"); // port 5
        dsc.writeToFile(new File(dir, "boards.dsc").getPath());
        read(f);
        AnyBoard opt = Rack.sButton[14].anyBoard;
        assertEquals("West", opt.table.getValueAt(0, 1));
        assertEquals("East", opt.table.getValueAt(0, 9));
    }

    @Test
    public void h_isdnLtToolTipsAreOnItsDescriptionColumns() {
        // The board of slot 2 from the file above; column 5 gives its text as a tool tip and
        // column 4 does not.
        InterfaceTableModel isdn = (InterfaceTableModel) Rack.sButton[1].anyBoard.table.getModel();
        assertTrue(isdn.isReturnToolTip(5));
        assertFalse(isdn.isReturnToolTip(4));
    }
}
