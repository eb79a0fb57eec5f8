/*
 * Starts the program. main prepares the folders, the screen data and the board choice lists, asks
 * for a numeric password, then builds the window on the event thread: tab panels beside a desktop
 * that holds the rack and cross windows. The static fields hold the state every part shares,
 * chiefly the configuration image and the alarm memory. The helpers read strings, byte ranges and
 * the checksum from the image, and disable or re-enable components around a task.
 */
package common;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// EcoMux Control Panel: the main window and the data shared by all parts of the program.
public class Mux {
    public static byte[] cfgMem = new byte[4096];   // configuration image of the station
    public static byte[] alarmMem = new byte[2048]; // alarm memory read from the station
    public static int maxStreams = 16;
    /**
     * Filled by setDisabledAll and emptied by setEnabledAll, so only the components that were
     * enabled before get turned back on.
     */
    public static Vector components = new Vector(); // what setDisabledAll disabled
    public static boolean[] allowSendingBrdVar = new boolean[15];
    static BoardChoice[] boardChoiceM, boardChoiceC, boardChoiceCtrl;

    public static CrossTable crossTable;
    public static JInternalFrame crossFrame, rackFrame;
    public static Rack rack;
    public static JDesktopPane desktopPane;
    /**
     * Kept current by the desktop's resize listener; the progress window and the cross window
     * place themselves with it.
     */
    public static Dimension desktopFrameSize = new Dimension(0, 0);
    public static JSplitPane splitPane;
    public static JFrame mainFrame;
    static ReceiveCfg recCfg;
    static ReceiveAlarms receiveAlarms;
    static Synchronization synchronization;
    public static Descriptions descriptions = new Descriptions();

    public static Desktop desktop;
    public static Robot rb;
    public static Dimension screenSize;
    public static int fontHeight = 12;
    public static boolean defaultSize = true;
    public static boolean hideIF = true;

    public static int calledStationNum = 0; // 0 = local station
    public static int txrxHDLC = 0;         // 1-based stream that reaches remote stations
    public static short[] stationData = new short[9];
    public static int localComm = 0;        // 0 = RS232, 1 = LAN
    public static String CommPort;
    public static boolean backupCfg, backupMode, uploaded;
    public static boolean writeAccess, ignorePass;
    public static int password, xorId;
    public static int version = 0x0300;
    public static String dirForCfgFiles = "cfg", dirForRouFiles = "rou", lastAbsolutePath = "cfg";

