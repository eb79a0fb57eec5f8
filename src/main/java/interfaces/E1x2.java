/*
 * Configures and monitors a two-port E1 board in a rack slot. A Swing panel holds the per-port
 * settings (name, port on, HDB3/AMI line code, remote control, CAS, NFAS bits) above a 31-row
 * table with four columns per port, which maps each timeslot channel to a cross-connect stream and
 * timeslot. Channels are numbered 0 to 61: ch/31 is the port and ch%31 is the table row, and every
 * method uses that layout. applyFunction packs the panel and table into the slot's block of
 * Mux.cfgMem, and reloadFunction unpacks that block back into them. connectIF, processCas and
 * processRmtCtrl keep the shared Mux.crossTable in step, and processAlarms fills a separate alarm
 * table from Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.Board4M;
import common.BoardRender;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.Rack;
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

public class E1x2 extends Digital4MBoard implements NFASconnect {
  static String portText = null;
  int selectedPort = 0;

  /**
   * Per-port settings with index 0 for port 1 and index 1 for port 2. connectIF copies the
   * checkboxes into these arrays, and reloadFunction decodes config bytes into them before it
   * pushes them back to the checkboxes.
   */
  boolean[] rmtCtrlOnCfg = {false, false}, casOnCfg = {true, true},
      portOnCfg = {true, true};
  int[] lineCodeCfg = {0, 0};

  JPanel e1BankPane = new JPanel();
  JPanel[] e1BankPanes = new JPanel[2];
  JPanel[] farmecasPane = new JPanel[2];
  JPanel[] nfasPane = new JPanel[2];
  JTextField[] portName = new JTextField[2];
  JCheckBox[] portOn = new JCheckBox[2];
  JComboBox[] hdb3AMI = new JComboBox[2];
  JCheckBox[] rmtCtrlOn = new JCheckBox[2];
  JCheckBox[] casOn = new JCheckBox[2];
  JFormattedTextField[] nfas = new JFormattedTextField[2];
  JCheckBox[] nfasCheck = new JCheckBox[2];
  /**
   * Per-port Swing widgets; each listener is given the port index it serves.
   */
  int[] prevSelectedStream = new int[2];

  public E1x2() {
    boardName = "2xE1";
    boardId = 0x92;
    // When only the board name and id are wanted, construction stops here and builds no widgets.
    if (getNames) return;
    int i;

    MaskFormatter nfasFormat = null;
    try {
      // The mask accepts exactly five digits, and setValidCharacters narrows them to 0 and 1, so
      // each NFAS field always holds a five-bit binary string.
      nfasFormat = new MaskFormatter("#####");
    }
    catch (ParseException ex) {}
    nfasFormat.setValidCharacters("01");

    streamsToAttachBoard();

    e1BankPane.setLayout(new BoxLayout(e1BankPane, BoxLayout.LINE_AXIS));
    e1BankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5) );
    // selectedStrm remembers the stream pair already applied, so the selector listener can tell a
    // real change from a repeat event.
    selectedStrm = 0;

    selectStreams.addActionListener(new
          E1x2.El4xe1_selectStreams_actionAdapter());

    for (i = 0; i < 2; i++) {
      e1BankPanes[i] = new JPanel();
      farmecasPane[i] = new JPanel();
      nfasPane[i] = new JPanel();

      e1BankPanes[i].setLayout(new BoxLayout(e1BankPanes[i],
            BoxLayout.Y_AXIS));
      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new E1x2.El4xe1_portName(i));
      e1BankPanes[i].add(portName[i]);
      e1BankPanes[i].add(Box.createVerticalStrut(0));
      portOn[i] = new JCheckBox("Port On");
      portOn[i].addActionListener(new E1x2.PortOn_actionAdapter(i));
      e1BankPanes[i].add(portOn[i]);
      e1BankPanes[i].add(Box.createVerticalStrut(0));
      hdb3AMI[i] = new JComboBox();
      hdb3AMI[i].addItem("HDB3");
      hdb3AMI[i].addItem("AMI");
      e1BankPanes[i].add(hdb3AMI[i]);
      e1BankPanes[i].add(Box.createVerticalStrut(0));
      rmtCtrlOn[i] = new JCheckBox("Rmt Ctrl");
      rmtCtrlOn[i].addActionListener(new
            E1x2.RmtCtrlOn_actionAdapter(i));
      rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
      farmecasPane[i].add(rmtCtrlOn[i]);
      casOn[i] = new JCheckBox("CAS");
      casOn[i].addActionListener(new E1x2.CasOn_actionAdapter(i));
      farmecasPane[i].add(casOn[i]);
      e1BankPanes[i].add(farmecasPane[i]);
      // The negative strut pulls the NFAS row up against the remote control / CAS row.
      e1BankPanes[i].add(Box.createVerticalStrut( -5));

      nfas[i] = new JFormattedTextField(nfasFormat);
      nfas[i].setValue("11111");
      nfasCheck[i] = new JCheckBox("NFAS");
      nfasPane[i].add(nfas[i]);
      nfasPane[i].add(nfasCheck[i]);
      // NFAS editing starts disabled; processRmtCtrl and reloadFunction enable it only while
      // remote control is on for that port.
      nfasCheck[i].setEnabled(false);
      nfas[i].setEnabled(false);

      e1BankPanes[i].add(nfasPane[i]);

      e1BankPane.add(e1BankPanes[i], BorderLayout.CENTER);
      e1BankPane.add(new JSeparator(SwingConstants.VERTICAL));
    }

    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(selectStreams, BorderLayout.NORTH);
    northButtonPane.add(e1BankPane, BorderLayout.CENTER);

    table.setModel(new E1x2Model(this, this));
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight+2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2) );
    }
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);

    // Columns come in groups of four per port (Ch, Description, Strm, TS), so i*4 is the first
    // column of port i+1.
    for (i = 0; i < 2; i++) {
      table.getColumnModel().getColumn(i * 4).setPreferredWidth(25);
      table.getColumnModel().getColumn(i * 4 + 1).setPreferredWidth(150);
      table.getColumnModel().getColumn(i * 4 + 2).setPreferredWidth(30);
      table.getColumnModel().getColumn(i * 4 + 3).setPreferredWidth(25);
    }
    table.getColumnModel().getColumn(colChan).setCellRenderer(new
          GetSelectedRender());
    table.getColumnModel().getColumn(colDescription).setCellRenderer(new
          BoardRender(table, colStrm, false, false));
    table.getColumnModel().getColumn(colStrm).setCellRenderer(new
          BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTS).setCellRenderer(new
          BoardRender(table, colStrm, true, false));
    // The +4 offsets give port 2's columns the same renderers as port 1's.
    table.getColumnModel().getColumn(colChan + 4).setCellRenderer(new
        GetSelectedRender());
    table.getColumnModel().getColumn(colDescription + 4).setCellRenderer(new
          BoardRender(table, colStrm + 4, false, false));
    table.getColumnModel().getColumn(colStrm + 4).setCellRenderer(new
          BoardRender(table, colStrm + 4, true, false));
    table.getColumnModel().getColumn(colTS + 4).setCellRenderer(new
          BoardRender(table, colStrm + 4, true, false));

    setMouseListener();

    setSelection();

    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
          needTrack = true;
          int j = e.getColumn();
          // Only edits to a Strm column trigger the check. Integer.hashCode returns the integer
          // itself, so any non-zero stream among the 62 channels disables the stream-pair selector
          // until every connection is cleared.
          if ( (j % 4) == colStrm) {
            boolean f = false;
            for (int k=0; k < 62; k++) {
              f |= table.getValueAt(k % 31, colStrm+(k/31)*4).hashCode() !=
                  0;
            }
            selectStreams.setEnabled(!f);
          }
        }
      }
    });

    setLayout(new java.awt.BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);

    // Saved descriptions apply only if they were stored for this same board type in this slot.
    // Indices from 128 up hold the port names that addDescriptions writes as 128+port.
    if (Mux.descriptions.boardId[slotNum-1] == boardId) {
      for (i=0; i < Mux.descriptions.list[slotNum-1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum-1, i);
        if ( ( (j > 127) & (j < 132))) {
          portName[j - 128].setText(
              Mux.descriptions.getName(slotNum-1, i));
        }
      }
    }

    setComponentsListener(getComponents());
  }

  /**
   * Fills the selector with one entry per stream pair: index i lists streams 2i+1 and 2i+2, so i =
   * 2 shows "Streams 5-6".
   */
  public void streamsToAttachBoard() {
    for (int i = minDoubleStream; i <= maxDoubleStream; i++) {
      selectStreams.addItem("Streams " + (i * 2 + 1) + "-" + (i * 2 + 2));
    }
  }

  /**
   * Saves port i's widget state into the cfg arrays, then writes all 62 channels into the cross
   * table. Table streams are 1-based, hence strm-1. Each stream's CAS flag comes from the CAS
   * setting of the port that owns the channel.
   */
  public void connectIF(int i) {
    rmtCtrlOnCfg[i] = rmtCtrlOn[i].isSelected();
    casOnCfg[i] = casOn[i].isSelected();
    portOnCfg[i] = portOn[i].isSelected();
    lineCodeCfg[i] = hdb3AMI[i].getSelectedIndex();

    for (int j = 0; j < 62; j++) {
      int strm = table.getValueAt(j%31, colStrm+(j/31)*4).hashCode();
      int ts = table.getValueAt(j%31, colTS+(j/31)*4).hashCode();
      if (strm != 0) {
        Mux.crossTable.cas[strm-1] = casOnCfg[j/31];
        Mux.crossTable.slots[strm-1][ts] = slotNum;
        Mux.crossTable.chans[strm-1][ts] = j;
      }
    }
  }

  /**
   * Asks the cross table to refresh the interface description of every connected channel's
   * stream/timeslot.
   */
  public void trackDescriptions() {
    for (int j=0; j<62; j++) {
      int strm = table.getValueAt(j%31, colStrm+(j/31)*4).hashCode();
      int ts = table.getValueAt(j%31, colTS+(j/31)*4).hashCode();
      if (strm != 0)
        Mux.crossTable.putIFdescription(strm-1, ts);
    }
  }

  public String toString() {
    return boardName;
  }

  /**
   * Reads a version byte from the slot's region of cfgMem, where slots sit 128 bytes apart. Zero
   * gives the label without a version.
   */
  public String getFrameName() {
    String st =
        (Mux.cfgMem[0x821+(slotNum-1)*128] == 0 ?
         "2 Ports E1 in" :
         "2 Ports E1 (ver. "+
         Integer.toString(Mux.cfgMem[0x821 + (slotNum - 1) * 128]) +
         ") in ");
    return st;
  }

  public String getBoardName() {
    return boardName;
  }

  public ImageIcon getIcon() {
    return new ImageIcon("resources/2xE1.jpg");
  }

  /**
   * Builds a label from slot, port and channel. A port name or a user description replaces the P
   * and TS parts; descriptions starting with a backtick, such as the automatic "`CAS", count as
   * absent. Example: slot 3, ch 33, both blank gives "E1-S3-P2-TS3".
   */
  public String getIFDescription(int ch) {
    String st = "E1-S" + Integer.toString(slotNum);
    if (portName[ch/31].getText().length() > 0) {
        st += "-" + portName[ch/31].getText();
    }
    else {
        st += "-P" + Integer.toString(ch/31+1);
    }
    String str = table.getValueAt(ch%31, colDescription+(ch/31)*4).toString();
    if (str.length() > 0 && !str.substring(0,1).equalsIgnoreCase("`")) {
        st += "-" + str;
    }
    else {
        st += "-TS" + Integer.toString((ch % 31) + 1);
    }
    return st;
  }

  /**
   * Called from the cross table to store a stream/timeslot pair for channel ch; 0,0 disconnects
   * it.
   */
  public void setFromCross(int ch, int stm, int ts) {
    table.setValueAt(new Integer(stm), ch%31, colStrm+(ch/31)*4);
    table.setValueAt(new Integer(ts), ch%31, colTS+(ch/31)*4);
  }

  public void changeSelection(int row) {
    table.changeSelection(row%31, colChan+(row/31)*4, false, false);
  }

  /**
   * Overwrites only an empty or backtick-prefixed description, so text typed by the user survives
   * automatic updates.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch%31, colDescription+(ch/31)*4).toString();
    if (str.length() == 0 || str.substring(0,1).equalsIgnoreCase("`")) {
      table.setValueAt(des, ch%31, colDescription+(ch/31)*4);
    }
  }

  /**
   * Disconnects channels whose stored stream is 2 or more (stm is the stream minus one). Their
   * cross-table slot and channel entries are zeroed and the table cells reset to 0. Then any
   * remote-control claim held by a checked port on the selected pair is released.
   */
  public void clearConnections() {
    int stm, ts;
    for (int i = 0; i < 62; i++) {
      stm = table.getValueAt(i % 31, colStrm + (i / 31) * 4).hashCode() - 1;
      ts = table.getValueAt(i % 31, colTS + (i / 31) * 4).hashCode();
      if (stm > 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(new Integer(0), i % 31, colStrm + (i / 31) * 4);
        table.setValueAt(new Integer(0), i % 31, colTS + (i / 31) * 4);
      }
    }
    int h;
    for (int i = 0; i < 2; i++) {
      // Cross-table index of the current pair's stream for port i: pair index p gives p*2+4+i,
      // which is the 0-based form of stream p*2+5+i.
      h = selectStreams.getSelectedIndex()*2 + 4 + i;
      if (rmtCtrlOn[i].isSelected()) {
          Mux.crossTable.rmtCtrl[h] = 0;
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * Returns -1 unless the selection is in a Ch column; otherwise it returns the number of selected
   * rows minus one.
   */
  public int getSelectedRange() {
    if (selectedCol % 4 != colChan) return -1;
    return selectedMaxRow-selectedMinRow;
  }

  /**
   * Maps the i-th selected row to a board channel. Example: selectedCol 4 (port 2), selectedMinRow
   * 5, i 2 gives 2+5+31 = 38.
   */
  public int getIfBoardChannel(int i) {
    return i+selectedMinRow+(selectedCol/4)*31;
  }

  /**
   * Acts only when the table has focus. It records this slot as the source of the selection and
   * highlights the first selected channel's stream and timeslot in the cross table.
   */
  public void showConnection() {
    if (table.isFocusOwner()) {
      Rack.slotWhereMadeSelection = slotNum;
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      if (selectedCol % 4 == colChan) {
        int stm = table.getValueAt(selectedMinRow, colStrm+(selectedCol/4)*4).hashCode();
        if (stm == 0) return;
        int ts = table.getValueAt(selectedMinRow, colTS+(selectedCol/4)*4).hashCode();
        // Odd streams are shown in cross table 0 and even streams in table 1; stream 5 gives
        // (5%2)^1 = 0.
        int tabl = (stm % 2)^1;
        Mux.crossTable.displayStream(tabl, stm-1);
        Mux.crossTable.showConnectionFromIF(tabl, ts);
      }   // if
    }   // if
  }   // showconnection

  public void applyFunction(int fromSlot) {
    clearMuxCfg(fromSlot);
    // The board's config block starts with the board id and the required version. Offset 34 holds
    // the channel count, 62, and offset 48 holds the stream-pair index that reloadFunction reads
    // back.
    Mux.cfgMem[cfgBase] = (byte) boardId; // header

    Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
    Mux.cfgMem[cfgBase + 34] = 62;
    Mux.cfgMem[cfgBase + 48] = (byte) (selectStreams.getSelectedIndex());

    // Bits 0 and 1 carry remote control for ports 1 and 2 over a fixed base pattern; the int
    // constant is truncated to its low byte.
    Mux.cfgMem[cfgBase + 46] = (byte) (0xFFFFFF88 | (rmtCtrlOn[0].isSelected() ?
        1 : 0) | (rmtCtrlOn[1].isSelected() ? 2 : 0));

    // CAS flags indexed by stream parity (0 for odd, 1 for even). They start from the checkbox
    // states and are OR'd with every parity that a CAS-enabled, active port connects to. The
    // results are written back to the CAS boxes.
    boolean neededCas[] = isCASneeded(0, casOn[0].isSelected(),
        new boolean[]{casOn[0].isSelected(), casOn[1].isSelected()});
    neededCas = isCASneeded(1, casOn[1].isSelected(), neededCas);
    casOn[0].setSelected(neededCas[0]);
    casOn[1].setSelected(neededCas[1]);

    // Port control byte: bits 0/1 set means port 1/2 is off, bits 2/3 carry the line-code index (1
    // = AMI), and bits 4/5 set means CAS is off. Both ports on with HDB3 and CAS gives 0.
    Mux.cfgMem[cfgBase + 60] = (byte) ( (portOn[0].isSelected() ? 0 : 1) |
                                 (portOn[1].isSelected() ? 0 : 2) |
                                 (byte) (hdb3AMI[0].getSelectedIndex() << 2) |
                                 (byte) (hdb3AMI[1].getSelectedIndex() << 3) |
                                 (neededCas[0] ? 0 : 16) |
                                 (neededCas[1] ? 0 : 32));

    //Sync source
    IntStringClass syncChoiceArr[] = getSync();
    // Builds a mask with bit i set when sync entry i matches the 16-bit sync source stored in
    // cfgMem 3944 (low byte) and 3947 (high byte). Entries are read in reverse while shifting
    // left, so entry 0 lands in bit 0.
    int sh = 0;
    for (int s = 0; s < syncChoiceArr.length; s++) {
      sh <<= 1;
      if (syncChoiceArr[syncChoiceArr.length - s - 1].getData() ==
          (Mux.B2I(Mux.cfgMem[3944]) + 256 * Mux.B2I(Mux.cfgMem[3947])))
        sh |= 1;
    }
    Mux.cfgMem[cfgBase + 59] = (byte) sh;

    //NFAS
    int a, b, k;
    String st;
    for (int i = 0; i < 2; i++) {a = 0;
      st = nfas[i].getValue().toString();
      // Parses the five-digit binary string most significant bit first; "10110" gives 22.
      for (int j = 0; j < st.length(); j++) {
        String n = st.substring(j, j+1);
        b = Integer.parseInt(n);
        a <<= 1;
        a |= b;
      }
      // NFAS bytes are written only for a port that is on and under remote control. The value is
      // stored inverted: 22 ^ 0x1F = 9.
      if (portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
        Mux.cfgMem[selectStreams.getSelectedIndex() * 2 + 3928 + 4 + i] = (byte) (
            a ^ 0x1F);
        // The NFAS enable mask is 16 bits split over cfgMem 3952 (low) and 3953 (high), one bit
        // per stream index p*2+4+i. A checked box clears the bit and an unchecked box sets it.
        // Example: p 1, port 2 gives bit 7, so k = 0x80.
        k = 1 << ((selectStreams.getSelectedIndex() * 2) + 4 + i);
        if (nfasCheck[i].isSelected()) {
          k ^= 0xFFFF;
          Mux.cfgMem[3952] &= (byte) k;
          Mux.cfgMem[3953] &= (byte) (k >> 8);
        }
        else {
          Mux.cfgMem[3952] |= (byte) k;
          Mux.cfgMem[3953] |= (byte) (k >> 8);
        }
      }
    }

    //Timeslot Config
    for (int ts = 0; ts < 0x40; ts++) {
      Mux.cfgMem[cfgBase + 0x40 + ts] = 0;
    }

    int ch, ts, s, t;
    for (ch = 0; ch < 62; ch++) {
      s = table.getValueAt(ch % 31, colStrm + (ch / 31) * 4).hashCode();
      t = table.getValueAt(ch % 31, colTS + (ch / 31) * 4).hashCode();
      // Channels with timeslot 0 get no entry in the map.
      if (t == 0) continue;
      // Slots 0-31 of the map belong to odd streams and 32-63 to even streams. Port 1 channels
      // store ch+1 (1-31) and port 2 channels store ch+2 (33-63), so bit 5 of the byte gives the
      // port. Example: ch 40 on stream 6, TS 3 goes to slot 35 with value 42.
      ts = ( (t % 32) + ( ( (s ^ 1) & 1) * 32));
      if (ch < 31) Mux.cfgMem[cfgBase + 0x40 + ts] = (byte) (ch + 1);
      else Mux.cfgMem[cfgBase + 0x40 + ts] = (byte) (ch + 2);
    }
  }

  /**
   * Rebuilds the panel and table from the slot's config block, reversing applyFunction, and then
   * pushes the result into the cross table through connectIF.
   */
  public void reloadFunction() {
    int crossstrm = Mux.B2I(Mux.cfgMem[cfgBase+48]);
    selectedStrm = crossstrm;
    selectStreams.setSelectedIndex(crossstrm);

    rmtCtrlOnCfg[0] = (Mux.cfgMem[cfgBase + 46] & 1) != 0;
    rmtCtrlOnCfg[1] = (Mux.cfgMem[cfgBase + 46] & 2) != 0;
    casOnCfg[0] = (Mux.cfgMem[cfgBase + 60] & 16) == 0;
    casOnCfg[1] = (Mux.cfgMem[cfgBase + 60] & 32) == 0;
    lineCodeCfg[0] = (Mux.cfgMem[cfgBase + 60] >> 2) & 1;
    lineCodeCfg[1] = (Mux.cfgMem[cfgBase + 60] >> 3) & 1;
    portOnCfg[0] = (Mux.cfgMem[cfgBase + 60] & 1) == 0;
    portOnCfg[1] = (Mux.cfgMem[cfgBase + 60] & 2) == 0;

    int ch, prt, ts;
    for (ts = 0; ts < 0x40; ts++) {
      if (Mux.cfgMem[cfgBase + 0x40 + ts] != 0) {
        // Undoes the timeslot-map encoding. Value 42 in slot 35 gives port 1 (42>>5), channel 40,
        // row 9, and TS 3. With pair index 0 the stream is 1+0*2+5 = 6.
        prt = (Mux.cfgMem[cfgBase + 0x40 + ts] >> 5);
        ch = Mux.cfgMem[cfgBase + 0x40 + ts];
        if (prt == 1)
          ch -= 2;
        else ch--;
        ch %= 31;
        table.setValueAt(new Integer((ts >> 5) + crossstrm * 2+5),
                         ch, colStrm+prt*4);
        table.setValueAt(new Integer(ts & 0x1F), ch, colTS+prt*4);
      }
    }

    String st;
    for (int i=0; i<2; i++) {
      rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
      casOn[i].setSelected(casOnCfg[i]);
      hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
      portOn[i].setSelected(portOnCfg[i]);
      st = "11111";
      if (portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
	// A port that is on with remote control reclaims the pair's remote-control entry with
	// slot*16+port, the same code that processRmtCtrl uses.
	Mux.crossTable.rmtCtrl[selectStreams.getSelectedIndex()*2 + 4 + i] = slotNum*16+i;
        // Masking before the XOR undoes the inversion made in applyFunction: stored 9 gives 22,
        // which is "10110". Strings shorter than five digits are left-padded with zeros, so 3
        // becomes "00011".
        st = Integer.toBinaryString(Mux.cfgMem[crossstrm * 2 + 3928 + 4 + i] &
                                    0x1F ^ 0x1F);
        if (st.length() < 5) {
          String ss = "00000".substring(st.length());
          st = ss.concat(st);
        }
        int k = Mux.B2I(Mux.cfgMem[3952]) + 256 * Mux.B2I(Mux.cfgMem[3953]);
        k = (k >> ( (crossstrm * 2) + 4 + i));
        // A cleared bit in the 3952/3953 mask means NFAS is checked, matching applyFunction.
        nfasCheck[i].setSelected( (k & 1) == 0);
      }
      else {
        nfasCheck[i].setSelected(false);
      }
      nfas[i].setValue(st);
      nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
      nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
      // Row 15 is timeslot 16; its description gets the automatic "`CAS" marker while CAS is on.
      if (casOnCfg[i])
        table.setValueAt("`CAS", 15, colDescription + i * 4);
    }

    // connectIF writes all 62 channels; its port argument only picks which port's widgets are
    // saved into the cfg arrays.
    connectIF(0);

  }

  public void alarmInit() { //init on alarm table
    alarmTable.setModel(new Alarm2xe1Model(this));
    for (int i = 0; i < 2; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new
           AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(2).setPreferredWidth(185);
    super.alarmInit();
  }

  /**
   * Each port's status block starts at (slot-1)*64 + port*16 in alarmMem. Byte 4 holds the status
   * bits, and the other offsets hold counters, where two-byte counters keep the high byte first.
   * Rows 10 and 11 are written even when the port is off, so the reset loop clears only rows 0-9.
   */
  public void processAlarms() { //update alarm table from MUX statistics
    int b;
    super.processAlarms();
    for (int i=0; i<2; i++) {
      for (int j=0; j<10; j++)
        alarmTable.setValueAt("", j, i);
    }   //clean all digital alarms on e1
    for (int i=0; i<2; i++) {
      b = (slotNum-1)*64+i*16;
      if (portOn[i].isSelected()) {
        // Loss of signal hides every other indication. Loss of frame likewise suppresses the slip
        // and CRC counters and the frame-dependent flags.
        if ( (Mux.alarmMem[b + 4] & 128) != 0)
          alarmTable.setValueAt("!", 0, i); //lost signal
        else {
          alarmTable.setValueAt(new Integer(Mux.B2I(
              Mux.alarmMem[b + 2]) + 256 * Mux.B2I(Mux.alarmMem[b + 1])),
                                7, i);
          if ( (Mux.alarmMem[b + 4] & 64) != 0)
            alarmTable.setValueAt("?", 1, i); //ais
          if ( (Mux.alarmMem[b + 4] & 32) != 0)
            alarmTable.setValueAt("!", 2, i); //lost frame
          else {
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 9])),
                                  6, i);
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 6]) +
                                              256 * Mux.B2I(Mux.alarmMem[b+5])), 8,
                                  i);
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 8]) +
                                              256 * Mux.B2I(Mux.alarmMem[b+7])), 9,
                                  i);
            if ( (Mux.alarmMem[b + 4] & 16) != 0)
              alarmTable.setValueAt("?", 3, i); //farout of frame
            // Multiframe alarms apply only with CAS on. The remote multiframe flag is shown only
            // while the remote frame alarm (bit 16) is clear.
            if (casOn[i].isSelected()) {
              if ( (Mux.alarmMem[b + 4] & 8) != 0)
                alarmTable.setValueAt("!", 4, i); //CAS receive
              else
              if ( (Mux.alarmMem[b + 4] & 4) != 0 &
                  (Mux.alarmMem[b + 4] & 16) ==
                  0) //farout of frame CAS, if farout on, CAS cleared
                alarmTable.setValueAt("?", 5, i);
            }
          }
        }
      }
      else
        alarmTable.setValueAt("Off", 0, i);

      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 14])), 10, i);
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 15])), 11, i);
    }
  }

  /**
   * Stores the board id and every non-blank description under its channel index 0-61, and each
   * port name under 128+port. The model and the constructor read these indices back.
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum-1] = boardId;
    for (int i = 0; i < 62; i++) {
      String st = table.getValueAt(i % 31, colDescription + (i / 31) * 4).toString().trim();
      if (st.length() > 0) {
            Mux.descriptions.add(slotNum - 1, i, st);
      }
    }
    for (int i=0; i<2; i++) {
      String st = portName[i].getText().trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum-1, i+128, st);

      }
    }
  }

  /**
   * Disconnects the selected rows of the selected port with the same rules as clearConnections,
   * then recomputes CAS, because freed channels can change which streams need it.
   */
  public void clearSelected() {
    int stm, ts;
    for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
      stm = table.getValueAt(i, colStrm+(selectedCol/4)*4).hashCode() - 1;
      ts = table.getValueAt(i, colTS+(selectedCol/4)*4).hashCode();
      if (stm > 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(new Integer(0), i, colStrm+(selectedCol/4)*4);
        table.setValueAt(new Integer(0), i, colTS+(selectedCol/4)*4);
      }
    }
    processCas();
  }

  public void maybeShowPopup(MouseEvent e) { //popup right click menu
    if (e.isPopupTrigger()) {
      if (selectedCol % 4 == colChan)
        popupConnect.show(e.getComponent(), e.getX(), e.getY());
      else if (selectedCol % 4 == colDescription)
        popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /**
   * Copies the top selected cell down through the selection. Ch columns are excluded because
   * channel numbers are fixed.
   */
  public void fillSelected() {
    Object o;
    if (selectedCol % 4 != colChan) {
      o = table.getValueAt(selectedMinRow, selectedCol);
      for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
        table.setValueAt(o, i, selectedCol);
      }
    }
  }

  public int getBoardId() {
    return boardId;
  }

  /**
   * Offers each port as a sync source. The data value is 256*(slot*16+port+1)+16, so slot 2 port 1
   * gives 8464, which applyFunction compares with the stored sync word.
   */
  public IntStringClass[] getSync() {
    IntStringClass[] sb = new IntStringClass[2];

    int prt;
    for (int i = 0; i < 2; i++) {
      prt = 256 * (slotNum * 16 + i + 1) + 16;
      sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) +
                                 " P" + Integer.toString(i + 1));
    }
    return sb;
  }

  /**
   * Marks needed[0] for odd streams and needed[1] for even streams that any channel of port prt
   * uses, but only when that port is on and prtCAS is true. The passed array is changed in place
   * and returned.
   */
  boolean[] isCASneeded(int prt, boolean prtCAS, boolean needed[]) {
    if (prtCAS & portOn[prt].isSelected())
      for (int i=0; i<31; i++) {
        int stm = table.getValueAt(i, colStrm+prt*4).hashCode();
        if (stm != 0) {
          needed[(stm%2)^1] = true;
        }
      }
    return needed;
  }

  /**
   * Only ever sets CAS flags for the current pair; it never clears them.
   */
  public void setCasInCross() {
    boolean needed[] = isCASneeded(0, casOn[0].isSelected(), new boolean[]{false, false});
    needed = isCASneeded(1, casOn[1].isSelected(), needed);
    for (int i = 0; i < 2; i++) {
      if (needed[i]) Mux.crossTable.cas[selectedStrm * 2 + 4 + i] = true;
    }
  }

  /**
   * A port can claim the pair's remote-control entry only while the entry is zero. A checked box
   * is reverted whenever the entry is already non-zero, and the entry is rewritten only when it is
   * free or held by this port (slot*16+port, e.g. slot 3 port 2 gives 49).
   */
  void processRmtCtrl(int i) {
    int h = selectStreams.getSelectedIndex()*2 + 4 + i;
    if (rmtCtrlOn[i].isSelected() && Mux.crossTable.rmtCtrl[h] != 0) {
      rmtCtrlOn[i].setSelected(false);
    }
    int sl = slotNum*16 +i;
    if (Mux.crossTable.rmtCtrl[h] == 0 | Mux.crossTable.rmtCtrl[h] == sl) {
      Mux.crossTable.rmtCtrl[h] = (rmtCtrlOn[i].isSelected() ? sl : 0);
    }
    nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
    nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
  }

  /**
   * For each stream of the pair that needs CAS, timeslot 16 is taken back. The cross table's
   * timeslots are cleared, and any board holding TS16 is told to disconnect that channel. After
   * the rack recomputes CAS flags, the CAS boxes are OR'd with the needed sides and all
   * descriptions are refreshed.
   */
  void processCas() {
    selectedStrm = selectStreams.getSelectedIndex();
    displayStrmsInCrossTable();
    int strm = selectStreams.getSelectedIndex()*2 + 4;
    boolean needed[] = isCASneeded(0, casOn[0].isSelected(), new boolean[]{false, false});
    needed = isCASneeded(1, casOn[1].isSelected(), needed);
    AnyBoard ifBoard;
    for (int i = 0; i<2; i++) {
      if (needed[i]) {
        Mux.crossTable.tables[i].changeSelection(16, 1, false, false);
        Mux.crossTable.clearTimeslots(i);
        if (Mux.crossTable.slots[strm + i][16] > 0) {
          ifBoard = Rack.sButton[Mux.crossTable.slots[strm+i][16]-1].anyBoard;
          if (ifBoard instanceof Board4M) {
            ( (Board4M) ifBoard).setFromCross(Mux.crossTable.chans[strm + i][16],
                0, 0);
          }
          Mux.crossTable.slots[strm + i][16] = 0;
        }
      }
    }

    Rack.setCasInCross();

    boolean neededCas[] = isCASneeded(0, casOn[0].isSelected(),
        new boolean[]{casOn[0].isSelected(), casOn[1].isSelected()});
    neededCas = isCASneeded(1, casOn[1].isSelected(), neededCas);
    casOn[0].setSelected(neededCas[0]);
    casOn[1].setSelected(neededCas[1]);

    //change all iface descriptions
    Mux.crossTable.updateIFDescriptions();
  }

  public void finalSettings() {
    processCas();
  }

  /**
   * Lists streams p*2+5+port for ports under remote control; other entries stay null. Pair 0 gives
   * streams 5 and 6.
   */
  public StreamChoice[] getNFASstreams() {
    StreamChoice[] sb = new StreamChoice[2];
    int strm;
    for (int i = 0; i < 2; i++) {
      if (rmtCtrlOn[i].isSelected()) {
        strm = selectStreams.getSelectedIndex()*2 + 5 + i;
        sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
      } else sb[i] = null;
    }
    return sb;
  }

  /**
   * Returns the 1-based port, the 1-based timeslot, the port name, and the user description;
   * automatic backtick descriptions become empty.
   */
  public String[] getIFParams(int ch) {
    String param[] = new String[4];
    param[0] = Integer.toString(ch/31 + 1);
    param[1] = Integer.toString(ch%31 + 1);
    param[2] = portName[ch/31].getText();
    param[3] = "";
    String str = table.getValueAt(ch%31, colDescription+(ch/31)*4).toString();
    if (str.length() > 0 && !str.substring(0,1).equalsIgnoreCase("`")) {
        param[3] = str;
    }
    return param;
  }

  /**
   * Alarm ids are (slot-1)*16+port, matching the 16-per-slot layout used elsewhere.
   */
  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[2];
    int prt;
    for (int i = 0; i < 2; i++) {
      prt = (slotNum-1)*16 + i;
      sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) +
                                 " P" + Integer.toString(i + 1));
    }
    return sb;
  }

