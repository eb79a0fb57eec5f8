package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

// Alarms tab: opens the alarm overview of all slots (enabled once a rack exists).
public class ReceiveAlarms extends JPanel {
    public static JButton jButton1 = new JButton("Show alarms");

    public ReceiveAlarms() {
        setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        jButton1.setEnabled(false);
        jButton1.addActionListener(new ReceiveAlarms_jButton1_actionAdapter(this));
        add(jButton1);
    }

    public void jButton1_actionPerformed(ActionEvent e) {
        CommonAlarms.createAndShowGUI();
    }
}