    public static void main(String[] args) {
        init();
        // Asked on the main thread, so password is set before createAndShowGUI runs.
        password = askPassword();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    // statics that need the display, the folders and the board choices
    static void init() {
        new File(dirForCfgFiles).mkdirs();
        new File(dirForRouFiles).mkdirs();
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        fontHeight = screenSize.height < 1024 ? 11 : 12;
        if (Desktop.isDesktopSupported())
            desktop = Desktop.getDesktop();
        // If no Robot can be made, rb stays null and start-up goes on.
        try {
            rb = new Robot();
        } catch (AWTException ex) {
            System.out.println(ex);
        }
        AnyBoard.getNames = true;
        boardChoiceM = boardChoices(Rack.userBoards);
        boardChoiceC = boardChoices(Rack.crossBoards);
        boardChoiceCtrl = boardChoices(Rack.ctrlBoards);
        AnyBoard.getNames = false;
    }

    // the boards whose class exists, and the Empty choice
    static BoardChoice[] boardChoices(String[] classNames) {
        Vector v = new Vector();
        for (int i = 0; i < classNames.length; i++) {
            BoardChoice choice = new BoardChoice(classNames[i]);
            // A choice whose toString is null is left out of the list.
            if (choice.toString() != null)
                v.add(choice);
        }
        return (BoardChoice[]) v.toArray(new BoardChoice[0]);
    }

    static int askPassword() {
        JPasswordField field = new JPasswordField(10);
        int res = JOptionPane.showConfirmDialog(null, new Object[] {"Password", field}, "Control Panel", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        try {
            // "  1234 " parses to 1234. The value is masked to 16 bits, so 70000 becomes 4464.
            // Cancel or non-numeric input gives 0.
            if (res == JOptionPane.OK_OPTION)
                return Integer.parseInt(new String(field.getPassword()).trim()) & 0xffff;
        } catch (NumberFormatException ex) {
        }
        return 0;
    }

    static void createAndShowGUI() {
        mainFrame = new JFrame("Control Panel");
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        desktopPane = new JDesktopPane();
        // Keeps desktopFrameSize in step with the desktop, so windows opened later are placed
        // inside it.
        desktopPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                desktopFrameSize = desktopPane.getSize();
            }
        });
        final JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Receive", new ReceiveCfg());
        tabs.addTab("Send", new SendCfg());
        tabs.addTab("Read file", new ReadCfg());
        tabs.addTab("Backup", new BackupCfg());
        tabs.addTab("Alarms", receiveAlarms = new ReceiveAlarms());
        tabs.addTab("Synchronization", synchronization = new Synchronization());
        tabs.addTab("About", new About());
        // Each time a tab is selected, a panel that implements ConfigurationStart refreshes
        // itself; other panels are only shown.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (tabs.getSelectedComponent() instanceof ConfigurationStart)
                    ((ConfigurationStart) tabs.getSelectedComponent()).start();
            }
        });
        recCfg.start();
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, desktopPane);
        mainFrame.setContentPane(splitPane);
        // The window is at most 1280 by 960, and smaller on a smaller screen.
        mainFrame.setSize(Math.min(screenSize.width, 1280), Math.min(screenSize.height, 960));
        mainFrame.setVisible(true);
        // Read after setVisible, when the desktop has its laid-out size.
        desktopFrameSize = desktopPane.getSize();
    }

    /**
     * Unsigned value of a byte, so (byte) 0xF0 gives 240.
     */
    public static int B2I(byte b) {
        return b & 0xff;
    }

    public static short B2S(byte b) {
        return (short) (b & 0xff);
    }

    // ASCII text at off, up to a 0 or 0xff byte, at most 16 characters
    public static String getStringFromCfg(int off) {
        return getString(cfgMem, off);
    }

    static String getString(byte[] cfg, int off) {
        StringBuffer st = new StringBuffer();
        // Stops at whichever comes first: 16 characters, the end of the array, or a 0 or 0xff
        // byte. At offset 4090 of a 4096-byte image, at most 6 characters are read.
        for (int i = off; i < off + 16 && i < cfg.length && cfg[i] != 0 && cfg[i] != (byte) 0xff; i++)
            st.append((char) cfg[i]);
        return st.toString();
    }

    public static void putBytesInCfg(byte[] b, int off) {
        // Copies all of b; System.arraycopy throws if the copy runs past the end of cfgMem.
        System.arraycopy(b, 0, cfgMem, off, b.length);
    }

    public static byte[] getBytesFromCfg(int off, int len) {
        byte[] b = new byte[len];
        System.arraycopy(cfgMem, off, b, 0, len);
        return b;
    }

    static int checksum(byte[] data, int len) {
        int sum = 0;
        // Sums unsigned bytes, so 0xFF and 0x01 add to 256, not 0.
        for (int i = 0; i < len; i++)
            sum += data[i] & 0xff;
        return sum;
    }

    // the 32-bit sum of bytes 0..3963, little-endian at 3964..3967
    public static void putChecksum() {
        int sum = checksum(cfgMem, 3964);
        // Little-endian: a sum of 0x0001F2A0 is stored as A0 F2 01 00 from 3964 on.
        for (int i = 0; i < 4; i++)
            cfgMem[3964 + i] = (byte) (sum >> (8 * i));
    }

    public static boolean compareChecksum(byte[] data, int pos, byte[] ref) {
        int stored = 0;
        for (int i = 0; i < 4; i++)
            stored |= (ref[pos + i] & 0xff) << (8 * i);
        // Sums data[0..pos-1] and compares the result with the little-endian value in ref at pos,
        // so the checksum bytes are not part of the sum.
        return checksum(data, pos) == stored;
    }

    public static String versionToString(int v) {
        // Major number in the high byte and minor in the low byte, so 0x0300 gives "3.0" and
        // 0x030A gives "3.10".
        return (v >> 8) + "." + (v & 0xff);
    }

    public static Icon loadResources(String path) {
        // Returns null when no file exists at the path.
        return new File(path).exists() ? new ImageIcon(path) : null;
    }

    // disables the enabled components (recursively, but not the desktop and its windows) and keeps them
    public static void setDisabledAll(Component[] c) {
        for (int i = 0; i < c.length; i++) {
            // Skipping these also skips their children, so the rack, cross and progress windows
            // stay usable.
            if (c[i] instanceof JDesktopPane || c[i] instanceof JInternalFrame)
                continue;
            // Only components enabled now are recorded, so setEnabledAll leaves already-disabled
            // ones off.
            if (c[i].isEnabled()) {
                c[i].setEnabled(false);
                components.add(c[i]);
            }
            if (c[i] instanceof Container)
                setDisabledAll(((Container) c[i]).getComponents());
        }
    }

    public static void setEnabledAll() {
        for (int i = 0; i < components.size(); i++)
            ((Component) components.get(i)).setEnabled(true);
        // Emptied so that a second call does nothing until setDisabledAll records components
        // again.
        components.clear();
    }

    /**
     * Unlike setDisabledAll, this sets every component, desktops included, and records nothing.
     */
    public static void setEnDisabledAll(Component[] c, boolean en) {
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(en);
            if (c[i] instanceof Container)
                setEnDisabledAll(((Container) c[i]).getComponents(), en);
        }
    }

    public static void allowSendingCross(boolean allow) {
        SendCfg.allowSending(allow);
    }
}
