/*
 * Starts the program through Mux.main, answers its password prompt with 4321 and checks the main
 * window. It checks the title, the order of the tab panels on the left of the split pane and the
 * desktop on the right. It also checks that selecting the About tab disables Device Info while
 * nothing has been received.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class StartTest {

    @Test
    public void startAsksThePasswordThenShowsThePanelsBesideTheDesktop() throws Exception {
        Mux.dirForCfgFiles = Files.createTempDirectory("cfg").toString();
        // main runs on its own thread because the password prompt blocks until it is answered; the
        // loop polls every 50 ms for a shown dialog, with no limit.
        new Thread(() -> Mux.main(new String[0])).start();
        JDialog prompt = null;
        while (prompt == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    prompt = (JDialog) w;
        }
        JDialog d = prompt;
        Program.onEdt(() -> {
            Program.find(d, JPasswordField.class).setText("4321");
            // Setting the pane's value to OK closes the prompt as the OK button would, and main
            // goes on with the typed password.
            Program.find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        Program.waitFor(() -> Mux.mainFrame != null && Mux.mainFrame.isShowing());

        assertEquals(4321, Mux.password);
        assertEquals("Control Panel", Mux.mainFrame.getTitle());
        assertSame(Mux.desktopPane, Mux.splitPane.getRightComponent());
        JTabbedPane tabs = (JTabbedPane) Mux.splitPane.getLeftComponent();
        Class<?>[] panels = {ReceiveCfg.class, SendCfg.class, ReadCfg.class, BackupCfg.class,
                ReceiveAlarms.class, Synchronization.class, About.class};
        for (int i = 0; i < panels.length; i++)
            assertSame(panels[i], tabs.getComponentAt(i).getClass());

        // a tab change calls the panel's start(): About's "Device Info" needs a receive first
        About about = (About) tabs.getComponentAt(6);
        Program.onEdt(() -> {
            about.lb6.setEnabled(true);
            tabs.setSelectedIndex(6);
        });
        assertFalse(about.lb6.isEnabled());
        assertTrue(((JLabel) about.getComponent(1)).getText().startsWith("Vendor Ltd."));
        assertEquals("EcoMux ver. 3.0", ((JLabel) about.getComponent(3)).getText());
    }
}
