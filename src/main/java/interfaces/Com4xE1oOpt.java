/*
 * Builds the Swing configuration and alarm panel for a board with four E1 ports, an optic port and
 * a LAN bridge, and maps its 4×32 channels into the shared Mux.crossTable. Per-port arrays
 * (selectedStream, casOnCfg, portOnCfg, frameOnCfg) mirror the checkboxes and combos. connectIF
 * writes a port's timeslots into crossTable slots/chans for its stream, while disconnectIF and the
 * Port On uncheck path clear the stream recorded in prevSelectedStream. applyFunction packs the
 * widget state into Mux.cfgMem and reloadFunction reads it back, and processAlarms decodes
 * Mux.alarmMem into a 13-row alarm table. Channel descriptions (indices 0–127) and port names
 * (128–131) are saved to and restored from Mux.descriptions.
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
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class Com4xE1oOpt extends AnyBoard implements NFASconnect {
  static final String frameName = "Mux control + 4xE1 over Optic + Bridge 10BaseT";
  /**
   * Static, so one value is shared by every instance: focusGained stores the name before editing
   * and focusLost compares against it.
   */
  static String portText = null;
  int selectedPort = 0;
  /**
   * Only the low 7 bits select a stream (every use masks with 0x7f). connectIF refreshes an entry
   * from its combo only while it is below 128, so a loaded value such as 0x83 keeps stream index 3
   * ("Stream 4").
   */
  int selectedStream[] = new int[]{0, 1, 2, 3};
  /**
   * When true, timeslot 0 of the port is never mapped and the channel loops start at 1; every
   * assignment in this class sets it to true.
   */
  boolean frameOnCfg[] = new boolean[]{true, true, true, true};
  boolean casOnCfg[] = new boolean[]{true, true, true, true};
  boolean portOnCfg[] = new boolean[]{false, false, false, false};
  int lineCodeCfg[] = new int[]{0, 0, 0, 0};

  JPanel e1BankPane[] = new JPanel[4];
  JPanel farmecasPane[] = new JPanel[4];
  JPanel nfasPane[] = new JPanel[4];
  JPanel lanPane;

  JPanel cfgE1Pane;
  JPanel cfgPane;
  JTextField portName[] = new JTextField[4];
  BoardBox selectStreams[] = new BoardBox[4];
  JCheckBox portOn[] = new JCheckBox[4];
  JCheckBox casOn[] = new JCheckBox[4];
  JFormattedTextField nfas[] = new JFormattedTextField[4];
  JCheckBox nfasCheck[] = new JCheckBox[4];
  JCheckBox optPortOn;
  JCheckBox optLoop;
  JCheckBox lanPortOn;
  JCheckBox fullDup;
  JCheckBox compressEn;
  JCheckBox filterDis;

  /**
   * Stream last written into the cross table for each port, so it can be cleared before the port
   * is remapped or turned off.
   */
  int prevSelectedStream[] = new int[4];

  public Com4xE1oOpt() {
    boardName = "4xE1oOpt";
    boardId = 0x98;
    // With getNames set, only the name and id are filled in and no widgets exist, so widget-using
    // methods must not be called on such an instance.
    if (getNames) return;

    MaskFormatter nfasFormat = null;
    try {
      nfasFormat = new MaskFormatter("#####");
    } catch (ParseException ex) {
    }
    
    cfgPane = new JPanel();
    cfgPane.setLayout(new BoxLayout(cfgPane,BoxLayout.Y_AXIS));
    cfgPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    cfgE1Pane = new JPanel();
    cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane,BoxLayout.LINE_AXIS));
    cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    
    // Each of the five mask positions accepts only 0 or 1, so the field holds a 5-bit pattern that
    // applyFunction parses one digit at a time.
    nfasFormat.setValidCharacters("01");
    // One column per E1 port: name field, stream combo, Port On and CAS checkboxes, and NFAS field
    // with its checkbox.
    for (int i = 0; i < 4; i++) {
      e1BankPane[i] = new JPanel();
      farmecasPane[i] = new JPanel();
      nfasPane[i] = new JPanel();

      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new El4xe1_portName(i));
      e1BankPane[i].add(portName[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      // The BoardBox carries the port index, which the shared stream action adapter reads back
      // with getId.
      selectStreams[i] = new BoardBox(i);
      for (int j = 0; j < Mux.maxStreams; j++) {
        selectStreams[i].addItem("Stream " + (j + 1));
      }
      selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7f);
      // The combo starts disabled and reloadFunction keeps it disabled, so the stream normally
      // comes from loaded configuration.
      selectStreams[i].setEnabled(false);
      selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
      e1BankPane[i].add(selectStreams[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      prevSelectedStream[i] = selectedStream[i];
      portOn[i] = new JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));
      farmecasPane[i].add(portOn[i]);
      
      casOn[i] = new JCheckBox("CAS");
      casOn[i].addActionListener(new CasOn_actionAdapter(i));
      farmecasPane[i].add(casOn[i]);
      e1BankPane[i].add(farmecasPane[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      nfas[i] = new JFormattedTextField(nfasFormat);
      // Default pattern 11111 parses to 31 in applyFunction, and 31 XOR 0x1F stores 0.
      nfas[i].setValue("11111");
      nfasCheck[i] = new JCheckBox("NFAS");
      nfasPane[i].add(nfas[i]);
      nfasPane[i].add(nfasCheck[i]);
      e1BankPane[i].add(nfasPane[i]);
      cfgE1Pane.add(e1BankPane[i]);
      cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
    }

    lanPane = new JPanel();
    lanPane.setLayout(new BoxLayout(lanPane, BoxLayout.X_AXIS));
    optPortOn = new JCheckBox("Optic Port On");
    optPortOn.setSelected(true);
    lanPane.add(optPortOn);
    
    optLoop = new JCheckBox("Display Loop Alarm");
    optLoop.setSelected(false);
    lanPane.add(optLoop);

    
    
    lanPane.add(Box.createVerticalStrut(0));
    lanPortOn = new JCheckBox("LAN Port On");
    lanPane.add(lanPortOn);
    lanPane.add(Box.createVerticalStrut(0));
    fullDup = new JCheckBox("Full Duplex");
    lanPane.add(fullDup);
    lanPane.add(Box.createVerticalStrut(0));
    compressEn = new JCheckBox("Compress Enable");
    lanPane.add(compressEn);
    lanPane.add(Box.createVerticalStrut(0));
    filterDis = new JCheckBox("Filter Disable");
    lanPane.add(filterDis);
    lanPane.add(Box.createVerticalStrut(0));
    cfgPane.add(lanPane);
    cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
    cfgPane.add(cfgE1Pane);

    northButtonPane.add(cfgPane);
    northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

    table.setModel(new Com4xe1Model(this, this));
    table.getModel().addTableModelListener(new AnyBoardTableModelListener());

    // On screens shorter than 1024 pixels, rows and button margins are shrunk to fit.
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);
    // Even columns hold the fixed channel numbers and stay narrow; odd columns hold the editable
    // descriptions.
    for (int i = 0; i < 4; i++) {
        table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
        table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
    }
    setMouseListener();
    setSelection();
    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);
    // Port names are restored only when the saved descriptions belong to this board type; indices
    // 128..131 map to ports 0..3, for example index 130 fills portName[2].
    if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
      for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum - 1, i);
        if (j > 127 & j < 132) {
          portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
        }
      }
    }
    setComponentsListener(getComponents());
  }

  /**
   * Handles a stream change on any port: clears the old mapping, loads the new index into
   * selectedStrm, maps the port unless that stream is taken by other channels, then refreshes
   * descriptions and the cross-table view.
   */
  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      BoardBox boardBox = (BoardBox) e.getSource();
      selectedPort = boardBox.getId();
      // disconnectIF must run before connectIF so the stream recorded in prevSelectedStream is
      // zeroed before prevSelectedStream is overwritten.
      disconnectIF(selectedPort);
      selectedStrm = boardBox.getSelectedIndex();
      if (!checkForOcupiedPort(selectedPort)) {
        connectIF(selectedPort);
      }
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  /**
   * When checked, maps the port unless checkForOcupiedPort finds a conflict; in that case the box
   * is already unchecked and the refresh is skipped. When unchecked, all 32 timeslots and
   * descriptions of the previously mapped stream are cleared.
   */
  class PortOn_actionAdapter implements ActionListener {
    private int i;
    PortOn_actionAdapter(int _i) {
      i = _i;
    }

    public void actionPerformed(ActionEvent e) {
      if (portOn[i].isSelected()) {
        selectedPort = i;
        selectedStrm = selectStreams[selectedPort].getSelectedIndex();
        if (checkForOcupiedPort(selectedPort)) {
          return;
        }
        connectIF(selectedPort);
      } else {
        for (int j = 0; j < 32; j++) {
          Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 0x7f, j);
          Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j] = 0;
          Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j] = 0;
        }
      }
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

  /**
   * Acts only while the port is on. It marks timeslot 16 with the auto text "`CAS" and calls
   * connectIF, which frees timeslot 16 when CAS is on and maps it again when CAS is off.
   */
  class CasOn_actionAdapter implements ActionListener {
    private int i;

    CasOn_actionAdapter(int _i) {
      i = _i;
    }

    public void actionPerformed(ActionEvent e) {
      selectedPort = i;
      if (portOn[i].isSelected()) {
        casOnCfg[i] = casOn[i].isSelected();
        if (casOnCfg[i]) {
          // Row 16 is timeslot 16. The leading backquote flags the text as automatic, so
          // getIFDescription, getIFParams and changeDescription treat it as no user description.
          table.setValueAt("`CAS", 16, colDescription + i * 2);
        } else {
          table.setValueAt("", 16, colDescription + i * 2);
        }
        selectedStrm = selectStreams[i].getSelectedIndex();
        connectIF(selectedPort);
        Mux.crossTable.updateIFDescriptions();
      }
    }
  }

  /**
   * Tracks edits to one port name and, when the text changed, relabels that stream's entry in both
   * cross-table combos as "Stream N name". For example, Stream 3 with name "A" becomes "Stream 3
   * A".
   */
  class El4xe1_portName implements FocusListener {
    int id;

    El4xe1_portName(int _id) {
      id = _id;
    }

    public void focusGained(FocusEvent e) {
      portText = portName[id].getText();
    }

    public void focusLost(FocusEvent e) {
      if (!portText.equals(portName[id].getText())) {
        needTrack = true;
        // The combo edits are queued on the event thread so they run after the focus change
        // completes.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            int i = selectStreams[id].getSelectedIndex();
            String st = "Stream " + (i + 1) + " " + portName[id].getText();
            Mux.crossTable.jComboBox[0].removeItemAt(i);
            Mux.crossTable.jComboBox[0].insertItemAt(st, i);
            Mux.crossTable.jComboBox[1].removeItemAt(i);
            Mux.crossTable.jComboBox[1].insertItemAt(st, i);
          }
        });
      }
    }
  } // end of class

  /**
   * Zeroes the slots and chans entries of the previously used stream, but only when the stored
   * configuration says the port is on; descriptions are left in place.
   */
  void disconnectIF(int i) {
    for (int j = 0; j < 32; j++) {
      if (portOnCfg[i]) {
        Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j] = 0;
        Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j] = 0;
      }
    }
  }

  /**
   * Copies the checkbox state into the config arrays, then maps each timeslot j of port i to
   * slotNum and channel i*32+j on its stream. For example, port 2 timeslot 5 stores chans 69. It
   * then records the stream as previous and pushes descriptions.
   */
  public void connectIF(int i) {
    frameOnCfg[i] = true;
    casOnCfg[i] = casOn[i].isSelected();
    portOnCfg[i] = portOn[i].isSelected();
    if (selectedStream[i] < 128) {
      selectedStream[i] = selectStreams[i].getSelectedIndex();
    }
    int selStrm = selectedStream[i] & 0x7f;
    for (int j = 0; j < 32; j++) {
      if (portOnCfg[i]) {
        Mux.crossTable.cas[selStrm] = casOnCfg[i];
        Mux.crossTable.frame[selStrm] = frameOnCfg[i];
        Mux.crossTable.slots[selStrm][j] = slotNum;
        Mux.crossTable.chans[selStrm][j] = i * 32 + j;
        // With CAS on, timeslot 16 carries signalling and is left unmapped.
        if ((casOnCfg[i]) & (j == 16)) {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
        // With framing on, timeslot 0 is left unmapped.
        if ((frameOnCfg[i]) & (j == 0)) {
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
      }
    }
    prevSelectedStream[i] = selectedStream[i];
    trackDescriptions();
  }

  /**
   * Requires selectedStrm to be set by the caller. A timeslot conflicts when its slot entry is
   * nonzero and is not this board's own channel i*32+j. For example, slots==slotNum and
   * chans==i*32+5 at j=5 is the port's own mapping and is accepted. On a conflict it shows a
   * dialog, unchecks Port On and returns true; a port that is off returns false.
   */
  boolean checkForOcupiedPort(int i) {
    if (portOn[i].isSelected()) {
      for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
        boolean sameCh = (Mux.crossTable.slots[selectedStrm][j] == slotNum & Mux.crossTable.chans[selectedStrm][j] == i * 32 + j);
        if ((Mux.crossTable.slots[selectedStrm][j] != 0) & !sameCh) {
          JOptionPane.showMessageDialog(this, "Stream " + (selectedStrm + 1) + " is already occupied");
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
    return new ImageIcon("resources/ctrlE1oOptLAN.jpg");
  }

  /**
   * Splits the channel into port ch/32 and timeslot ch%32 and builds "Opt-S<slot>-<port name or
   * Pn>-<description or TSn>". For example, slotNum 3 and ch 37 with a blank name and description
   * give "Opt-S3-P2-TS5". A backquoted auto text counts as blank.
   */
  public String getIFDescription(int ch) {
    String st = "Opt-";
    st = st + "S" + Integer.toString(slotNum);
    if (portName[ch / 32].getText().length() > 0) {
      st = st + "-" + portName[ch / 32].getText();
    }
    else {
      st = st + "-P" + Integer.toString(ch / 32 + 1);
    }
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
      st = st + "-" + str;
    } else {
      st = st + "-TS" + Integer.toString(ch % 32);
    }
    return st;
  }

  /**
   * Inverse of the channel numbering: row ch%32 in description column (ch/32)*2+1.
   */
  public void changeSelection(int row) {
    table.changeSelection(row % 32, (row / 32) * 2 + 1, false, false);
  }

  /**
   * Clears the streams currently in selectedStream rather than prevSelectedStream, skipping
   * timeslot 0 on framed ports.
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

  /**
   * Converts a row offset within the current selection to a board channel. For example, with
   * selectedCol 5 and selectedMinRow 4, offset 0 gives 4 + 2*32 = 68.
   */
  public int getIfBoardChannel(int i) {
    return (i + selectedMinRow) + (selectedCol / 2) * 32;
  }

  public void displayStrmsInCrossTable() {
    // Ports 0 and 2 display on cross-table side 0, and ports 1 and 3 on side 1.
    Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
  }

  /**
   * Runs only while the table has focus; the local selectedPort hides the field. Row 0 of a framed
   * port has no mapping, so its connection is not shown.
   */
  public void showConnection() {
    if (table.isFocusOwner()) {
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      int selectedPort = selectedCol / 2;
      selectedStrm = selectStreams[selectedPort].getSelectedIndex();
      Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
      if ((!frameOnCfg[selectedPort] || (selectedMinRow > 0)) && portOn[selectedPort].isSelected()) {
        Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
      }
    }
  }

  /**
   * Serialises the panel into Mux.cfgMem. Each port uses an 8-byte record from cfgBase+32: +32
   * stream, +33 constant 1, +34 CAS, +35 Port On, +37 inverted NFAS pattern, +38 1 when NFAS is
   * unchecked. Byte 0xf3f packs the board flags, with 0x20 set when the optic port is off.
   */
  public void applyFunction(int fromSlot) {
    Mux.cfgMem[cfgBase] = (byte) boardId;
    Mux.cfgMem[0xf42] = (byte) 4;
    Mux.cfgMem[0xf3f] = (byte) ((optPortOn.isSelected()?0:0x20) | (lanPortOn.isSelected() ? 0x10 : 0) | (fullDup.isSelected() ? 1 : 0) | (compressEn.isSelected() ? 2 : 0) | (filterDis.isSelected() ? 4 : 0)|(optLoop.isSelected() ? 128 : 0));
    for (int i = 0; i < 4; i++) {
      Mux.cfgMem[cfgBase + 32 + i * 8] = (byte) selectedStream[i];
      Mux.cfgMem[cfgBase + 33 + i * 8] = (byte) 1;
      Mux.cfgMem[cfgBase + 34 + i * 8] = (casOn[i].isSelected()) ? (byte) 1 : (byte) 0;
      Mux.cfgMem[cfgBase + 35 + i * 8] = (portOn[i].isSelected()) ? (byte) 1 : (byte) 0;
      int nfasValue = 0;
      // Digits are shifted in most significant first. "10110" gives 22, and 22 XOR 0x1F stores 9.
      String st = nfas[i].getValue().toString();
      for (int j = 0; j < st.length(); j++) {
        String digit = st.substring(j, j + 1);
        int bit = Integer.parseInt(digit);
        nfasValue <<= 1;
        nfasValue |= bit;
      }
      Mux.cfgMem[cfgBase + 37 + i * 8] = (byte) (nfasValue ^ 0x1F);
      Mux.cfgMem[cfgBase + 38 + i * 8] = (nfasCheck[i].isSelected()) ? (byte) 0 : (byte) 1;
      Mux.cfgMem[i + 0xf58] = (byte) (nfasValue ^ 0x1F);
      // Bit i of a 16-bit mask split over 0xf70 and 0xf71. For i=2 with NFAS checked, 0xfffb
      // clears bit 2 of 0xf70 and leaves 0xf71 unchanged; unchecked, bit 2 of 0xf70 is set.
      int bitMask = 1 << i;
      if (nfasCheck[i].isSelected()) {
        bitMask = bitMask ^ 0xffff;
        Mux.cfgMem[0xf70] &= (byte) bitMask;
        Mux.cfgMem[0xf71] &= (byte) (bitMask >> 8);
      }
      else {
        Mux.cfgMem[0xf70] |= (byte) bitMask;
        Mux.cfgMem[0xf71] |= (byte) (bitMask >> 8);
      }
    }
  }

  /**
   * Reverses applyFunction: restores the checkboxes, NFAS fields, streams and board flags from
   * cfgMem, and relabels the cross-table combos with the port names.
   */
  public void reloadFunction() {
    for (int i = 0; i < 4; i++) {
      frameOnCfg[i] = true;
      casOnCfg[i] = Mux.cfgMem[cfgBase + 34 + i * 8] != 0;
      casOn[i].setSelected(casOnCfg[i]);
      lineCodeCfg[i] = Mux.cfgMem[cfgBase + 36 + i * 8];
      portOnCfg[i] = Mux.cfgMem[cfgBase + 35 + i * 8] != 0;
      portOn[i].setSelected(portOnCfg[i]);

      // Undoes the XOR, then left-pads to five digits. A stored 0x1C gives 3, "11", then "00011".
      String st = Integer.toBinaryString(Mux.cfgMem[cfgBase + 37 + i * 8]^0x1F);
      if (st.length() < 5) {
        String padding = "00000";
        padding = padding.substring(st.length());
        st = padding.concat(st);
      }
      nfas[i].setValue(st);
      nfasCheck[i].setSelected(Mux.cfgMem[cfgBase + 38 + i * 8]==0);

      selectedStream[i] = Mux.B2I(Mux.cfgMem[cfgBase + 32 + i * 8]);
      prevSelectedStream[i] = selectedStream[i];
      int k = selectedStream[i] & 0x7f;
      // Only the low 7 bits pick the combo entry; selectedStream keeps the full stored value, so
      // connectIF will not replace it when it is 128 or more.
      selectStreams[i].setSelectedIndex(k);
      selectStreams[i].setEnabled(false);
      st = "Stream " + (k + 1) + " " + portName[i].getText();
      Mux.crossTable.jComboBox[0].removeItemAt(k);
      Mux.crossTable.jComboBox[0].insertItemAt(st, k);
      Mux.crossTable.jComboBox[1].removeItemAt(k);
      Mux.crossTable.jComboBox[1].insertItemAt(st, k);
      // The "`CAS" marker is restored only when CAS is on; the cell is not blanked otherwise.
      if (casOnCfg[i]) {
        table.setValueAt("`CAS", 16, colDescription + i * 2);
      }
    }
    // Decodes the same 0xf3f bits that applyFunction writes; optic on is the inverse of bit 0x20.
    optPortOn.setSelected((Mux.cfgMem[0xf3f] & 0x20)==0);
    optLoop.setSelected((Mux.cfgMem[0xf3f] & 0x80)!=0);
    lanPortOn.setSelected((Mux.cfgMem[0xf3f] & 0x10) == 0x10);
    fullDup.setSelected((Mux.cfgMem[0xf3f] & 1) == 1);
    compressEn.setSelected((Mux.cfgMem[0xf3f] & 2) == 2);
    filterDis.setSelected((Mux.cfgMem[0xf3f] & 4) == 4);

    
  }

  /**
   * 32 rows by 8 columns, a channel-number and description pair per port. The constructor restores
   * saved descriptions below index 128 into row j%32, column (j/32)*2+1, so index 70 lands in row
   * 6, column 5 (port 3).
   */
  static class Com4xe1Model extends InterfaceTableModel {
    Com4xE1oOpt parent;
    private final Com4xE1oOpt owner;

    Com4xe1Model(Com4xE1oOpt opt, Com4xE1oOpt _parent) {
      owner = opt;
      parent = _parent;
      columnNames = new String[]{"Ch", "Description", "Ch", "Description",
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
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if (j < 128) {
            data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
          }
        }
      }

    }

    /**
     * Tooltips are returned for columns whose parity equals colDescription.
     */
    public boolean isReturnToolTip(int col) {
      return col % 2 == parent.colDescription;
    }

    /**
     * Only description columns are editable; the channel numbers are fixed.
     */
    public boolean isCellEditable(int row, int col) {
      if (col % 2 == 0) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * The six status columns use AlarmRender, and the seventh, wider column holds the row labels.
   */
  public void alarmInit() {
    alarmTable.setModel(new Alarm4xe1Model(this, this));
    for (int i = 0; i < 6; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(6).setPreferredWidth(180);
    alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
  }

  /**
   * Optic and LAN status come from alarmMem at 1033, and each E1 port from 1024+i*16. Two-byte
   * counters are low byte plus 256 times high byte, so bytes 0x10,0x02 read 528. Rows 0..10 are
   * blanked first; rows 11 and 12 are overwritten on every call.
   */
  public void processAlarms() {
    int base = 0;
    if (!alarmNorthButtonPane.isVisible()) {
      alarmNorthButtonPane.setVisible(true);
    }
    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 11; j++) {
        alarmTable.setValueAt("", j, i);
      }
    }
    base = 1033;
    if (optPortOn.isSelected()) {
      // A loss of signal hides every other optic status: bit 0 with 0x20 shows "Loop!". Otherwise
      // bit 1 marks no frame, and only without it are the remote alarm and the CRC counters shown.
      if ((Mux.alarmMem[base] & 0x01) != 0) {
        if ((Mux.alarmMem[base] & 0x20) == 0) {
          alarmTable.setValueAt("!", 0, 4);
        }
        else {
          alarmTable.setValueAt("Loop!", 0, 4);
        }
      } else if ((Mux.alarmMem[base] & 0x02) != 0) {
        alarmTable.setValueAt("!", 2, 4);
      } else {
        if ((Mux.alarmMem[base] & 0x04) != 0) {
          alarmTable.setValueAt("?", 3, 4);
        }
        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 1]) +
                                         256 * Mux.B2I(Mux.alarmMem[base + 2])),
                             7, 4);
        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 3]) +
                                         256 * Mux.B2I(Mux.alarmMem[base + 4])),
                             8, 4);
      }
    }
    else {
      alarmTable.setValueAt("Off", 0, 4);
    }

    // These two counters fill the SES rows of the optic column whether or not the optic port is
    // on.
    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 19])), 11, 4);
    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 20])), 12, 4);

    // Bit 3 marks no LAN link. The remote no-link mark is shown only while the optic no-frame bit
    // 1 is clear.
    if (lanPortOn.isSelected()) {
      if ((Mux.alarmMem[base] & 0x08) != 0) {
        alarmTable.setValueAt("!", 9, 5);
      }
      if (((Mux.alarmMem[base] & 0x10) != 0) & ((Mux.alarmMem[base] & 0x02) == 0)) {
        alarmTable.setValueAt("?", 10, 5);
      }
    } else {
      alarmTable.setValueAt("Off", 0, 5);
    }

    // LAN SES counters are also read from the optic block, at offsets 17 and 18.
    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 17])), 11, 5);
    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 18])), 12, 5);

    // For each port, a lost signal hides everything below it. AIS is independent, and no frame
    // hides slips, CRC, RAI and the CAS rows. The CRC rows appear only with bit 7, and bit 6
    // replaces the count with "No MFAS".
    for (int i = 0; i < 4; i++) {
      base = 1024 + i * 16;
      if (portOn[i].isSelected()) {
        if ((Mux.alarmMem[base] & 0x01) != 0) {
          alarmTable.setValueAt("!", 0, i);
        } else {
          if ((Mux.alarmMem[base] & 0x02) != 0) {
            alarmTable.setValueAt("?", 1, i);
          }
          if ((Mux.alarmMem[base] & 0x04) != 0) {
            alarmTable.setValueAt("!", 2, i);
          } else {
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 1])), 6, i);
            if ((Mux.alarmMem[base] & 0x80) != 0) {
              if ((Mux.alarmMem[base] & 0x40) != 0) {
                alarmTable.setValueAt("No MFAS", 7, i);
              } else {
                alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 3]) +
                                                 256 * Mux.B2I(Mux.alarmMem[base + 4])),
                                     7, i);
                alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 5]) +
                                                 256 * Mux.B2I(Mux.alarmMem[base + 6])),
                                     8, i);
              }
            }
            if ((Mux.alarmMem[base] & 0x08) != 0) {
              alarmTable.setValueAt("?", 3, i);
            }
            // Multiframe alarms matter only with CAS; the remote multiframe mark is suppressed
            // while bit 3 (RAI) is set.
            if (casOn[i].isSelected()) {
              if ((Mux.alarmMem[base] & 0x10) != 0) {
                alarmTable.setValueAt("!", 4, i);
              } else if (((Mux.alarmMem[base] & 0x20) != 0) & ((Mux.alarmMem[base] & 0x08) == 0)) {
                alarmTable.setValueAt("?", 5, i);
              }
            }
          }
        }
      }
      else {
        alarmTable.setValueAt("Off", 0, i);
      }
      // Per-port SES counters are written even when the port is off.
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 14])), 11, i);
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base + 15])), 12, i);
    }
  }

  /**
   * 13 rows by 7 columns. The row order matches the row indices that processAlarms writes, and
   * column 6 holds the fixed labels.
   */
  static class Alarm4xe1Model extends InterfaceTableModel {
    Com4xE1oOpt parent;
    private final Com4xE1oOpt owner;

    Alarm4xe1Model(Com4xE1oOpt opt, Com4xE1oOpt _parent) {
      owner = opt;
      parent = _parent;
      data = new Object[13][7];
      columnNames = new String[]{"E1-P1", "E1-P2", "E1-P3", "E1-P4", "Opt-P5", "LAN-P6",
                    "Description"};
      for (int i = 0; i < 13; i++) {
        for (int j = 0; j < 6; j++) {
          data[i][j] = "";
        }
      }
      data[0][6] = "No Signal";
      data[1][6] = "AIS";
      data[2][6] = "No Frame";
      data[3][6] = "Remote Alarm Indication";
      data[4][6] = "No MultiFrame";
      data[5][6] = "Remote MultiFrame Alarm Indication";
      data[6][6] = "Slips";
      data[7][6] = "CRC Errors";
      data[8][6] = "Far CRC Errors";
      data[9][6] = "No Link";
      data[10][6] = "No Link Remote";
      data[11][6] = "Local SES";
      data[12][6] = "Remote SES";
    }
  }

  /**
   * The fill popup is offered only over description columns.
   */
  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      if (selectedCol % 2 == 1) {
        popupFill.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * Copies the top selected description down through selectedMaxRow in the same column.
   */
  public void fillSelected() {
    if (selectedCol % 2 == 1) {
      Object value = table.getValueAt(selectedMinRow, selectedCol);
      for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
        table.setValueAt(value, i, selectedCol);
      }
    }
  }

  public short[] getParam() {
    return new short[]{8, 128, 0};
  }

  /**
   * Registers this board type for the slot, then saves each non-blank trimmed description as
   * port*32+row, and each port name as 128+port. This is the same numbering the constructor and
   * the table model read back.
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum - 1] = boardId;
    for (int i = 0; i < 32; i++) {
      String st = table.getValueAt(i, 1).toString().trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i, st);
      }
      st = table.getValueAt(i, 3).toString().trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 32, st);
      }
      st = table.getValueAt(i, 5).toString().trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 64, st);
      }
      st = table.getValueAt(i, 7).toString().trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 96, st);
      }
    }

    for (int i = 0; i < 4; i++) {
      String st = portName[i].getText().trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, i + 128, st);
      }
    }
  }

  public int getBoardId() {
    return boardId;
  }

  /**
   * Builds codes of 256*(slotNum*16+port)+port. For example, slotNum 3 port 2 gives 256*50+2 =
   * 12802; the optic entry uses port 5 and low byte 72.
   */
  public IntStringClass[] getSync() {
    IntStringClass[] sb = new IntStringClass[5];
    for (int i = 0; i < 4; i++) {
      int prt = 256 * (slotNum * 16 + (i + 1)) + (i + 1);
      sb[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
    }
    int prt=256*(slotNum*16+5)+72;
    sb[4] = new IntStringClass(prt,"Slot 15 P5 (optic)");
    return sb;
  }

  /**
   * Codes are (slotNum-1)*16 plus 0..4, so slotNum 3 yields 32 to 36, with 36 for the optic port.
   */
  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[5];
    for (int i = 0; i < 4; i++) {
      int prt = (slotNum - 1) * 16 + i;
      sb[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
    }
    int prt=(slotNum-1)*16+4;
    sb[4] = new IntStringClass(prt,"Slot 15 P"+Integer.toString(5)+"(Opt)");
    return sb;
  }

  /**
   * Sets the cas flag for streams of CAS-enabled ports; flags of other streams are left as they
   * are.
   */
  public void setCasInCross(){
    for (int i = 0; i < 4; i++) {
      if (casOn[i].isSelected())
        Mux.crossTable.cas[selectedStream[i] & 0x7f]=true;
    }
  }

  /**
   * Only blank or backquote-marked auto cells are replaced, so user-typed descriptions survive.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
      table.setValueAt(des, ch % 32, (ch / 32) * 2 + 1);
    }

  }
  /**
   * Pushes a description for every timeslot of each port, passing the port index rather than the
   * stream, and skipping timeslot 0 on framed ports.
   */
  public void trackDescriptions(){
    for (int i = 0; i < 4; i++) {
      for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
        Mux.crossTable.putIFdescription(i, j);
      }
    }    
  }
  /**
   * Four choices, stream numbers 1..4, each labelled with the slot and port.
   */
  public StreamChoice[] getNFASstreams(){
    StreamChoice[] sb = new StreamChoice[4];
    for (int i = 0; i < 4; i++) {
      int strm = i+1;
      sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum)+" P"+
                               Integer.toString(i + 1));
    }
    return sb;
  }
  /**
   * Returns the 1-based port, the timeslot, the port name and the user description, which is empty
   * for blank or "`" auto text; ch 100 gives "4" and "4".
   */
  public String[] getIFParams(int ch){
    String[] param=new String[4];
    param[0]=Integer.toString(ch / 32 + 1);
    param[1]=Integer.toString(ch % 32);
    param[2]=portName[ch / 32].getText();
    param[3]="";
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
      param[3]=str;
    }
    return param;
  }
}
