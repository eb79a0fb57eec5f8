/*
 * Swing panel holding a single shared button that sends the whole configuration. The button
 * applies the cross-table and rack settings, then starts a Download through ProgressBar with
 * BackupCfg_PostSend_Adapter as the follow-up action. sendCfg keeps the most recently built panel
 * so that other code can wrap its button action, and start relabels the button for backup mode.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SendCfg extends JPanel implements ConfigurationStart {
    /**
     * Static, so allowSending and start act on the same button whichever panel instance built it.
     */
    static JButton jButton1 = new JButton("Send All");
    private JPanel buttonPane = new JPanel();
    static SendCfg sendCfg = null;

    public SendCfg() {
        try {
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(jButton1);
        // Disabled until allowSending(true) is called.
        jButton1.setEnabled(false);
        jButton1.addActionListener(new SendCfg_jButton1_actionAdapter(this));
        sendCfg = this;
        add(buttonPane);
    }
    public void jButton1_actionPerformed(ActionEvent e) {
        // Pending cross-table and rack edits are applied first, so the configuration sent includes
        // them.
        Mux.crossTable.applyButton_actionPerformed();
        Mux.rack.applyFunction(0);
        ProgressBar.go(new Download(0, 31, 128), new BackupCfg_PostSend_Adapter());
    }
    public static void allowSending(boolean arg) {
        jButton1.setEnabled(arg);
    }
    public void start() {
        if(Mux.backupMode) {
            String st = "Send current configuration";
            if(Mux.backupCfg) st += " (Backup)";
            else st += " (Main)";
            jButton1.setText(st);
        } else {
            jButton1.setText("Send All");
        }
    }
}
