/*
 * Builds a Swing panel for editing the mux's backup-switch settings, which are kept in bytes
 * 3954–3958 of the shared Mux.cfgMem: a mode, three alarm conditions joined by OR, and two switch
 * delays. The constructor reads those bytes into the controls and fills each condition list with
 * the alarm types of every board found in Rack. The send button writes the controls back into the
 * same bytes and passes them to ProgressBar as one hex command. createAndShowGUI disposes any
 * earlier window before opening a new one, and the listener that runs after sending disposes the
 * window and clears the static frame field.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class Backup extends JPanel {
  /**
   * Shared by createAndShowGUI and CloseAlarmButton_actionAdapter; it is null whenever no window
   * is open.
   */
  static JInternalFrame frame = null;

  private JPanel buttonPane = new JPanel();

  JButton backup = new JButton("Send to mux");
  /**
   * Condition combo i is read from and written to cfgMem byte 3954 + i.
   */
  JComboBox jComboBox[] = new JComboBox[3];
  JComboBox mode = new JComboBox();
  JComboBox backupOnTime = new JComboBox();
  JComboBox backupOffTime = new JComboBox();

  /**
   * Set to true while the constructor loads stored values into the controls, and set to false once
   * loading ends.
   */
  boolean stopWrite = true;
  /**
   * Condition codes are kept as the stored byte minus one, so a stored 0 becomes -1, which is the
   * data value of the placeholder item.
   */
  int alarms[] = { 0, 0, 0 };
  IntStringClass alarmTypesArr[];

  public Backup() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

    for (int i = 0; i < 3; i++) {
      jComboBox[i] = new JComboBox();
    }

    mode.addItem("Auto");
    mode.addItem("Force main");
    mode.addItem("Force backup");

    mode.addItemListener(new Backup_mode_actionAdapter());

    buttonPane.add(new JLabel("Select mode"));
    buttonPane.add(Box.createVerticalStrut(1));

    buttonPane.add(mode);

    buttonPane.add(Box.createVerticalStrut(20));

    buttonPane.add(new JLabel("Backup Switch Conditions"));
    buttonPane.add(Box.createVerticalStrut(1));

    buttonPane.add(jComboBox[0]);
    buttonPane.add(Box.createVerticalStrut(1));
    buttonPane.add(new JLabel("OR"));
    buttonPane.add(Box.createVerticalStrut(1));
    buttonPane.add(jComboBox[1]);
    buttonPane.add(Box.createVerticalStrut(1));
    buttonPane.add(new JLabel("OR"));
    buttonPane.add(Box.createVerticalStrut(1));
    buttonPane.add(jComboBox[2]);

    buttonPane.add(Box.createVerticalStrut(20));

    buttonPane.add(new JLabel("Time to switch backup configuration"));
    buttonPane.add(backupOnTime);
    buttonPane.add(Box.createVerticalStrut(5));
    buttonPane.add(new JLabel("Time to switch main configuration"));
    buttonPane.add(backupOffTime);
    buttonPane.add(Box.createVerticalStrut(20));

    buttonPane.add(backup);
    backup.addActionListener(new SendCfg_backup_actionAdapter());
    add(buttonPane);

    stopWrite = true;
    for (int i = 0; i < 3; i++) {
      alarms[i] = Mux.B2I(Mux.cfgMem[3954 + i]) - 1;
      int setCurrent = 0;
      int curItem = 0;
      jComboBox[i].removeAllItems();
      // The placeholder sits at index 0 and carries data -1; setCurrent starts at 0, so the
      // placeholder stays selected when no board alarm type matches the stored code.
      jComboBox[i].addItem(new IntStringClass(-1, "--------------"));
      for (int j = 0; j < Rack.totalSlots; j++) {
        AnyBoard curIfBoard = Rack.sButton[j].anyBoard; // get board from
        // rack board slot
        if (curIfBoard != null) {
          alarmTypesArr = curIfBoard.getAlarmTypes();
          if (alarmTypesArr != null) {
            for (int s = 0; s < alarmTypesArr.length; s++) {
              jComboBox[i].addItem(alarmTypesArr[s]);
              // curItem counts the items added after the placeholder, so it equals the index of
              // the item just added; for example, the third alarm type added sits at index 3. If
              // several types share the stored code, the last one wins.
              curItem++;
              if (alarmTypesArr[s].getData() == alarms[i]) {
                setCurrent = curItem;
              }
            }
          }
        }
      }
      curItem++;
      jComboBox[i].setSelectedIndex(setCurrent);
    }
    // Sixteen delay choices: 5, 10, and so on up to 80. The combo index is what gets stored, not
    // the value, so it fits in four bits (0–15).
    for (int j = 0; j < 16; j++) {
      backupOnTime.addItem(new Integer((j + 1) * 5));
      backupOffTime.addItem(new Integer((j + 1) * 5));
    }
    // The low nibble of byte 3957 is the on-time index and the high nibble is the off-time index.
    // For example, 0x3a selects index 10 (55) for on-time and index 3 (20) for off-time.
    backupOnTime.setSelectedIndex(Mux.cfgMem[3957] & 0x0f);
    backupOffTime.setSelectedIndex(Mux.B2I(Mux.cfgMem[3957]) >> 4);

    int sel = 0;
    // Bits 1–2 (mask 6) of byte 3958 hold the mode: 2 means Force main, 4 means Force backup, and
    // any other value, including 6, shows Auto.
    if ((Mux.cfgMem[3958] & 6) == 2) {
      sel = 1;
    } else if ((Mux.cfgMem[3958] & 6) == 4) {
      sel = 2;
    }
    mode.setSelectedIndex(sel);
    // The switch conditions and delays can be edited only in Auto mode.
    conditionsEnabled(sel == 0);

    stopWrite = false;
  }

  void conditionsEnabled(boolean cnd) {
    for (int i = 0; i < 3; i++) {
      jComboBox[i].setEnabled(cnd);
    }

    backupOnTime.setEnabled(cnd);
    backupOffTime.setEnabled(cnd);

  }

  /**
   * Replaces any open window with a freshly built panel and places it at the top-right corner of
   * Mux.desktopPane.
   */
  public static void createAndShowGUI() {
    // Create and set up the window.
    if (frame != null) {
      frame.removeAll();
      frame.dispose();
    }
    frame = null;
    frame = new JInternalFrame("Backup conditions");

    // Create and set up the content pane.
    JComponent newContentPane = new Backup();
    newContentPane.setOpaque(true); // content panes must be opaque
    frame.setContentPane(newContentPane);
    frame.setFrameIcon(null);
    frame.setClosable(true);

    // Display the window.
    frame.pack();
    // Desktop width minus frame width puts the frame's right edge on the desktop's right edge, one
    // pixel from the top.
    frame.setLocation(Mux.desktopFrameSize.width - frame.getSize().width, 1);
    Mux.desktopPane.add(frame);
    frame.setVisible(true);
  }

  class SendCfg_backup_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      int sel;
      for (int i = 0; i < 3; i++) {
        alarms[i] = ((IntStringClass) jComboBox[i].getSelectedItem()).getData();
        // Stores the code plus one, so the placeholder's -1 is written as 0; this mirrors the
        // minus one applied when loading.
        Mux.cfgMem[3954 + i] = (byte) (alarms[i] + 1);
      }

      sel = new Integer(backupOnTime.getSelectedIndex()).intValue();
      // Clears the low nibble before ORing in the index. Because the index is at most 15, it
      // cannot spill into the off-time nibble.
      Mux.cfgMem[3957] &= 0xf0;
      Mux.cfgMem[3957] |= sel;

      sel = new Integer(backupOffTime.getSelectedIndex()).intValue();
      Mux.cfgMem[3957] &= 0x0f;
      Mux.cfgMem[3957] |= sel << 4;

      sel = mode.getSelectedIndex();
      int md = 0;
      if (sel == 1) {
        md = 2;
      } else if (sel == 2) {
        md = 4;
      }
      // 0xf9 clears only bits 1 and 2, so the other bits of byte 3958 keep their values.
      Mux.cfgMem[3958] &= 0xf9;
      Mux.cfgMem[3958] |= md;

      // Each byte is rendered as exactly two hex digits, with a leading zero when needed; for
      // example, 0x5 becomes "05".
      String p1 = Integer.toHexString(Mux.B2I(Mux.cfgMem[3954]));
      if (p1.length() < 2)
        p1 = "0" + p1;
      String p2 = Integer.toHexString(Mux.B2I(Mux.cfgMem[3955]));
      if (p2.length() < 2)
        p2 = "0" + p2;
      String p3 = Integer.toHexString(Mux.B2I(Mux.cfgMem[3956]));
      if (p3.length() < 2)
        p3 = "0" + p3;
      String p4 = Integer.toHexString(Mux.B2I(Mux.cfgMem[3957]));
      if (p4.length() < 2)
        p4 = "0" + p4;
      String p5 = Integer.toHexString(Mux.B2I(Mux.cfgMem[3958]));
      if (p5.length() < 2)
        p5 = "0" + p5;

      // A fixed prefix followed by bytes 3954 through 3958, in that order.
      String st = "5901" + "74" + "05" + "0f" + p1 + p2 + p3 + p4 + p5;

      // CloseAlarmButton_actionAdapter is handed to ProgressBar.go as the listener that closes
      // this window.
      ProgressBar.go(new SendCommand(new String[] { st }, false, false),
          new CloseAlarmButton_actionAdapter());
    }
  }

  class Backup_mode_actionAdapter implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      // Item listeners fire for both the deselected and the selected item; deselect events are
      // skipped so the enable state is set once, from the new selection.
      if (e.getStateChange() == ItemEvent.DESELECTED)
        return;
      JComboBox jb = (JComboBox) e.getSource();
      conditionsEnabled(jb.getSelectedIndex() == 0);
    }
  }

  /**
   * Clears the frame's components through ClearCfg.removeComp, disposes the frame and nulls the
   * field, so the next createAndShowGUI starts from scratch.
   */
  class CloseAlarmButton_actionAdapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      if (frame != null) {
        ClearCfg.removeComp(frame.getComponents());
        frame.removeAll();
        frame.dispose();
        frame = null;
      }
      System.gc();
    }
  }
}
