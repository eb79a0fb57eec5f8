/*
 * Builds the configuration panel for a board with four E1 ports. Each port has a name field, a
 * stream selector, a Port On box, an HDB3/AMI line code, a CAS box and a five-digit NFAS mask, and
 * a 32-row table holds per-timeslot descriptions. Turning a port on, changing its stream or
 * toggling CAS writes this board's slot and channel numbers into the shared Mux.crossTable arrays
 * for that stream, after checking that no other source holds it. applyFunction packs the settings
 * into Mux.cfgMem and reloadFunction restores the widgets from it. processAlarms decodes one
 * 16-byte block per port from Mux.alarmMem into the alarm table.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class Com4xE1
    extends AnyBoard
    implements NFASconnect {
  static final String frameName = "Mux control + 4xE1";
  /**
   * Static, so one value is shared by every instance; it holds a port name as it was on focus gain
   * so focusLost can detect an edit.
   */
  static String portText = null;
  int selectedPort = 0;
  /**
   * Bit 7 of each entry is masked off with 0x7F wherever it is used as a stream index, so 0x82
   * selects index 2, shown as "Stream 3".
   */
  int[] selectedStream = {
      0, 1, 2, 3};
  boolean[] frameOnCfg = {
      true, true, true, true};
  boolean[] casOnCfg = {
      true, true, true, true};
  boolean[] portOnCfg = {
      false, false, false, false};
  int[] lineCodeCfg = {
      0, 0, 0, 0};

  JPanel[] e1BankPane = new JPanel[4];
  JPanel[] farmecasPane = new JPanel[4];
  JPanel[] nfasPane = new JPanel[4];
  JTextField[] portName = new JTextField[4];
  BoardBox[] selectStreams = new BoardBox[4];
  JCheckBox[] portOn = new JCheckBox[4];
  JComboBox[] hdb3AMI = new JComboBox[4];
  JCheckBox[] casOn = new JCheckBox[4];
  JFormattedTextField[] nfas = new JFormattedTextField[4];
  JCheckBox[] nfasCheck = new JCheckBox[4];
  /**
   * The stream this port last wrote into the cross table; disconnectIF and the Port Off path clear
   * this stream, not the one now selected.
   */
  int[] prevSelectedStream = new int[4];

  public Com4xE1() {
    boardName = "4xE1";
    boardId = 0x95;
    // When only names are wanted, just boardName and boardId are set and no widgets are built.
    if (getNames) {
      return;
    }
    MaskFormatter nfasFormat = null;
    try {
      nfasFormat = new MaskFormatter("#####");
    }
    catch (ParseException ex) {}

    // Limits the five-digit mask to the characters 0 and 1, so the NFAS field always holds a
    // binary string that applyFunction can parse digit by digit.
    nfasFormat.setValidCharacters("01");
    for (int i = 0; i < 4; i++) {
      e1BankPane[i] = new JPanel();
      farmecasPane[i] = new JPanel();
      nfasPane[i] = new JPanel();
      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new El4xe1_portName(i));
      e1BankPane[i].add(portName[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      // The BoardBox carries its port index, which the stream action handler reads back with
      // getId.
      selectStreams[i] = new BoardBox(i);
      for (int j = 0; j < Mux.maxStreams; j++) {
        selectStreams[i].addItem("Stream " + (j + 1));
      }
      selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7F);
      // The stream selector starts disabled and is disabled again in reloadFunction.
      selectStreams[i].setEnabled(false);
      selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
      e1BankPane[i].add(selectStreams[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      prevSelectedStream[i] = selectedStream[i];
      portOn[i] = new JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));
      e1BankPane[i].add(portOn[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      hdb3AMI[i] = new JComboBox();
      hdb3AMI[i].addItem("HDB3");
      hdb3AMI[i].addItem("AMI");
      e1BankPane[i].add(hdb3AMI[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      casOn[i] = new JCheckBox("CAS");
      casOn[i].addActionListener(new CasOn_actionAdapter(i));
      farmecasPane[i].add(casOn[i]);
      e1BankPane[i].add(farmecasPane[i]);
      // The negative strut pulls the NFAS row closer to the CAS row above it.
      e1BankPane[i].add(Box.createVerticalStrut( -5));
      nfas[i] = new JFormattedTextField(nfasFormat);
      // Default mask "11111"; applyFunction stores it as 31 XOR 0x1f = 0.
      nfas[i].setValue("11111");
      nfasCheck[i] = new JCheckBox("NFAS");
      nfasPane[i].add(nfas[i]);
      nfasPane[i].add(nfasCheck[i]);
      e1BankPane[i].add(nfasPane[i]);
      northButtonPane.add(e1BankPane[i]);
      northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    }

    // set Models
    table.setModel(new Com4xe1Model(this, this));
    table.getModel().addTableModelListener(new AnyBoardTableModelListener());

    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight + 2); //default 16 pixels
      sendButton.setMargin(new Insets(0, 10, 0, 10)); //left right margins for buttons
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER); //note layout
    // Columns come in pairs per port: column 2p is the narrow channel number and column 2p+1 is
    // the wide description.
    for (int i = 0; i < 4; i++) { //set column width
      table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
      table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
    }

    setMouseListener();
    setSelection();

    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.PAGE_START);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.PAGE_END);

    // Description indices 128 to 131 hold port names, written by addDescriptions, and are restored
    // only when the stored board id for this slot matches this board; for example, index 130 fills
    // portName[2].
    if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
      for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum - 1, i);
        if ((j > 127) & (j < 132)) {
          portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
        }
      }
    }

    setComponentsListener(getComponents());
  }

  /**
   * Clears all 32 slot and channel entries of the previously connected stream, but only if the
   * last connectIF recorded the port as on.
   */
  void disconnectIF(int i) {
    for (int j = 0; j < 32; j++) {
      if (portOnCfg[i]) {
        Mux.crossTable.slots[prevSelectedStream[i] & 0x7F][j] = 0;
        Mux.crossTable.chans[prevSelectedStream[i] & 0x7F][j] = 0;
      }
    }
  }

  /**
   * Copies the widget states into the cfg arrays. If the port is on, it then maps every timeslot j
   * of the stream to this slot and to channel i*32+j; port 2, timeslot 5 gives channel 69.
   * Timeslot 16 is left free when CAS is on and timeslot 0 when framing is on, which is always set
   * here. Finally it records the stream as the previous one and refreshes the descriptions.
   */
  public void connectIF(int i) {
    frameOnCfg[i] = true;
    casOnCfg[i] = casOn[i].isSelected();
    portOnCfg[i] = portOn[i].isSelected();
    lineCodeCfg[i] = hdb3AMI[i].getSelectedIndex();
    // A stored stream value with bit 7 set is kept as it is instead of being replaced by the combo
    // index.
    if (selectedStream[i] < 128) {
      selectedStream[i] = selectStreams[i].getSelectedIndex();
    }
    int selStrm = selectedStream[i] & 0x7F;

    for (int j = 0; j < 32; j++) {
      if (portOnCfg[i]) {
        Mux.crossTable.cas[selStrm] = casOnCfg[i];
        Mux.crossTable.frame[selStrm] = frameOnCfg[i];
        Mux.crossTable.slots[selStrm][j] = slotNum;
        Mux.crossTable.chans[selStrm][j] = i * 32 + j;
        if (casOnCfg[i] && (j == 16)) {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
        if (frameOnCfg[i] && (j == 0)) {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
      }
    }
    prevSelectedStream[i] = selectedStream[i];
    trackDescriptions();
  }

  /**
   * Reads the inherited selectedStrm, which every caller sets first. It scans timeslots 1 to 31,
   * because framing is always on. Any non-zero slot entry that is not this board's own channel
   * counts as occupied; in that case it shows a dialog, unchecks Port On and returns true. When
   * the port is off it returns false without scanning.
   */
  boolean checkForOcupiedPort(int i) {
    if (portOn[i].isSelected()) {
      for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
        boolean sameCh = Mux.crossTable.slots[selectedStrm][j] == slotNum &&
            Mux.crossTable.chans[selectedStrm][j] == i * 32 + j;
        if ((Mux.crossTable.slots[selectedStrm][j] != 0) && !sameCh) {
          JOptionPane.showMessageDialog(this,
                                        "Stream " + (selectedStrm + 1) +
                                        " is already occupied");
          portOn[i].setSelected(false);
          return true;
        }
      }
    }
    return false;
  }

  public String toString() {
    return boardName;
  }

  public String getFrameName() {
    return frameName;
  }

  public String getBoardName() {
    return boardName;
  }

  public ImageIcon getIcon() {
    return new ImageIcon("resources/ctrlE1.jpg");
  }

  /**
   * Channel ch runs from 0 to 127, with port ch/32 and timeslot ch%32. The result has the form
   * E1-S<slot>-<name or P#>-<description or TS#>; slot 3, channel 40, with nothing named, gives
   * "E1-S3-P2-TS8". Text starting with a backquote, such as the "`CAS" marker, counts as no
   * description.
   */
  public String getIFDescription(int ch) {
    String st = "E1-";
    st = st + "S" + Integer.toString(slotNum);
    if (portName[ch / 32].getText().length() > 0) {
      st = st + "-" + portName[ch / 32].getText();
    }
    else {
      st = st + "-P" + Integer.toString(ch / 32 + 1);
    }
    String str = table.getValueAt(ch % 32, ch / 32 * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
      st = st + "-" + str;
    }
    else {
      st = st.concat("-TS" + Integer.toString(ch % 32));
    }
    return st;
  }

  public void changeSelection(int row) {
    // Channel 70 selects row 6 of column 5, the description column of port 3.
    table.changeSelection(row % 32, row / 32 * 2 + 1, false, false);
  }

  /**
   * Works on all four ports whether they are on or not, clearing timeslots 1 to 31 of each port's
   * stream before a single refresh.
   */
  public void clearConnections() {
    for (int i = 0; i < 4; i++) {
      for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
        Mux.crossTable.clearIFdescription(selectedStream[i] & 0x7f, j);
        Mux.crossTable.slots[selectedStream[i] & 0x7f][j] = 0;
        Mux.crossTable.chans[selectedStream[i] & 0x7f][j] = 0;
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  public int getIfBoardChannel(int i) {
    // Turns an offset within the selected rows into a board channel; with selectedCol 3,
    // selectedMinRow 4 and i equal to 2 it returns 6 + 32 = 38.
    return i + selectedMinRow + (selectedCol / 2) * 32;
  }

  public void displayStrmsInCrossTable() {
    Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
  }

  /**
   * Acts only while the table has focus; the local selectedPort, taken from the column, hides the
   * field of the same name.
   */
  public void showConnection() {
    if (table.isFocusOwner()) {
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      int selectedPort = selectedCol / 2;
      selectedStrm = (selectStreams[selectedPort]).getSelectedIndex();
      // Ports with an even index use cross-table side 0 and ports with an odd index use side 1.
      Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
      // No connection is shown for timeslot 0 of a framed port, or for any timeslot of a port that
      // is off.
      if ( (!frameOnCfg[selectedPort] || (selectedMinRow > 0)) &&
          portOn[selectedPort].isSelected()) {
        Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
      }
    }
  }

  /**
   * Each port gets an 8-byte record at cfgBase+32+i*8: the stream at +0, framing 1 at +1, CAS at
   * +2, port on at +3, line code index at +4, inverted NFAS bits at +5 and the NFAS enable at +6,
   * stored as 0 when the box is checked.
   */
  public void applyFunction(int fromSlot) {
    Mux.cfgMem[cfgBase] = (byte) (boardId);
    Mux.cfgMem[3906] = 2;
    for (int i = 0; i < 4; i++) {
      Mux.cfgMem[cfgBase + 32 + i * 8] = (byte) selectedStream[i];
      Mux.cfgMem[cfgBase + 32 + i * 8 + 1] = 1; // always frame on :-(
      Mux.cfgMem[cfgBase + 32 + i * 8 + 2] = casOn[i].isSelected() ? (byte) 1 :
          (byte) 0;
      Mux.cfgMem[cfgBase + 32 + i * 8 + 4] = (byte) (hdb3AMI[i].
          getSelectedIndex());
      Mux.cfgMem[cfgBase + 32 + i * 8 + 3] = portOn[i].isSelected() ? (byte) 1 : (byte) 0;
      // Reads the digits from most to least significant; "11010" gives 26, which is stored as 26
      // XOR 31 = 5.
      int a = 0;
      String st = nfas[i].getValue().toString();
      for (int j = 0; j < st.length(); j++) {
        String n = st.substring(j, j + 1);
        int b = Integer.parseInt(n);
        a = a << 1;
        a |= b;
      }
      Mux.cfgMem[cfgBase + 32 + i * 8 + 5] = (byte) (a ^ 0x1f);
      Mux.cfgMem[cfgBase + 32 + i * 8 + 6] = nfasCheck[i].isSelected() ?
          (byte) 0 : (byte) 1;
      Mux.cfgMem[i + 3928] = (byte) (a ^ 0x1f);
      // Bit i is set in the byte pair 3952/3953 when NFAS is unchecked and cleared when it is
      // checked. For ports 0 to 3 the high-byte mask is 0xFF for AND and 0 for OR, so 3953 keeps
      // its value.
      int k = 1 << i;
      if (nfasCheck[i].isSelected()) {
        k = k ^ 0xffff;
        Mux.cfgMem[3952] &= (byte) k;
        Mux.cfgMem[3953] &= (byte) (k >> 8);
      }
      else {
        Mux.cfgMem[3952] |= (byte) k;
        Mux.cfgMem[3953] |= (byte) (k >> 8);
      }
    }
  }

  /**
   * Reverses applyFunction and also relabels the cross-table stream combos.
   */
  public void reloadFunction() {
    for (int i = 0; i < 4; i++) {
      frameOnCfg[i] = true;
      casOnCfg[i] = (Mux.cfgMem[cfgBase + 32 + i * 8 + 2] != 0);
      casOn[i].setSelected(casOnCfg[i]);
      lineCodeCfg[i] = Mux.cfgMem[cfgBase + 32 + i * 8 + 4];
      hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
      portOnCfg[i] = (Mux.cfgMem[cfgBase + 32 + i * 8 + 3] != 0);
      portOn[i].setSelected(portOnCfg[i]);

      String st = Integer.toBinaryString(Mux.cfgMem[cfgBase + 32 + i * 8 + 5] ^
                                         0x1f);
      // Left-pads to five digits: a stored 24 gives 24 XOR 31 = 7, which is "111" and becomes
      // "00111".
      if (st.length() < 5) {
        String ss = "00000".substring(st.length());
        st = ss.concat(st);
      }
      nfas[i].setValue(st);
      nfasCheck[i].setSelected(Mux.cfgMem[cfgBase + 32 + i * 8 + 6] == 0);

      selectedStream[i] = Mux.B2I(Mux.cfgMem[cfgBase + 32 + i * 8]);
      prevSelectedStream[i] = selectedStream[i];
      int k = selectedStream[i] & 0x7F;
      (selectStreams[i]).setSelectedIndex(k);
      (selectStreams[i]).setEnabled(false);
      // float the Combo in cross table rectangle
      st = "Stream " + (k + 1) + " " + portName[i].getText();
      // Replaces entry k in both cross-table combos so that it shows the port name after the
      // stream number.
      Mux.crossTable.jComboBox[0].removeItemAt(k);
      Mux.crossTable.jComboBox[0].insertItemAt(st, k);
      Mux.crossTable.jComboBox[1].removeItemAt(k);
      Mux.crossTable.jComboBox[1].insertItemAt(st, k);
      // Puts back the "`CAS" marker on timeslot row 16; when CAS is off, the row is not cleared
      // here.
      if (casOnCfg[i]) {
        table.setValueAt("`CAS", 16, colDescription + i * 2);
      }
    }
  }

  /**
   * Four narrow port columns are drawn with AlarmRender, and column 4 holds the alarm names.
   */
  public void alarmInit() {
    alarmTable.setModel(new Alarm4xe1Model(this, this));
    for (int i = 0; i < 4; i++) { //set column width
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(
          alarmTable));

    }
    alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
    alarmNorthButtonPane.add(alarmTable.getTableHeader(),
                             BorderLayout.PAGE_START);

    alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER); //note layout
  }

  public void processAlarms() {
    if (!alarmNorthButtonPane.isVisible()) {
      alarmNorthButtonPane.setVisible(true);
    }
    // Rows 0 to 9 are blanked first; rows 10 and 11 are always rewritten below.
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 10; j++) {
        alarmTable.setValueAt("", j, i);
      }
    }
    for (int i = 0; i < 4; i++) {
      // Port i's status block starts at 0x400 + 16*i, so port 3 reads from 0x430.
      int b = 0x400 + i * 16;
      if (portOn[i].isSelected()) {
        // With no signal, only row 0 is marked and no other status for the port is decoded.
        if ( (Mux.alarmMem[b] & 1) != 0) { // No Signal
          alarmTable.setValueAt("!", 0, i);
        }
        else {
          alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 2])), 7,
                                i);

          if ( (Mux.alarmMem[b] & 2) != 0) { // AIS Alarm
            alarmTable.setValueAt("?", 1, i);
          }
          if ( (Mux.alarmMem[b] & 4) != 0) { // No Frame
            alarmTable.setValueAt("!", 2, i);
          }
          else {
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 1])), 6,
                                  i);
            // When bit 7 is set, bit 6 means no multiframe. Otherwise two 16-bit counters are
            // built low byte first; bytes 0x10 and 0x01 give 16 + 256 = 272.
            if ( (Mux.alarmMem[b] & 0x80) != 0) {
              if ( (Mux.alarmMem[b] & 0x40) != 0) { // No MFAS
                alarmTable.setValueAt("No MFAS", 8, i);
              }
              else {
                alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 3]) +
                    256 * Mux.B2I(Mux.alarmMem[b + 4])), 8, i);
                alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 5]) +
                    256 * Mux.B2I(Mux.alarmMem[b + 6])), 9, i);
              }
            }
            if ( (Mux.alarmMem[b] & 0x08) != 0) { // RAI (Remote Alarm Indicator)
              alarmTable.setValueAt("?", 3, i);
            }
            // CAS-related bits are reported only for ports with CAS enabled, and the multiframe
            // remote alarm is suppressed while RAI is set.
            if (casOn[i].isSelected()) { // if CAS enabled
              if ( (Mux.alarmMem[b] & 0x10) != 0) { // outCasErr
                alarmTable.setValueAt("!", 4, i);
              }
              else if ( (Mux.alarmMem[b] & 0x20) != 0) { // RMAI (Remote Multiframe Alarm Indicator)
                if ( (Mux.alarmMem[b] & 0x08) == 0) { // RMAI only if RAI is not set
                  alarmTable.setValueAt("?", 5, i);
                }
              }
            }
          } // Frame Synchr.
        } // Signal
      }
      else {
        alarmTable.setValueAt("Off", 0, i);
      }

      // Rows 10 and 11 come from bytes 14 and 15 even when the port is off.
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 14])), 10, i);
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 15])), 11, i);

    }
  }

  public short[] getParam() {
    short[] param = {
        8, 128, 0};
    return param;
  }

  /**
   * Description column 2p+1, row r is saved under index r + 32p, and names are saved under 128 +
   * p. Blank trimmed text is skipped, but "`CAS" markers are stored too.
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum - 1] = boardId;
    for (int i = 0; i < 32; i++) {
      String st = (table.getValueAt(i, 1).toString()).trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i, st);
      }
      st = (table.getValueAt(i, 3).toString()).trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 32, st);
      }
      st = (table.getValueAt(i, 5).toString()).trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 64, st);
      }
      st = (table.getValueAt(i, 7).toString()).trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 96, st);
      }
    }
    //port names
    for (int i = 0; i < 4; i++) {
      String st = (portName[i].getText()).trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 128, st);
      }
    }
  }

  public void maybeShowPopup(MouseEvent e) {
    // The fill popup appears only on description columns.
    if (e.isPopupTrigger() && (selectedCol % 2) == 1) {
      popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /**
   * Copies the first selected cell down to the last selected row of the same description column.
   */
  public void fillSelected() {
    if ( (selectedCol % 2) == 1) {
      Object o = table.getValueAt(selectedMinRow, selectedCol);
      for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
        table.setValueAt(o, i, selectedCol);
      }
    }
  }

  public int getBoardId() {
    return boardId;
  }

  public IntStringClass[] getSync() {
    IntStringClass[] sb = new IntStringClass[4];
    for (int i = 0; i < 4; i++) {
      // Slot 2, port index 0 gives 256*(2*16+1) + 1 = 8449.
      int prt = 256 * (slotNum * 16 + (i + 1)) + (i + 1);
      sb[i] = new IntStringClass(prt,
                                 "Slot 15 P" + Integer.toString(i + 1));
    }
    return sb;
  }

  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[4];
    for (int i = 0; i < 4; i++) {
      // Slot 2, port index 3 gives 16 + 3 = 19.
      int prt = (slotNum - 1) * 16 + i;
      sb[i] = new IntStringClass(prt,
                                 "Slot 15 P" + Integer.toString(i + 1));
    }
    return sb;
  }

  /**
   * Only sets CAS flags for streams of CAS-enabled ports; it never clears a flag.
   */
  public void setCasInCross() {
    for (int i = 0; i < 4; i++) {
      if (casOn[i].isSelected()) {
        Mux.crossTable.cas[selectedStream[i] & 0x7f] = true;
      }
    }
  }

  /**
   * Overwrites only an empty cell or one starting with a backquote, so text the user typed is
   * kept.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch % 32, ch / 32 * 2 + 1).toString();
    if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
      table.setValueAt(des, ch % 32, ch / 32 * 2 + 1);
    }
  }

  public void trackDescriptions() {
    for (int i = 0; i < 4; i++) {
      // Timeslot 0 is skipped because framing is always on.
      for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
        Mux.crossTable.putIFdescription(i, j);
      }
    }
  }

  public StreamChoice[] getNFASstreams() {
    StreamChoice[] sb = new StreamChoice[4];
    for (int i = 0; i < 4; i++) {
      int strm = i + 1;
      sb[i] = new StreamChoice(strm,
                               "Slot " + Integer.toString(slotNum) + " P" +
                               Integer.toString(i + 1));
    }
    return sb;
  };

  /**
   * Returns the 1-based port number, the timeslot, the port name, and the user description, which
   * is empty when the cell is blank or starts with a backquote.
   */
  public String[] getIFParams(int ch) {
    String[] param = new String[4];
    param[0] = Integer.toString(ch / 32 + 1);
    param[1] = Integer.toString(ch % 32);
    param[2] = portName[ch / 32].getText();
    param[3] = "";
    String str = table.getValueAt(ch % 32, ch / 32 * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
      param[3] = str;
    }
    return param;
  }

  class El4xe1_selectStreams_actionAdapter
      implements ActionListener {

    /**
     * Disconnects the old stream, then reconnects only if the newly selected stream is free; the
     * cross table is refreshed in both cases.
     */
    public void actionPerformed(ActionEvent e) {
      BoardBox boardBox = (BoardBox) e.getSource();
      selectedPort = boardBox.getId();
      disconnectIF(selectedPort);
      selectedStrm = boardBox.getSelectedIndex();
      if (!checkForOcupiedPort(selectedPort)) {
        connectIF(selectedPort);
      }
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  class PortOn_actionAdapter
      implements ActionListener {
    private int i;

    PortOn_actionAdapter(int _i) {
      i = _i;
    }

    public void actionPerformed(ActionEvent e) {
      // Switching on connects only after the occupancy check passes. Switching off clears all 32
      // timeslots of the previous stream, including 0 and 16, without updating portOnCfg.
      if (portOn[i].isSelected()) {
        selectedPort = i;
        selectedStrm = (selectStreams[selectedPort]).getSelectedIndex();
        if (checkForOcupiedPort(selectedPort)) {
          return;
        }
        connectIF(selectedPort);
      }
      else {
        for (int j = 0; j < 32; j++) {
          Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 0x7f, j);
          Mux.crossTable.slots[prevSelectedStream[i] & 0x7F][j] = 0;
          Mux.crossTable.chans[prevSelectedStream[i] & 0x7F][j] = 0;
        }
      }

      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  class CasOn_actionAdapter
      implements ActionListener {
    private int i;

    CasOn_actionAdapter(int _i) {
      i = _i;
    }

    public void actionPerformed(ActionEvent e) {
      selectedPort = i;
      // Toggles are ignored while the port is off. Otherwise the "`CAS" marker on row 16 is set or
      // cleared, and connectIF is run again without an occupancy check, so turning CAS off maps
      // timeslot 16.
      if (portOn[i].isSelected()) {
        casOnCfg[i] = casOn[i].isSelected();
        if (casOnCfg[i]) {
          table.setValueAt("`CAS", 16, colDescription + i * 2);
        }
        else {
          table.setValueAt("", 16, colDescription + i * 2);
        }
        selectedStrm = (selectStreams[i]).getSelectedIndex();
        connectIF(selectedPort);

        Mux.crossTable.updateIFDescriptions();
      }
    }
  }

  class El4xe1_portName
      implements FocusListener {
    int id;

    El4xe1_portName(int _id) {
      id = _id;
    }

    public void focusGained(FocusEvent e) {
      portText = portName[id].getText();
    }

    /**
     * On a changed name it sets the inherited needTrack flag and queues a relabel of the stream's
     * entry in both cross-table combos.
     */
    public void focusLost(FocusEvent e) {
      if (!portText.equals(portName[id].getText())) {
        needTrack = true;
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            int i = selectStreams[id].getSelectedIndex();
            String st = "Stream " + (i + 1) + " " +
                portName[id].getText();
            Mux.crossTable.jComboBox[0].removeItemAt(i);
            Mux.crossTable.jComboBox[0].insertItemAt(st, i);
            Mux.crossTable.jComboBox[1].removeItemAt(i);
            Mux.crossTable.jComboBox[1].insertItemAt(st, i);
          }
        }); //runnable
      } // if changed
    }
  }

  /**
   * Even columns hold read-only channel numbers 0 to 31 and odd columns hold editable
   * descriptions. Stored description j below 128 fills row j%32, column j/32*2+1; j equal to 70
   * fills row 6, column 5.
   */
  static class Com4xe1Model
      extends InterfaceTableModel {
    Com4xE1 parent;
    private final Com4xE1 owner;

    Com4xe1Model(Com4xE1 owner, Com4xE1 _parent) {
      this.owner = owner;
      parent = _parent;

      columnNames = new String[] {"Ch", "Description", "Ch", "Description",
          "Ch", "Description", "Ch", "Description"};
      data = new Object[32][8];
      for (int i = 0; i < 32; i++) {
        data[i][0] = new Integer(i);
        data[i][1] = "";
        data[i][2] = new Integer(i);
        data[i][3] = "";
        data[i][4] = new Integer(i);
        data[i][5] = "";
        data[i][6] = new Integer(i);
        data[i][7] = "";
      }
      if (Mux.descriptions.boardId[parent.slotNum - 1] == parent.boardId) {
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size();
             i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if (j < 128) {
            data[j % 32][j / 32 * 2 + 1] = Mux.descriptions.getName(parent.
                slotNum - 1, i);
          }
        }
      }
    }

    public boolean isReturnToolTip(int col) {
      // Compares the column's parity with the inherited colDescription to decide whether a tooltip
      // is returned.
      return (col % 2) == parent.colDescription;
    }

    public boolean isCellEditable(int row, int col) {
      if ( (col % 2) == 0) {
        return false;
      }
      return true;
    }
  }

  /**
   * Twelve alarm rows, with blank cells for ports P1 to P4 and a fixed label in column 4;
   * processAlarms fills the port cells.
   */
  static class Alarm4xe1Model
      extends InterfaceTableModel {
    Com4xE1 parent;
    private final Com4xE1 owner;

    Alarm4xe1Model(Com4xE1 owner, Com4xE1 _parent) {
      this.owner = owner;
      parent = _parent;

      data = new Object[12][5];
      columnNames = new String[] {
          "P1", "P2", "P3", "P4", "Description"};
      for (int i = 0; i < 12; i++) {
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
        data[i][3] = "";
      }
      data[0][4] = "No Signal";
      data[1][4] = "AIS";
      data[2][4] = "No Frame";
      data[3][4] = "Remote Alarm Indication";
      data[4][4] = "No MultiFrame";
      data[5][4] = "Remote MultiFrame Alarm Indication";
      data[6][4] = "Slips";
      data[7][4] = "Code Errors";
      data[8][4] = "CRC Errors";
      data[9][4] = "Far CRC Errors";
      data[10][4] = "Local SES";
      data[11][4] = "Remote SES";
    }
  }
}
