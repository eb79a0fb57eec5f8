/*
 * Runs the program against device processes reached over LAN and over a serial pseudo-terminal. It
 * checks the receive button's state, the access level the password gives, how the progress window
 * reports a task's end, and the errors from an unanswered or malformed reply. Tests run in name
 * order (a_ to e_) and share the program's static state, so each one leaves the program connected
 * for the next. start() launches two devices, the socat bridge and the GUI once for the whole
 * class.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The link to the device (LAN, RS232 through socat), the access level and the progress window.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceLinkTest {
    /**
     * port serves the default stations; passwordPort serves station 3 from a configuration file
     * that holds a password.
     */
    static int port, passwordPort;
    static Process socat;

    @BeforeClass
    public static void start() throws Exception {
        port = Program.startDevice();
        File dir = java.nio.file.Files.createTempDirectory("dev").toFile();
        // Station 3 is read from a file whose bytes at 0xFB4 and 0xFB5 hold 1234 low byte first:
        // 1234 & 0xff is 210 and 1234 >> 8 is 4, the password that gives admin access in c_.
        passwordPort = Program.startDevice("3:" + Program.mcf(dir, "3.mcf", 0xF42, 2, 0xFA7, 3, 0xFA8, 0x12,
                0xFB4, 1234 & 0xff, 0xFB5, 1234 >> 8).getPath());
        // socat links a raw pseudo-terminal at /dev/ttyMUX0 to the first device's TCP port, so the
        // serial path in b_ reaches the same device; waitFor polls until the link exists, at most
        // 600 times 50 ms.
        socat = new ProcessBuilder("socat", "pty,link=/dev/ttyMUX0,raw,echo=0", "tcp:127.0.0.1:" + port).start();
        Program.waitFor(() -> new File("/dev/ttyMUX0").exists());
        Program.start(0);
    }

    @AfterClass
    public static void stop() {
        // Only the bridge is stopped here; the device processes end through the shutdown hook that
        // Program.start registers.
        socat.destroy();
    }

    @Test
    public void a_lanConnectsAndEnablesReceiveWhereADeviceListensOnly() throws Exception {
        Program.connectLan(port);
        // assertSame checks identity, so the status must be the very literal constant; this holds
        // because equal string literals are interned.
        assertSame("Status <OK>", SocketIF.socketStatus);
        assertTrue(Mux.recCfg.receiveButton.isEnabled());
        assertEquals(Color.GREEN, Mux.recCfg.receiveButton.getBackground());

        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connect ends in an error status.
        ServerSocket free = new ServerSocket(0);
        free.close();
        Program.connectLan(free.getLocalPort());
        assertTrue(SocketIF.socketStatus, SocketIF.socketStatus.startsWith("Error"));
        // The wait lets the receive button follow the error status before its state and colour are
        // checked.
        Program.waitFor(() -> Program.get(() -> !Mux.recCfg.receiveButton.isEnabled()));
        assertFalse(Mux.recCfg.receiveButton.isEnabled());
        assertEquals(Color.RED, Mux.recCfg.receiveButton.getBackground());
    }

    @Test
    public void b_rs232ThroughAPseudoTerminalReceivesAndClosesWhenLanIsChosen() throws Exception {
        Program.onEdt(() -> {
            Mux.recCfg.rs232.doClick();
            Mux.recCfg.ports.setSelectedItem("ttyMUX0");
        });
        // Polls until the serial status is that same literal, compared by identity as connectLan
        // does.
        Program.waitFor(() -> RS232IF.serialStatus == "Status <OK>");
        assertSame("Status <OK>", RS232IF.serialStatus);
        assertEquals("ttyMUX0", Mux.CommPort);
        // An empty message means the receive over the serial link succeeded; muxId then matches
        // what the LAN receive gives in TransferTest.
        assertEquals("", Program.receive());
        assertEquals(0x1201, Upload.muxId);

        Program.connectLan(port);
        // Choosing LAN closes the serial link and drops the port object.
        assertEquals("Closed", RS232IF.serialStatus);
        assertNull(RS232IF.port);
    }

    @Test
    public void c_thePasswordDecidesTheAccessLevel() throws Exception {
        Program.connectLan(port); // no password stored: full access
        assertEquals("", Program.receive());
        assertEquals("Control Panel  Full Access", Mux.mainFrame.getTitle());

        // The password is set after connecting, and the next receive works out the access level
        // from it, as the title shows.
        Program.connectLan(passwordPort);
        Mux.password = 1234;
        assertEquals("", Program.receive());
        assertEquals("Control Panel  Admin Access", Mux.mainFrame.getTitle());

        // A password that does not match the stored 1234 leaves read access, under which Send is
        // refused with a kept message that closeKept dismisses.
        Mux.password = 1111;
        assertEquals("", Program.receive());
        assertEquals("Control Panel  Read Access", Mux.mainFrame.getTitle());
        assertEquals("This function requires full access password", Program.task(() -> SendCfg.jButton1.doClick()));
        Program.closeKept();
    }

    /**
     * Progress task whose length, 3, matches its three increments, so the bar ends at 3; loop
     * keeps it spinning until Cancel sets ExceptionMessage.canceled, and replace, when set,
     * overrides the end listener through ProgressBar.postAction.
     */
    static class Task implements NeedProgress {
        /**
         * Read on every turn of the spin loop in start().
         */
        volatile boolean loop;
        ActionListener replace;

        public int progressLenght() {
            return 3;
        }

        public String titleName() {
            return "Test task";
        }

        public void start() {
            for (int i = 0; i < 3; i++)
                ProgressBar.incCurrent(1);
            while (loop && !ExceptionMessage.canceled)
                Thread.yield();
            if (replace != null)
                ProgressBar.postAction = replace;
        }
    }

    @Test
    public void d_theProgressWindowReportsHowTheTaskEnded() throws Exception {
        List<String> got = new ArrayList<String>();
        Task task = new Task();
        // go runs the task and calls the listener with the way it ended; Program.task waits until
        // the window hides, so got then holds "OK".
        Program.task(() -> ProgressBar.go(task, e -> got.add(e.getActionCommand())));
        assertEquals(List.of("OK"), got);
        assertEquals(3, ProgressBar.progress.getValue());
        assertEquals("Test task", ProgressBar.frame.getTitle());

        task.replace = e -> got.add("replaced " + e.getActionCommand());
        Program.task(() -> ProgressBar.go(task, e -> got.add(e.getActionCommand())));
        assertEquals("replaced OK", got.get(1));

        task.replace = null;
        task.loop = true;
        // Started with onEdt rather than Program.task, because the task spins until cancelled and
        // Program.task would wait for it to end.
        Program.onEdt(() -> ProgressBar.go(task, e -> got.add(e.getActionCommand())));
        // Clicking the window's button cancels the spinning task, and the listener receives
        // "Cancel".
        Program.task(() -> ProgressBar.button.doClick()); // Cancel
        assertEquals("Cancel", got.get(2));

        // a kept message waits for Close: "Get opposite station" finds no station behind station 1
        Program.connectLan(port);
        // The message is kept: the window stays shown, its button reading Close, until closeKept
        // clicks it.
        Program.task(() -> Mux.recCfg.opposite.doClick());
        assertEquals("Close", ProgressBar.button.getText());
        Program.closeKept();
        assertFalse(ProgressBar.frame.isVisible());
    }

    @Test
    public void e_aMissingOrMalformedAnswerIsACommunicationError() throws Exception {
        ServerSocket server = new ServerSocket(0);
        Program.connectLan(server.getLocalPort());
        Socket peer = server.accept();
        LocalSession lcl = new LocalSession();
        // timeoutDelay is static, so the 300 ms stays in force for later sessions too; the
        // accepted peer never answers, which gives "No answer".
        LocalSession.timeoutDelay = 300;
        try {
            lcl.downloadCheck();
            fail();
        } catch (CommunicationError ex) {
            assertEquals("No answer", ex.toString());
        }
        InputStream in = peer.getInputStream();
        // The first request still sits unread in the stream, so the helper thread reads both
        // requests before writing a reply that downloadCheck rejects.
        new Thread(() -> {
            try {
                in.readNBytes(10); // both requests: 59 01 74 00 02
                peer.getOutputStream().write(new byte[] {0x59, 0x10, 0x72, 4, 2, 0, 0, 0, 0});
            } catch (java.io.IOException ex) {
            }
        }).start();
        try {
            lcl.downloadCheck();
            fail();
        } catch (CommunicationError ex) {
            assertEquals("Invalid answer", ex.toString());
        }
        // Closing the peer and the server leaves the program's socket without a partner; later
        // tests reconnect.
        peer.close();
        server.close();
    }
}