//**************************************************************
  class El4xe1_selectStreams_actionAdapter
      implements java.awt.event.ActionListener {

    /**
     * On a real pair change, the CAS boxes are cleared, the old pair's remote-control entries held
     * by this board are freed, and both ports try to claim the new pair. The `CAS markers then
     * follow the recomputed boxes.
     */
    public void actionPerformed(ActionEvent e) {
      if (selectedStrm != selectStreams.getSelectedIndex()) {
        casOn[0].setSelected(false);
        casOn[1].setSelected(false);
        for (int i = 0; i < 2; i++) // the old stream's remote control is free again
          if (Mux.crossTable.rmtCtrl[selectedStrm*2 + 4 + i] == slotNum*16 + i)
            Mux.crossTable.rmtCtrl[selectedStrm*2 + 4 + i] = 0;
        processRmtCtrl(0);
        processRmtCtrl(1);
      }
      processCas();
      selectedStrm = selectStreams.getSelectedIndex();
      displayStrmsInCrossTable();
      for (int i = 0; i < 2; i++) {
        if (casOn[i].isSelected())
          table.setValueAt("`CAS", 15, colDescription + i * 4);
        else
          table.setValueAt("", 15, colDescription + i * 4);
      }
    }
  }

  class PortOn_actionAdapter implements ActionListener {
    private int i;

    PortOn_actionAdapter(int _i) {
      i = _i;
    }

    /**
     * Turning a port off also drops its remote control and CAS and releases its remote-control
     * claim before CAS is recomputed.
     */
    public void actionPerformed(ActionEvent e) {
      if (!portOn[i].isSelected()) {
        rmtCtrlOn[i].setSelected(false);
        casOn[i].setSelected(false);
        processRmtCtrl(i);
      }
      processCas();
    }
  }

  class CasOn_actionAdapter implements ActionListener {
    private int i;

    CasOn_actionAdapter(int _i) {
      i = _i;
    }

    /**
     * processCas may force the box on, so the marker is set after it from the box's final state.
     */
    public void actionPerformed(ActionEvent e) {
      processCas();
      if (casOn[i].isSelected())
        table.setValueAt("`CAS", 15, colDescription + i * 4);
      else
        table.setValueAt("", 15, colDescription + i * 4);
    }
  }

  class RmtCtrlOn_actionAdapter implements ActionListener {
    private int i;

    RmtCtrlOn_actionAdapter(int _i) {
      i = _i;
    }

    public void actionPerformed(ActionEvent e) {
      processRmtCtrl(i);
    }
  }

  class El4xe1_portName implements FocusListener {
    int id;

    El4xe1_portName(int _id) {
      id = _id;
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * Losing focus after editing a name flags the descriptions for tracking.
     */
    public void focusLost(FocusEvent e) {
      needTrack = true;
    }
  }

  /**
   * Table data for the channel grid, with four columns per port and Ch numbers 1-31 in each group.
   * Stream and timeslot cells start at 0, meaning unconnected.
   */
  static class E1x2Model extends InterfaceTableModel {
    E1x2 parent;
    private final E1x2 owner;

    E1x2Model(E1x2 e1x, E1x2 _parent) {
      super();
      owner = e1x;
      parent = _parent;
      columnNames = new String[] {
          "Ch", "Description", "Strm", "TS", "Ch", "Description", "Strm", "TS"
      };

      data = new Object[31][8];
      for (int i = 0; i < 31; i++) {
        data[i][0] = new Integer(i + 1);
        data[i][1] = "";
        data[i][2] = new Integer(0);
        data[i][3] = new Integer(0);
        data[i][4] = new Integer(i + 1);
        data[i][5] = "";
        data[i][6] = new Integer(0);
        data[i][7] = new Integer(0);
      }

      //set descriptions if present
      int j;
      if (Mux.descriptions.boardId[parent.slotNum-1] == parent.boardId) {
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum-1].size(); i++) {
          j = Mux.descriptions.getIndex(parent.slotNum-1, i);
          // Indices below 0x40 are channel descriptions; j%31 gives the row and (j/31)*4+1 the
          // port's Description column.
          if (j < 0x40)
            data[j%31][(j/31)*4+1] = Mux.descriptions.getName(parent.slotNum-1, i);
        }
      }
    }

    public boolean isReturnToolTip(int col) {
      return col%4 == parent.colDescription;
    }

    /**
     * Only the Description columns can be edited; streams and timeslots change through the cross
     * table.
     */
    public boolean isCellEditable(int row, int col) {
      if (col%4 != 1) return false;
      return true;
    }
  }

  /**
   * Alarm grid: columns P1 and P2 receive the values from processAlarms, and the row indices of
   * these labels match the rows it writes.
   */
  static class Alarm2xe1Model extends InterfaceTableModel {
    private final E1x2 owner;

    Alarm2xe1Model(E1x2 e1x) {
      owner = e1x;
      data = new Object[12][3];
      columnNames = new String[] {
          "P1", "P2", "Description"
      };
      for (int i = 0; i < 12; i++) {
        data[i][0] = "";
        data[i][1] = "";
      }
      data[0][2] = "No Signal";
      data[1][2] = "AIS";
      data[2][2] = "No Frame";
      data[3][2] = "Remote Alarm Indication";
      data[4][2] = "No MultiFrame";
      data[5][2] = "Remote MultiFrame Alarm Indication";
      data[6][2] = "Slips";
      data[7][2] = "Code Errors";
      data[8][2] = "CRC Errors";
      data[9][2] = "Far CRC Errors";
      data[10][2] = "Local SES";
      data[11][2] = "Remote SES";
    }
  }
}
