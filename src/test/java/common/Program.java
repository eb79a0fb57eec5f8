package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Test helper: starts the program as Mux.main does (the password is set by the test) and the
// stand-in device, and drives the program's own buttons and dialogs.
class Program {
    static List<Process> devices = new ArrayList<Process>();

    static void start(int password) throws Exception {
        // Each start gets fresh temporary directories, so files from earlier runs are never read.
        Mux.dirForCfgFiles = Files.createTempDirectory("cfg").toString();
        Mux.lastAbsolutePath = Mux.dirForCfgFiles;
        Mux.dirForRouFiles = Mux.dirForCfgFiles;
        Mux.init();
        Mux.password = password;
        onEdt(() -> Mux.createAndShowGUI());
        // Device processes end when the JVM exits. Each start adds another hook.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> devices.forEach(Process::destroy)));
    }

    // java stubs/MuxDevice.java 0 <stations...>; returns the port it listens on
    static int startDevice(String... stations) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of("java", "stubs/MuxDevice.java", "0"));
        cmd.addAll(List.of(stations));
        // Error output is dropped, and only the first line of standard output is read.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        devices.add(p);
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        // That first line ends with ':' and the port number.
        return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
    }

    // the program connected to a new stand-in device, its configuration received
    static void startReceived(String... stations) throws Exception {
        int port = startDevice(stations);
        start(0);
        connectLan(port);
        receive();
    }

    // "New" in the slot, then the board's item of the menu
    static void putBoard(int slot, String name) throws Exception {
        // Slots are numbered from 1. Item texts are trimmed, so "Empty" matches "Empty   ".
        onEdt(() -> {
            Mux.rack.newButton[slot - 1].doClick();
            for (int i = 0; i < Mux.rack.popupBrd.getComponentCount(); i++)
                if (Mux.rack.popupBrd.getComponent(i) instanceof javax.swing.JMenuItem
                        && name.equals(((javax.swing.JMenuItem) Mux.rack.popupBrd.getComponent(i)).getText().trim()))
                    ((javax.swing.JMenuItem) Mux.rack.popupBrd.getComponent(i)).doClick();
        });
    }

    static void connectLan(int port) throws Exception {
        onEdt(() -> {
            Mux.recCfg.socket.doClick();
            ReceiveCfg.fAddress.setText("127.0.0.1");
            ReceiveCfg.fDstPort.setValue(port);
            Mux.recCfg.reconnectButton.doClick();
        });
        // Compared by identity with the literal the program sets, waiting up to 30 s.
        waitFor(() -> SocketIF.socketStatus == "Status <OK>" || SocketIF.socketStatus.startsWith("Error"));
    }

    // clicks and waits until the task it starts (and any task it leads to) has ended;
    // returns the message it left
    static String task(Runnable click) throws Exception {
        onEdt(click);
        // Ends when the progress window has closed, or when it stays open showing Close for a kept
        // message.
        waitFor(() -> get(() -> !ProgressBar.frame.isVisible() || ProgressBar.button.getText() == "Close"));
        return get(() -> ExceptionMessage.taskOutput.getText());
    }

    static String receive() throws Exception {
        return task(() -> Mux.recCfg.receiveButton.doClick());
    }

    // the called station's stored configuration (0 main, 1 backup), blocks 0..30, through the frame layer
    static byte[] deviceStore(int type) throws Exception {
        // 0xF80 = 3968 bytes, which is 31 blocks of 128. A request carries the address high byte,
        // the low byte, 127 and the type, and the data starts at index 4 of the answer. For
        // example, block 30 at 3840 is requested as 15, 0.
        LocalSession lcl = new LocalSession();
        new CommonDeviceCommands(lcl).startCommandSequence();
        byte[] b = new byte[0xF80];
        for (int a = 0; a < b.length; a += 128) {
            short[] ans = lcl.higherLayer((short) 0xc, new short[] {(short) (a >> 8), (short) (a & 0xff), 127, (short) type});
            for (int j = 0; j < 128; j++)
                b[a + j] = (byte) ans[j + 4];
        }
        return b;
    }

    static void closeKept() throws Exception {
        onEdt(() -> ProgressBar.button.doClick());
        onEdt(() -> {}); // what the post action left to the event thread
    }

    // the modal dialog that opens after the click (a file chooser gets the file), closed;
    // returns the message of an option pane
    static String dialog(Runnable click, File file) throws Exception {
        // Uses invokeLater because a modal dialog would hold up invokeAndWait until it closed.
        SwingUtilities.invokeLater(click);
        JDialog d = null;
        // Polls for a showing dialog for up to 10 s (200 × 50 ms).
        for (int i = 0; i < 200 && d == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    d = (JDialog) w;
        }
        JDialog dlg = d;
        return get(() -> {
            JFileChooser fc = find(dlg, JFileChooser.class);
            if (fc != null) {
                fc.setSelectedFile(file);
                fc.approveSelection();
                return null;
            }
            JOptionPane pane = find(dlg, JOptionPane.class);
            pane.setValue(JOptionPane.OK_OPTION);
            return pane.getMessage().toString();
        });
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            // Depth first. The child is searched a second time to return what was found.
            if (child instanceof Container && find((Container) child, type) != null)
                return find((Container) child, type);
        }
        return null;
    }

    // the first button (or check box) with the text
    static javax.swing.AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) child).getText()))
                return (javax.swing.AbstractButton) child;
            if (child instanceof Container && button((Container) child, text) != null)
                return button((Container) child, text);
        }
        return null;
    }

    static void waitFor(BooleanSupplier cond) throws Exception {
        // At most 600 × 50 ms = 30 s. It returns either way, so callers assert the outcome. The
        // final call lets queued event work finish.
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++)
            Thread.sleep(50);
        onEdt(() -> {});
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T get(Callable<T> c) {
        Object[] res = new Object[1];
        try {
            // Runs on the event thread and hands back the result; a checked exception comes out
            // wrapped in a RuntimeException.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    res[0] = c.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return (T) res[0];
    }

    // a configuration file: blank but for the given bytes, with its checksum
    static File mcf(File dir, String name, int... addrValue) throws Exception {
        byte[] cfg = new byte[4096];
        // Address and value pairs; each value is cut to its low byte.
        for (int i = 0; i < addrValue.length; i += 2)
            cfg[addrValue[i]] = (byte) addrValue[i + 1];
        int sum = 0;
        // Unsigned sum of bytes 0 to 3963, stored low byte first in 3964 to 3967. For station.mcf
        // the sum is 305 = 0x131, stored as 0x31, 0x01, 0, 0.
        for (int i = 0; i < 3964; i++)
            sum += cfg[i] & 0xff;
        for (int i = 0; i < 4; i++)
            cfg[3964 + i] = (byte) (sum >> (8 * i));
        File f = new File(dir, name);
        Files.write(f.toPath(), cfg);
        return f;
    }
}
