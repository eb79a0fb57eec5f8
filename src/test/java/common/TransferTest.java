/*
 * Checks configuration transfers against one device process. The tests cover a receive, a send of
 * the whole rack and of one board, reading an archived file back and sending it, and backup
 * configurations that are sent, forced and uploaded. Tests run in name order on shared static
 * state: boards put in b_ and c_ are what d_ reads back, and d_ reconnects to port before it
 * returns so that e_ talks to the first device. Transfers are checked by comparing cfgMem with the
 * bytes the device stores, read through Program.deviceStore.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import interfaces.E1x2;

// Receive, send (all, one board, a file), main and backup configurations and the archive.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferTest {
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        port = Program.startDevice();
        Program.start(0);
        Program.connectLan(port);
    }

    @Test
    public void a_receiveReadsTheActiveConfigurationArchivesItAndShowsTheDevice() throws Exception {
        assertEquals("", Program.receive());
        assertEquals(0x1201, Upload.muxId);
        assertEquals(1, Upload.selfStationNumber);
        assertTrue(Mux.backupMode);
        assertEquals(false, Mux.backupCfg);
        assertEquals(0, Mux.xorId);
        // Only the first 0xF80 bytes are compared, the span that deviceStore reads in 128-byte
        // blocks.
        assertArrayEquals(Arrays.copyOf(Mux.cfgMem, 0xF80), Program.deviceStore(0));
        assertTrue(new File(Mux.dirForCfgFiles, "1.mcf").exists());
        assertEquals("4xE1", Rack.sButton[14].anyBoard.getBoardName());
        assertEquals("Station 1", InitRack.sationName);

        About about = Program.get(() -> new About());
        Program.onEdt(() -> about.start());
        assertTrue(about.lb6.isEnabled());
        // The Device Info click opens an option pane; Program.dialog closes it and returns its
        // message.
        String info = Program.dialog(() -> about.lb6.doClick(), null);
        assertTrue(info, info.startsWith("Device type: FMXM-16\r\nType ID: 2.0\r\nUnit ID: 9A7856341201\r\n"));
    }

    @Test
    public void b_sendAllWritesCrossMapBoardsAndCommonBytesToTheDevice() throws Exception {
        Program.putBoard(2, "2xE1");
        // Putting a board turns the send buttons green; after the send they are idle again.
        assertEquals(java.awt.Color.GREEN, Rack.sButton[14].anyBoard.sendButton.getBackground());
        assertEquals("", Program.task(() -> SendCfg.jButton1.doClick()));
        // This byte changes once the board is put in slot 2; the archive check below reads the
        // same offset from 1.mcf.
        assertEquals((byte) 0x92, Mux.cfgMem[2048 + 128]);
        assertArrayEquals(Arrays.copyOf(Mux.cfgMem, 0xF80), Program.deviceStore(0));
        assertEquals(Rack.idleCol, Rack.sButton[14].anyBoard.sendButton.getBackground());
        assertEquals(Mux.crossTable.measColor, Mux.crossTable.meas.getBackground());
        // the archive holds what was sent, with the descriptions
        assertEquals((byte) 0x92, java.nio.file.Files.readAllBytes(new File(Mux.dirForCfgFiles, "1.mcf").toPath())[2048 + 128]);
        assertTrue(new File(Mux.dirForCfgFiles, "1.dsc").exists());
    }

    @Test
    public void c_aBoardsSendWritesTheSlotsAndTurnsItsButtonIdle() throws Exception {
        E1x2 e1 = (E1x2) Rack.sButton[1].anyBoard;
        Program.onEdt(() -> {
            e1.table.setValueAt("Data", 0, 1);
            Rack.sButton[1].doClick();
            ((JComboBox) e1.northButtonPane.getComponent(0)).setSelectedIndex(2); // Streams 9-10
            // All send buttons are forced green, so the idle colour checked afterwards comes from
            // the board's own send.
            Mux.rack.changeSendButtonsColor(java.awt.Color.GREEN);
        });
        assertEquals("", Program.task(() -> e1.sendButton.doClick()));
        // The byte 48 past the offset checked in b_ holds 2 in the device after the board's send.
        assertEquals(2, Program.deviceStore(0)[2048 + 128 + 48]);
        assertEquals(Rack.idleCol, e1.sendButton.getBackground());
    }

    @Test
    public void d_aFileIsSentOnlyToTheDeviceItsIdentityWasReceivedFrom() throws Exception {
        // the archive of b) read back: the same boards and descriptions
        ReadCfg readCfg = Program.get(() -> new ReadCfg());
        // The file chooser gets the archived 1.mcf; reading it rebuilds the rack with the E1 board
        // and its table text.
        Program.dialog(() -> readCfg.jButton1.doClick(), new File(Mux.dirForCfgFiles, "1.mcf"));
        Program.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing());
        assertTrue(Rack.sButton[1].anyBoard instanceof E1x2);
        assertEquals("Data", Rack.sButton[1].anyBoard.table.getValueAt(0, 1));
        assertEquals("", Program.task(() -> SendCfg.jButton1.doClick()));
        assertArrayEquals(Arrays.copyOf(Mux.cfgMem, 0xF80), Program.deviceStore(0));

        // Only station 2 is on this device, and no identity was received from it, so the send is
        // refused.
        int other = Program.startDevice("2");
        Program.connectLan(other);
        assertEquals("Receive configuration at first!", Program.task(() -> SendCfg.jButton1.doClick()));
        Program.closeKept();

        File typeDir = java.nio.file.Files.createTempDirectory("type").toFile();
        // Station 1 here is read from a file with only a few bytes set, and the send to it is
        // refused as invalid.
        int typeL = Program.startDevice("1:" + Program.mcf(typeDir, "1.mcf", 0xF42, 3, 0xFA7, 1, 0xFA8, 0x12).getPath());
        Program.connectLan(typeL);
        assertEquals("Trying to send invalid configuration!", Program.task(() -> SendCfg.jButton1.doClick()));
        Program.closeKept();
        // Reconnecting to the first device leaves it in place for e_.
        Program.connectLan(port);
    }

    @Test
    public void e_backupConfigurationsAreSentUploadedAndSwitchedTo() throws Exception {
        assertEquals("", Program.receive());
        Program.putBoard(3, "2xHDSL");
        // The backup send writes store 1 only: store 0 keeps 0 at the offset set by the board in
        // slot 3, and the archive gets 1b.mcf.
        assertEquals("", Program.task(() -> BackupCfg.backup.doClick()));
        assertEquals((byte) 0x93, Program.deviceStore(1)[2048 + 256]);
        assertEquals(0, Program.deviceStore(0)[2048 + 256]);
        assertTrue(new File(Mux.dirForCfgFiles, "1b.mcf").exists());

        // the Backup window forces the backup configuration
        Program.onEdt(() -> BackupCfg.cond.doClick());
        Program.waitFor(() -> Backup.frame != null && Backup.frame.isShowing());
        Backup window = (Backup) Backup.frame.getContentPane();
        // Mode index 2 forces the backup configuration; afterwards store 0 shows 4 under mask 6 at
        // byte 3958.
        Program.onEdt(() -> window.mode.setSelectedIndex(2));
        assertEquals("Command executed", Program.task(() -> window.backup.doClick()));
        assertEquals(4, Program.deviceStore(0)[3958] & 6);

        // the device changed to backup since the receive: "Upload Backup" receives it as the active one
        assertEquals("", Program.task(() -> BackupCfg.rbackup.doClick()));
        assertTrue(Mux.backupCfg);
        assertEquals("Control Panel  Full Access BACKUP configuration", Mux.mainFrame.getTitle());
        assertEquals((byte) 0x93, Mux.cfgMem[2048 + 256]);
        assertEquals("", Program.task(() -> BackupCfg.rmain.doClick()));
        assertEquals(0, Mux.cfgMem[2048 + 256]);
    }
}
