/*
 * Builds the configuration panel for a single-port board in a multiplexer rack, extending
 * Digital4MBoard. The panel holds one column of port checkboxes and a 31-row table that maps each
 * channel to a stream and timeslot. applyFunction packs the checkboxes, the chosen stream pair and
 * the table mappings into the shared Mux.cfgMem block at cfgBase. reloadFunction unpacks that
 * block into the widgets and then calls connectIF, which copies the table into Mux.crossTable.
 * Channel descriptions and the port name (index 128) are kept in Mux.descriptions, and alarms are
 * read from a 64-byte block per slot in Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.BoardRender;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class Lan extends Digital4MBoard {


  static String portText = null;
  int selectedPort = 0;
  /**
   * One-element snapshots of the port checkboxes. They are refreshed by connectIF from the widgets
   * and by reloadFunction from cfgMem.
   */
  boolean[] portOnCfg = {true, };
  boolean[] fullDupCfg = {true, };
  boolean[] compressEnCfg = {true, };
  boolean[] filterDisCfg = {true, };
  JPanel lanBankPane;
  JPanel[] lanBankPanes = new JPanel[1];
  JTextField[] portName = new JTextField[1];
  JCheckBox[] portOn = new JCheckBox[1];
  JCheckBox[] fullDup = new JCheckBox[1];
  JCheckBox[] compressEn = new JCheckBox[1];
  JCheckBox[] filterDis = new JCheckBox[1];


  public Lan() {
    boardName = "10Base-T";
    boardId = 0x8f;
    // When only names are being collected, the instance stops here with just boardName and boardId
    // set, and no widgets are built.
    if (getNames) return;

    lanBankPane = new JPanel();
    streamsToAttachBoard();
    lanBankPane.setLayout(new BoxLayout(lanBankPane, BoxLayout.LINE_AXIS));
    lanBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    selectedStrm = 0;
    selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter(this));

    // Runs once, since the board has a single port. Index 0 of every per-port array is filled
    // here.
    for (int i = 0; i < 1; i++) {
      lanBankPanes[i] = new JPanel();
      lanBankPanes[i].setLayout(new BoxLayout(lanBankPanes[i], BoxLayout.Y_AXIS));
      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
          // Leaving the port-name field flags AnyBoard.needTrack, as table edits do, so
          // descriptions get re-tracked.
          AnyBoard.needTrack = true;
        }
      });
      lanBankPanes[i].add(portName[i]);
      lanBankPanes[i].add(Box.createVerticalStrut(0));
      portOn[i] = new JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));
      lanBankPanes[i].add(portOn[i]);
      lanBankPanes[i].add(Box.createVerticalStrut(0));
      fullDup[i] = new JCheckBox("Full Duplex");
      lanBankPanes[i].add(fullDup[i]);
      lanBankPanes[i].add(Box.createVerticalStrut(0));
      compressEn[i] = new JCheckBox("Compress Enable");
      lanBankPanes[i].add(compressEn[i]);
      lanBankPanes[i].add(Box.createVerticalStrut(0));
      filterDis[i] = new JCheckBox("Filter Disable");
      lanBankPanes[i].add(filterDis[i]);
      lanBankPanes[i].add(Box.createVerticalStrut(0));
      lanBankPane.add(lanBankPanes[i], BorderLayout.CENTER);
      lanBankPane.add(new JSeparator(SwingConstants.VERTICAL));

    }

    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(selectStreams, BorderLayout.NORTH);
    northButtonPane.add(lanBankPane, BorderLayout.CENTER);

    // LanModel reads parent.slotNum and boardId while it is built, so both must already be valid
    // at this point.
    table.setModel(new LanModel(this));
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);
    for (int i = 0; i < 1; i++) {
      table.getColumnModel().getColumn(i).setPreferredWidth(25);
      table.getColumnModel().getColumn(i + 1).setPreferredWidth(150);
      table.getColumnModel().getColumn(i + 2).setPreferredWidth(30);
      table.getColumnModel().getColumn(i + 3).setPreferredWidth(25);
    }
    table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
    table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
    setMouseListener();
    setSelection();
    // Only UPDATE events mark the board for tracking. A change in the Strm column rescans all 31
    // rows, using an Integer's hashCode as its value. If any row has a nonzero stream, the
    // stream-pair selector is disabled, so the pair cannot change while channels are connected.
    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
          AnyBoard.needTrack = true;
          int j = e.getColumn();
          if (j == colStrm) {
            boolean f = false;
            for (int k = 0; k < 31; k++) {
              f |= table.getValueAt(k, colStrm).hashCode() != 0;
            }
            selectStreams.setEnabled(!f);
          }
        }
      }
    });
    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);
    // Restores the saved port name, but only if the stored board id for this slot matches this
    // board type.
    if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
      for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum - 1, i);
        if ((j > 127) & (j < 132))
          portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
      }
    }
    setComponentsListener(getComponents());
  }

  public void streamsToAttachBoard() {
    // Each index labels one stream pair. For example, i = 2 gives "Streams 5-6".
    for (int i = minDoubleStream; i <= maxDoubleStream; i++) {
      selectStreams.addItem("Streams " + ((i * 2) + 1) + "-" + (i * 2 + 2));
    }
  }

  /**
   * The argument is not used. For each row with a nonzero stream, it records this slot and the row
   * number at crossTable[strm-1][ts]. For example, row 4 with Strm 5 and TS 7 sets slots[4][7] =
   * slotNum and chans[4][7] = 4.
   */
  public void connectIF(int i) {
    int j, strm, ts;
    portOnCfg[0] = portOn[0].isSelected();
    filterDisCfg[0] = filterDis[0].isSelected();
    compressEnCfg[0] = compressEn[0].isSelected();
    fullDupCfg[0] = fullDup[0].isSelected();
    for (j = 0; j < 31; j++) {
      strm = table.getValueAt(j, colStrm).hashCode();
      ts = table.getValueAt(j, colTS).hashCode();
      if (strm == 0) continue;
      Mux.crossTable.slots[strm - 1][ts] = slotNum;
      Mux.crossTable.chans[strm - 1][ts] = j;
    }
  }

  public String toString() {
    return boardName;
  }

  public String getFrameName() {
    // A zero byte at offset 2081 of this slot's 128-byte block means no version number is shown in
    // the frame name.
    String st = Mux.cfgMem[2081+ (slotNum-1)*128] == 0 ? "10Base-T in" : "10Base-T (ver. " + Integer.toString(Mux.cfgMem[2081+ (slotNum-1)*128]) + ") in ";
    return st;
  }
  
  public String getBoardName() {
    return boardName;
  }

  public ImageIcon getIcon() {
    return new ImageIcon("resources/LAN.jpg");
  }

  /**
   * A description that starts with a backtick counts as generated and is replaced by the timeslot
   * label. For example, slot 3, port name "A", an empty description and ch 4 give "LAN-S3-A-TS5".
   */
  public String getIFDescription(int ch) {
    String st = "LAN-S" + Integer.toString(slotNum);
    if (portName[0].getText().length() > 0)
      st += "-" + portName[0].getText();
    String str = table.getValueAt(ch, colDescription).toString();
    if ((str.length() > 0) && !str.substring(0, 1).equalsIgnoreCase("`"))
      st += "-" + str;
    else
      st = st.concat("-TS" + Integer.toString(ch + 1));
    return st;
  }

  public void setFromCross(int ch, int stm, int ts) {
    table.setValueAt(new Integer(stm), ch, colStrm);
    table.setValueAt(new Integer(ts), ch, colTS);
  }

  public void changeSelection(int row) {
    table.changeSelection(row, colChan, false, false);
  }

  /**
   * stm becomes the zero-based stream index. Rows whose stream column holds 0 give -1 and are
   * skipped. Cleared rows have both their crossTable entries and their table cells zeroed, and
   * descriptions are refreshed once at the end.
   */
  public void clearConnections() {
    int i, stm, ts;
    for (i = 0; i < 31; i++) {
      stm = table.getValueAt(i, colStrm).hashCode() - 1;
      ts = table.getValueAt(i, colTS).hashCode();
      if (stm > 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(new Integer(0), i, colStrm);
        table.setValueAt(new Integer(0), i, colTS);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * Returns -1 unless the selection is in the channel column. Otherwise it returns the number of
   * selected rows minus one.
   */
  public int getSelectedRange() {
    if (selectedCol != colChan) return -1;
    return selectedMaxRow - selectedMinRow;
  }

  public int getIfBoardChannel(int i) {
    return i + selectedMinRow;
  }

  public void showConnection() {
    if (table.isFocusOwner()) {
      Mux.rack.slotWhereMadeSelection = slotNum;
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      if (selectedCol == colChan) {
        int stm = table.getValueAt(selectedMinRow, colStrm).hashCode();
        if (stm == 0) return;
        int ts = table.getValueAt(selectedMinRow, colTS).hashCode();
        // Odd streams map to cross table 0 and even streams to table 1. For example, stm 5 gives
        // tabl 0 and displays stream index 4.
        int tabl = 1 ^ (stm % 2);
        Mux.crossTable.displayStream(tabl, stm - 1);
        Mux.crossTable.showConnectionFromIF(tabl, ts);
      }
    }
  }

  /**
   * Writes the layout that reloadFunction reads back. Offset 48 holds the stream-pair index, 54
   * holds flag bits (filter 0x80, compress 0x40, full duplex 0x20), 56 is 0 when the port is on
   * and 1 when it is off, and 64 to 127 hold channel+1 for each timeslot.
   */
  public void applyFunction(int fromSlot) {
    int ch, s, t;
    int strm = 0, ts;
    clearMuxCfg(fromSlot);
    Mux.cfgMem[cfgBase] = (byte) boardId;
    Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
    Mux.cfgMem[cfgBase + 34] = 0x1f;
    Mux.cfgMem[cfgBase + 48] = (byte) selectStreams.getSelectedIndex();
    Mux.cfgMem[cfgBase + 60] = 0x08;
    Mux.cfgMem[cfgBase + 54] =
            (byte) ((filterDis[0].isSelected() ? 0x80 : 0)
                | (compressEn[0].isSelected() ? 0x40 : 0)
                | (fullDup[0].isSelected() ? 0x20 : 0));
    Mux.cfgMem[cfgBase + 56] = portOn[0].isSelected() ? (byte) 0 : (byte) 1;
    ch = 0;
    int n = 0; // connected channels
    for (; ch < 31; ch++) {
      s = table.getValueAt(ch, colStrm).hashCode();
      t = table.getValueAt(ch, colTS).hashCode();
      // Rows with TS 0 are skipped even when a stream is set.
      if (t == 0) continue;
      // An even stream selects the upper 32-entry half. For example, s = 6 and t = 3 give strm 32
      // and ts 35, so cfgMem[cfgBase+99] = ch+1.
      strm = ((s ^ 1) & 1) * 32;
      ts = (t % 32) + strm;
      Mux.cfgMem[cfgBase + 64 + ts] = (byte) (ch + 1);
      n++;
    }
    // strm keeps the half chosen by the last connected row, or 0 if there is none. It is added to
    // the count of connected channels.
    Mux.cfgMem[cfgBase + 53] = (byte) (n + strm);
  }

  public void reloadFunction() {
    int ch;
    int crossstrm, ts;
    crossstrm = Mux.B2I(Mux.cfgMem[cfgBase + 48]);
    selectedStrm = crossstrm;
    selectStreams.setSelectedIndex(crossstrm);
    portOnCfg[0] = (Mux.cfgMem[cfgBase + 56] & 1) == 0;
    portOn[0].setSelected(portOnCfg[0]);
    filterDisCfg[0] = (Mux.cfgMem[cfgBase + 54] & 0x80) != 0;
    filterDis[0].setSelected(filterDisCfg[0]);
    compressEnCfg[0] = (Mux.cfgMem[cfgBase + 54] & 0x40) != 0;
    compressEn[0].setSelected(compressEnCfg[0]);
    fullDupCfg[0] = (Mux.cfgMem[cfgBase + 54] & 0x20) != 0;
    fullDup[0].setSelected(fullDupCfg[0]);
    // Reverses applyFunction. ts>>5 picks the half, and the stream is that half plus crossstrm*2 +
    // 5. For example, crossstrm 0 and ts 35 give stream 6 and TS 3 on row (byte & 0x1f) - 1.
    // connectIF then rebuilds crossTable from the restored table.
    for (ts = 0; ts < 64; ts++) {
      if (Mux.cfgMem[cfgBase + 64 + ts] == 0) continue;
      ch = Mux.cfgMem[cfgBase + 64 + ts] & 0x1f;
      table.setValueAt(new Integer((ts >> 5) + crossstrm * 2 + 5), ch - 1, colStrm);
      table.setValueAt(new Integer(ts & 0x1f), ch - 1, colTS);
    }
    connectIF(0);
  }

  public void alarmInit() {
    // The alarm model must be installed before super.alarmInit runs.
    alarmTable.setModel(new Alarm2xe1Model(this));
    for (int i = 0; i < 1; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(15);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(1).setPreferredWidth(185);

    super.alarmInit();
  }

  public void processAlarms() {
    int j, b0;
    super.processAlarms();
    // Both status cells are cleared first, so a warning that has gone away stops showing.
    for (j = 0; j < 2; j++)
      alarmTable.setValueAt("", j, 0);
    // Each slot owns 64 bytes of alarmMem. Byte 0 drives the link warning, and byte 14 is shown in
    // the second row.
    b0 = (slotNum - 1) * 64;
    // The link warning is shown only while the port is on. A port that is off shows "Off" instead.
    if (portOn[0].isSelected()) {
      if (Mux.alarmMem[b0] != 0)
        alarmTable.setValueAt("!", 0, 0);
    }
    else {
      alarmTable.setValueAt("Off", 0, 0);

    }
    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b0 + 14])), 1, 0);
  }

  public void addDescriptions() {
    int i;
    // Storing the board id lets the constructor and LanModel restore these descriptions only for a
    // board of the same type. Channel descriptions use their row index, and the port name uses
    // index 128.
    Mux.descriptions.boardId[slotNum - 1] = boardId;
    for (i = 0; i < 31; i++) {
      String st = table.getValueAt(i, colDescription).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i, st);
    }
    for (i = 0; i < 1; i++) {
      String st = portName[i].getText().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 128, st);
    }
  }

  public void clearSelected() {
    int i, stm, ts;
    // Same clearing as clearConnections, limited to the selected rows.
    for (i = selectedMinRow; i <= selectedMaxRow; i++) {
      stm = table.getValueAt(i, colStrm).hashCode() - 1;
      ts = table.getValueAt(i, colTS).hashCode();
      if (stm > 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(new Integer(0), i, colStrm);
        table.setValueAt(new Integer(0), i, colTS);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      // Channel-column selections get the connect menu. Columns where selectedCol % 4 equals
      // colDescription get the fill menu.
      if (selectedCol == colChan)
        popupConnect.show(e.getComponent(), e.getX(), e.getY());
      else if (selectedCol % 4 == colDescription)
        popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /**
   * Copies the value of the first selected row down through the selection. The channel column is
   * excluded.
   */
  public void fillSelected() {
    if (selectedCol != colChan) {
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
    return null;
  }

  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[1];
    // Alarm ids are spaced 16 per slot. For example, slot 2 gives id 16 with the label "Slot 2
    // P1".
    int prt = (slotNum - 1) * 16;
    sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P1");

    return sb;
  }

  public void setCasInCross() {
  }

  /**
   * Overwrites only empty or backtick-prefixed (generated) descriptions, so text typed by the user
   * is kept.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch, colDescription).toString();
    if ((str.length() == 0) || str.substring(0, 1).equalsIgnoreCase("`"))
      table.setValueAt(des, ch, colDescription);
  }

  public void trackDescriptions() {
    int j;
    int strm, ts;
    // Puts this board's description into the cross table for each connected row. Rows with stream
    // 0 are skipped.
    for (j = 0; j < 31; j++) {
      strm = table.getValueAt(j, colStrm).hashCode();
      ts = table.getValueAt(j, colTS).hashCode();
      if (strm == 0) continue;
      Mux.crossTable.putIFdescription(strm - 1, ts);
    }
  }

  /**
   * Returns port "1", the 1-based channel, the port name and the user description. The description
   * is left empty when it is generated or blank.
   */
  public String[] getIFParams(int ch) {
    String[] param = new String[4];
    param[0] = "1";
    param[1] = Integer.toString(ch + 1);
    param[2] = portName[0].getText();
    param[3] = "";
    String str = table.getValueAt(ch, colDescription).toString();
    if ((str.length() > 0) && !str.substring(0, 1).equalsIgnoreCase("`"))
      param[3] = str;
    return param;
  }

  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    Lan adaptee;

    El4xe1_selectStreams_actionAdapter(Lan adaptee) {
      this.adaptee = adaptee;
    }

    /**
     * Remembers the chosen stream pair and redraws the cross table for it.
     */
    public void actionPerformed(ActionEvent e) {
      adaptee.selectedStrm = selectStreams.getSelectedIndex();
      adaptee.displayStrmsInCrossTable();
    }
  }

  class PortOn_actionAdapter implements ActionListener {
    private int i;

    PortOn_actionAdapter(int _i) {
      i = _i;
    }


    public void actionPerformed(ActionEvent e) {

    }
  }

  static class LanModel extends InterfaceTableModel {
    Lan parent;

    LanModel(Lan _parent) {
      parent = _parent;
      columnNames = new String[] {"Ch", "Description", "Strm", "TS"};
      // 31 channel rows with columns Ch, Description, Strm and TS. The stream and timeslot start
      // at 0, meaning not connected.
      data = new Object[31][4];
      for (int i = 0; i < 31; i++) {
        data[i][0] = new Integer(i + 1);
        data[i][1] = "";
        data[i][2] = new Integer(0);
        data[i][3] = new Integer(0);
      }
      // Saved descriptions are placed into the table only when the stored board id matches. For
      // example, index 4 goes to row 4, column 1.
      if (Mux.descriptions.boardId[parent.slotNum - 1] == parent.boardId) {
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if (j < 64)
            data[j % 31][(j / 31) * 4 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
        }
      }
    }

    public boolean isReturnToolTip(int col) {
      return col == parent.colDescription;
    }

    /**
     * Only the Description column can be edited. Strm and TS change only through setFromCross,
     * reloadFunction and the clearing methods.
     */
    public boolean isCellEditable(int row, int col) {
      if (col != 1)
        return false;
      return true;
    }

  }

  static class Alarm2xe1Model extends InterfaceTableModel {
    Alarm2xe1Model(Lan lan) {
      // Two alarm rows. Column 0 holds the status that processAlarms writes, and column 1 holds
      // the fixed label.
      data = new Object[2][2];
      columnNames = new String[] {"P1", "Description"};
      for (int i = 0; i < 2; i++) {
        data[i][0] = "";
        data[i][1] = "";
      }
      data[0][1] = "No Link";
      data[1][1] = "Local SES";

    }
  }

}
