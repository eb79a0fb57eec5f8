package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.BoardRender;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;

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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * For ISDN-NT boards
 */

public class IsdnNT extends Digital4MBoard {
  JPanel chanBankPane;
  JPanel[] chanBankPanes = new JPanel[3];
  JTextField[] portName = new JTextField[3];
  JCheckBox[] portOn = new JCheckBox[3];

  int selectedPort = 0;
  boolean[] portOnCfg = new boolean[] {
      true, true, true};

  static String portText = null;

  public IsdnNT() {
    boardName = "ISDN-NT";
    boardId = 0xb6;
    // In name-only mode just boardName and boardId are set and no components are built.
    if (getNames) {
      return;
    }

    chanBankPane = new JPanel();
    streamsToAttachBoard();

    // ISDN ports number & name
    chanBankPane.setLayout(new BoxLayout(chanBankPane, BoxLayout.LINE_AXIS));
    chanBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    selectedStrm = 0;

    selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
    for (int i = 0; i < 3; i++) {
      chanBankPanes[i] = new JPanel();
      chanBankPanes[i].setLayout(new BoxLayout(chanBankPanes[i], BoxLayout.Y_AXIS));
      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        }
        public void focusLost(FocusEvent e) {
          // A port name edit counts as a change that needs tracking, like a table update.
          AnyBoard.needTrack = true;
        }
      });
      chanBankPanes[i].add(portName[i]);

      chanBankPanes[i].add(Box.createVerticalStrut(0));

      portOn[i] = new JCheckBox("Port On");
      chanBankPanes[i].add(portOn[i]);

      chanBankPanes[i].add(Box.createVerticalStrut(0));

      chanBankPane.add(chanBankPanes[i], BorderLayout.CENTER);
      chanBankPane.add(new JSeparator(JSeparator.VERTICAL));
    }

    // ISDN ports 1-3

    // Going north...
    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(selectStreams, BorderLayout.NORTH);
    northButtonPane.add(chanBankPane, BorderLayout.CENTER);

    table.setModel(new IsdnNTModel(this, this));
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight + 2);

      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);

    for (int i = 0; i < 3; i++) {
      // Each port takes 4 columns in the order Ch, Description, Strm, TS, so column i*4+k is field
      // k of port i+1.
      table.getColumnModel().getColumn(i * 4).setPreferredWidth(25);
      table.getColumnModel().getColumn(i * 4 + 1).setPreferredWidth(100);
      table.getColumnModel().getColumn(i * 4 + 2).setPreferredWidth(30);
      table.getColumnModel().getColumn(i * 4 + 3).setPreferredWidth(25);

      table.getColumnModel().getColumn(colChan + i * 4).setCellRenderer(new GetSelectedRender());

      table.getColumnModel().getColumn(colDescription + i * 4).setCellRenderer(new BoardRender(table, colStrm + i * 4, false, false));
      table.getColumnModel().getColumn(colStrm + i * 4).setCellRenderer(new BoardRender(table, colStrm + i * 4, true, false));
      table.getColumnModel().getColumn(colTS + i * 4).setCellRenderer(new BoardRender(table, colStrm + i * 4, true, false));
    }

    setMouseListener();
    setSelection();

    table.getModel().addTableModelListener(new TableModelListener() {
   /**
    * Set needTrack after each update of this table and disable
    * the stream selector while any channel is connected
    *
    * @param e TableModelEvent
    */
   public void tableChanged(TableModelEvent e) {
     if (e.getType() == TableModelEvent.UPDATE) {
       AnyBoard.needTrack = true;
       int col = e.getColumn();

       // ALL_COLUMNS (-1) gives -1 % 4 == -1 and never matches, so only single-column stream
       // updates rescan. The stream pair cannot be changed while any of the 9 channels is still
       // connected to it.
       if (col % 4 == colStrm) {
         boolean found = false;
         for (int ch = 0; ch < 9; ch++) {
           int chn = ch % 3;
           int strmCol = colStrm + (ch / 3) * 4;
           // Integer.hashCode() is the int value itself. A stream of 0 means the channel is not
           // connected.
           found |= (table.getValueAt(chn, strmCol).hashCode() != 0);
         }
         selectStreams.setEnabled(!found);
       }
     }
   } // of tableChanged
    });
    this.setLayout(new BorderLayout());
    this.add(northButtonPane, BorderLayout.NORTH);
    this.add(tableContainer, BorderLayout.CENTER);
    this.add(southButtonPane, BorderLayout.SOUTH);

    // Get channels descriptions for this board
    if (Mux.descriptions.boardId[slotNum - 1] == boardId) { // the same board type
      for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum - 1, i);
        // Indices from 128 up hold port names, as written by addDescriptions. Lower indices are
        // channel descriptions loaded by the model.
        if ((j > 127) & (j < 132)) { // port names
          portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
        }
      }
    }

    setComponentsListener(getComponents());
  } // of IsdnNT()

  public void streamsToAttachBoard() {
    for (int i = minDoubleStream; i <= maxDoubleStream; i++) {
      selectStreams.addItem("Streams " + (i * 2 + 1) + "-" + (i * 2 + 2));
    }
  } // of streamsToAttachBoard()

  /**
   * Store the state of the given port and register all connected
   * channels of this board in the cross table
   *
   * @param inPort int port number
   */
  public void connectIF(int inPort) {
    portOnCfg[inPort] = portOn[inPort].isSelected();
    // This registers all 9 channels whatever inPort is. inPort only selects which port-on flag is
    // stored.
    for (int ch = 0; ch < 9; ch++) {
      int row = ch % 3, prt = ch / 3;
      int stream = table.getValueAt(row, colStrm + prt * 4).hashCode();
      int timeSlot = table.getValueAt(row, colTS + prt * 4).hashCode();
      if (stream != 0) { // stream is connected
        // Streams are stored 1-based in the table and 0-based in the cross table.
        Mux.crossTable.slots[stream - 1][timeSlot] = slotNum;
        Mux.crossTable.chans[stream - 1][timeSlot] = ch;
      }
    }
  } // of connectIF()

  /**
   *
   * @return String
   */
  public String toString() {
    return boardName;
  }

  /**
   * Function returns the string to be written into frame header
   * It should not depend on the fact, whether board is ready to change
   * like checking TS assignment or something like this.
   *
   * @return String
   */
  public String getFrameName() {
    // A zero byte at 0x821 in this slot's 128-byte block means no version is shown. Any other
    // value is printed as the version number.
    return (Mux.cfgMem[0x821 + (slotNum - 1) * 128] == 0)? "3 Ports ISDN-NT in" : "3 Ports ISDN-NT (ver. " + Integer.toString(Mux.cfgMem[0x821 + (slotNum - 1) * 128]) + ") in";
  }

  /**
   * This function should not depend on the fact the board is ready.
   * Just only return string, containing a board name.
   *
   * @return String boardName
   */
  public String getBoardName() {
    return boardName;
  }

  /**
   * Get interface description text
   *
   * @param inCh int Physical interface number
   * @return String interface description
   */
  public String getIFDescription(int inCh) {
    String iFdescription;
    // D rows get no port part. For example, slot 4, inCh 4, no port name and no description gives
    // "NT-S4-P2-B2".
    iFdescription = "NT-S" + Integer.toString(slotNum); // slot ID
    if (inCh % 3 < 2) { // P port No. must be used
      if (portName[inCh / 3].getText().length() > 0) { // P name must be used
        iFdescription += ("-" + portName[inCh / 3].getText()); // P name
      }
      else {
        iFdescription += ("-P" + Integer.toString(inCh / 3 + 1)); // P number
      }
    }
    String columnChanDescription = table.getValueAt(inCh % 3, colDescription + (inCh / 3) * 4).toString();
    // The && after the non-short-circuit & keeps substring() from running on empty text. Text
    // starting with a backquote is treated as a TEI, not a user description, so the B/D label is
    // used instead.
    if ((columnChanDescription.length() > 0) & (inCh % 3 < 2) && (!columnChanDescription.substring(0, 1).equalsIgnoreCase("`"))) { // Description column must be used
      iFdescription += ("-" + columnChanDescription); // TEI or Reserved
    }
    else {
      if (inCh % 3 < 2) {
        iFdescription += ("-B" + Integer.toString(inCh % 3 + 1)); // B number; TEI or empty
      }
      else {
        iFdescription += "-D"; // D number; TEI or empty
      }
    }

    return iFdescription;
  } // of getIFDescription()

  /**
   * For this type of board:
   * put what stream, ts and who this channel is talking to
   *
   * @param inCh
   *            int - source channel number
   * @param inStream
   *            int - destination stream number, as in crossTable
   * @param inTS
   *            int - destination time slot, as in crossTable
   */
  public void setFromCross(int inCh, int inStream, int inTS) {
    // Channel inCh is row inCh % 3 in the column group of port inCh / 3.
    table.setValueAt(new Integer(inStream), inCh % 3, colStrm + (inCh / 3) * 4);
    table.setValueAt(new Integer(inTS), inCh % 3, colTS + (inCh / 3) * 4);
  } // of setFromCross()

  /**
   * Scroll to the corresponding line of table
   *
   * @param row
   *            int
   */
  public void changeSelection(int row) {
    table.changeSelection(row % 3, colChan + (row / 3) * 4, false, false); // To the selected cell if possible.
  } // of changeSelection()

  public void clearConnections() {
    for (int ch = 0; ch < 9; ch++) {
      int stm = table.getValueAt(ch % 3, colStrm + (ch / 3) * 4).hashCode() - 1;
      int tsl = table.getValueAt(ch % 3, colTS + (ch / 3) * 4).hashCode();
      if (stm > 0) {
        Mux.crossTable.clearIFdescription(stm, tsl);
        Mux.crossTable.slots[stm][tsl] = 0;
        Mux.crossTable.chans[stm][tsl] = 0;

        table.setValueAt(new Integer(0), ch % 3, colStrm + (ch / 3) * 4); // Empty cell
        table.setValueAt(new Integer(0), ch % 3, colTS + (ch / 3) * 4); // Empty cell
      }
    }
    Mux.crossTable.updateIFDescriptions();
  } // of clearConnections()

  /**
   * Complete the mouse selected range with linear or addition channels,
   * according to the board usage.
   *
   * @return int -1 not applicable
   */
  public int getSelectedRange() {
    if ((selectedCol % 4) != colChan) {
      return -1;
    }
    // A channel-column selection beyond the first port belongs to port 2 or 3. Their row 2 is not
    // a D channel, so the range is cut to rows 0..1.
    if ((selectedCol > colChan) & (selectedMaxRow > 1)) { // Ports 2 and 3 have no D channel row
      selectedMaxRow = 1;
    }
    return selectedMaxRow - selectedMinRow;
  } // of getSelectedRange()

  /**
   *
   * @param inRange
   *            int
   * @return int
   */
  public int getIfBoardChannel(int inRange) {
    // This converts a selection offset to a board channel 0..8: row plus 3 times the port. For
    // example, port 2 (selectedCol 4..7) row 1 gives channel 4.
    return inRange + selectedMinRow + (selectedCol / 4) * 3;
  } // of getIfBoardChannel()

  /**
   * Show connected channel of this board in another cross table
   */
  public void showConnection() {
    if (table.isFocusOwner()) {
      Rack.slotWhereMadeSelection = slotNum; // to restore old color
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);

      if ((selectedCol % 4) == colChan) {
        int stream = table.getValueAt(selectedMinRow, colStrm + (selectedCol / 4) * 4).hashCode();
        if (stream != 0) {
          int timeSlot = table.getValueAt(selectedMinRow, colTS + (selectedCol / 4) * 4).hashCode();
          // Odd streams are shown on side 0 and even streams on side 1. The cross table indexes
          // streams from 0, hence stream - 1.
          int side = (stream % 2) ^ 1;

          Mux.crossTable.displayStream(side, stream - 1);
          Mux.crossTable.showConnectionFromIF(side, timeSlot);
        }
      }
    }
  } // of showConnection()

  /**
   * Overwrite the configuration memory
   * with the setup information, received from the user
   *
   * @param nslot int
   */
  public void applyFunction(int nslot) {
    clearMuxCfg(nslot);

    Mux.cfgMem[cfgBase] = (byte) boardId;
    Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
    Mux.cfgMem[cfgBase + 34] = 1 + 2 + 4;
    Mux.cfgMem[cfgBase + 48] = (byte) (selectStreams.getSelectedIndex());

    // sync source...
    IntStringClass[] syncChoiceArr = getSync();

    for (int i = 0; i < syncChoiceArr.length; i++) {
      // The stored sync word is byte 3944 plus 256 times byte 3947. It only matches if the sync
      // source is one of this board's ports, as built by getSync.
      if (syncChoiceArr[syncChoiceArr.length - i - 1].getData() == Mux.B2I(Mux.cfgMem[3944]) + Mux.B2I(Mux.cfgMem[3947]) * 256) { // Check Sync field
        // The high byte is slotNum*16 + port, so its low 3 bits are the port number 1..3, not the
        // slot. For example, slot 3 port 2 gives 256*50+24 = 12824, low bits 2, card 1, j 58.
        // Ports 1,2,3 write bytes 60,58,56.
        int card = (Mux.B2I(Mux.cfgMem[3947]) & 7) - 1; // Slot - 1
        int j = 60 - card * 2;
        Mux.cfgMem[cfgBase + j] = 0x20; // Bus
      }
    }

    // Port flags sit at 59, 57 and 55 for ports 1, 2 and 3. A value of 0 means the port is on, the
    // reverse of the checkbox.
    Mux.cfgMem[cfgBase + 59] = (byte) ((portOn[0].isSelected()) ? 0x00 : 0x01); // Port On
    Mux.cfgMem[cfgBase + 57] = (byte) ((portOn[1].isSelected()) ? 0x00 : 0x01); // Port On
    Mux.cfgMem[cfgBase + 55] = (byte) ((portOn[2].isSelected()) ? 0x00 : 0x01); // Port On

    // The whole map is zeroed first because the loop below writes only connected channels. Without
    // this, a disconnected channel would keep its old entry.
    for (int ts = 0; ts < 0x40; ts++) {
      Mux.cfgMem[cfgBase + 0x40 + ts] = 0;
    }

    for (int ch = 0; ch < 9; ch++) {
      int chn = ch % 3;
      int strmCol = colStrm + (ch / 3) * 4;
      int tsCol = colTS + (ch / 3) * 4;
      int stm = table.getValueAt(chn, strmCol).hashCode();
      int tsl = table.getValueAt(chn, tsCol).hashCode();
      // The 64-byte map at cfgBase+0x40 holds 32 slots for each of the two attached streams: odd
      // streams use 0..31, even streams 32..63. For example, TS 10 on stream 6 gives t = 10 +
      // ((6^1)&1)*32 = 42.
      int t = tsl % 32 + (((stm ^ 1) & 1) * 32);

      // Connected B channels get their channel code, the D channel gets 0x1f
      if ((tsl != 0) & (chn != 2)) {
        if (ch < 2) {
          Mux.cfgMem[cfgBase + 0x40 + t] = (byte) (ch + 1);
        }
        else if (ch < 5) {
          Mux.cfgMem[cfgBase + 0x40 + t] = (byte) ch;
        }
        else {
          Mux.cfgMem[cfgBase + 0x40 + t] = (byte) (ch - 1);
        }
      }
      else if ((tsl != 0) & (ch == 2)) {
        Mux.cfgMem[cfgBase + 0x40 + t] = 0x1f;
      }
    }
  } // of applyFunction()

  /**
   * Put the board configuration from MUX Configuration Memory
   * into the board table
   */
  public void reloadFunction() {
    int crossStrm = Mux.B2I(Mux.cfgMem[cfgBase + 48]);
    selectedStrm = crossStrm;
    selectStreams.setSelectedIndex(crossStrm);
    portOnCfg[0] = ((Mux.cfgMem[cfgBase + 59] & 1) == 0);
    portOnCfg[1] = ((Mux.cfgMem[cfgBase + 57] & 1) == 0);
    portOnCfg[2] = ((Mux.cfgMem[cfgBase + 55] & 1) == 0);
    for (int ts = 0; ts < 0x40; ts++) {
      int ch = Mux.cfgMem[cfgBase + 0x40 + ts];
      if (ch != 0) {
        if (ch == 0x1f) {
          // Bit 5 of the map index picks the stream. Selector index k gives stream 2k+5 for slots
          // 0..31 and 2k+6 for slots 32..63, matching the odd/even split used in applyFunction.
          table.setValueAt(new Integer((ts >> 5) + crossStrm * 2 + 5), 2, colStrm); // The channel from a stream term is always in a row of 2
          table.setValueAt(new Integer(ts & 0x1f), 2, colTS); // The channel from a stream term is always in a row of 2
        }
        else {
          // This reverses the coding in applyFunction. Codes 1,2 map to port 0, 3,4 to port 1 and
          // 5,6 to port 2. The adjustments below turn the code back into ch 0,1 / 3,4 / 6,7, so ch
          // % 3 is always row 0 or 1.
          int prt = (Mux.cfgMem[cfgBase + 0x40 + ts] - 1) / 2; // Port
          ch = Mux.cfgMem[cfgBase + 0x40 + ts];
          if (ch < 3) {
            ch--;
          }
          if (ch > 4) {
            ch++;
          }
          table.setValueAt(new Integer((ts >> 5) + crossStrm * 2 + 5), ch % 3, colStrm + prt * 4);
          table.setValueAt(new Integer(ts & 0x1f), ch % 3, colTS + prt * 4);
        }
      }
    }
    for (int i = 0; i < 3; i++) {
      portOn[i].setSelected(portOnCfg[i]);
    }

    // connectIF registers every connected channel, so port 0 here still re-registers the whole
    // board.
    connectIF(0); // Do "Connect"
  } // of reloadFunction()

  public void alarmInit() {
    alarmTable.setModel(new Alarm2xe1Model(this));
    for (int i = 0; i < 3; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(3).setPreferredWidth(185);
    super.alarmInit();
  } // of alarmInit()

  public void processAlarms() {
    super.processAlarms();

    // Pre-clear Alarm Table...
    for (int i = 0; i < 3; i++) {
      for (int row = 0; row < 3; row++) {
        alarmTable.setValueAt("", row, i);
      }
    }

    int portMemOfs = (slotNum - 1) * 64; // Memory offset for all ports
    int portOfs;

    for (int i = 0; i < 3; i++) {
      portOfs = portMemOfs + i * 16; // Memory offset for this particular port
      if (portOn[i].isSelected()) {
        // The status byte for port i is at portMemOfs + i, while the other port values are in
        // 16-byte blocks at portOfs. Any value other than 0x0c on an enabled port is flagged.
        if (Mux.alarmMem[portMemOfs + i] != 0x0c) {
          alarmTable.setValueAt("!", 0, i);
        }
      }
      else {
        alarmTable.setValueAt("Off", 0, i);
      }

      // Bit 0x08 of byte 4 sets the "Loss U-bus Sync" row to "ok". Byte 14 fills the SES row.
      if ( (Mux.alarmMem[portOfs + 4] & 0x08) != 0) {
        alarmTable.setValueAt("ok", 1, i);
      }

      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[portOfs + 14])), 2, i);
    }
  } // of processAlarms()

  /**
   * Scans screen
   * If there is any channel description, it adds a description into a list
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum - 1] = boardId;

    for (int in = 0; in < 9; in++) {
      String st = table.getValueAt(in % 3, colDescription + (in / 3) * 4).toString().trim();
      if (st.length() > 0) {
        // Channels are stored as 0..8 and port names as 128..130, so the two ranges cannot
        // collide.
        Mux.descriptions.add(slotNum - 1, in, st);
      }
    }
    for (int in = 0; in < 3; in++) {
      String st = portName[in].getText().trim();
      if (st.length() > 0) {
        Mux.descriptions.add(slotNum - 1, 128 + in, st);
      }
    }
  } // of addDescriptions()

  public void clearSelected() {
    for (int row = selectedMinRow; row <= selectedMaxRow; row++) {
      int stream = table.getValueAt(row, colStrm + (selectedCol / 4) * 4).hashCode() - 1;
      int tsl = table.getValueAt(row, colTS + (selectedCol / 4) * 4).hashCode();
      if (stream > 0) {
        Mux.crossTable.clearIFdescription(stream, tsl);
        Mux.crossTable.slots[stream][tsl] = 0;
        Mux.crossTable.chans[stream][tsl] = 0;

        table.setValueAt(new Integer(0), row, colStrm + (selectedCol / 4) * 4); // empty cell
        table.setValueAt(new Integer(0), row, colTS + (selectedCol / 4) * 4); // empty cell
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * If inMouseEvent.isPopupTrigger(), then insert popup menu
   *
   * @param inMouseEvent
   *            MouseEvent
   */
  public void maybeShowPopup(MouseEvent inMouseEvent) {
    if (inMouseEvent.isPopupTrigger()) {
      if ((selectedCol % 4) == colChan) {
        popupConnect.show(inMouseEvent.getComponent(), inMouseEvent.getX(), inMouseEvent.getY());
      }
      else if ((selectedCol % 4) == colDescription) {
        popupFill.show(inMouseEvent.getComponent(), inMouseEvent.getX(), inMouseEvent.getY());

      }
    }
  } // of maybeShowPopup()

  /**
   * Fill the column of cells
   */
  public void fillSelected() {
    // The first selected cell is copied down the selected rows of the same column. Channel label
    // columns are left alone.
    if ((selectedCol % 4) != colChan) { // Because there are some non-mergable areas
      Object obj = table.getValueAt(selectedMinRow, selectedCol);
      for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
        table.setValueAt(obj, i, selectedCol);
      }
    }
  } // of fillSelected()


  /**
   *
   * @return int; Board id
   */
  public int getBoardId() {
    return boardId;
  }


  /**
   * Card icon or image for bottom color scheme
   *
   * @return ImageIcon
   */
  public ImageIcon getIcon() {
    return new ImageIcon("resources/ISDN.jpg");
  } // of getIcon()


  /**
   *
   * @return IntStringClass[]
   */
  public IntStringClass[] getSync() {
    IntStringClass[] syncs;
    syncs = new IntStringClass[3];
    for (int ifc = 0; ifc < 3; ifc++) {
      // The sync word is 256*(slotNum*16 + port) + 0x18, with port 1..3. applyFunction decodes the
      // port back from the high byte.
      int prt = 256 * (slotNum * 16 + (ifc + 1)) + 24; // 24 == 0x18
      syncs[ifc] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(ifc + 1)); // Slot X Port Y
    }
    return syncs;
  } // of getSync()

  /**
   * Get alarm types
   *
   * @return IntStringClass[]
   */
  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] types;
    types = new IntStringClass[3]; // Port types
    for (int ifc = 0; ifc < 3; ifc++) {
      // Alarm type offsets step by 16 per slot and 1 per port.
      int prt = (slotNum - 1) * 16 + ifc; // Memory offect
      types[ifc] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(ifc + 1)); // Slot X Port Y
    }
    return types;
  } // of getAlarmTypes()

  /**
   *
   */
  public void setCasInCross() {
  } // do nothing


  /**
   *
   * @param inRow int
   * @param inTxt String
   */
  public void changeDescription(int inRow, String inTxt) {
    String columnChanDescription = table.getValueAt(inRow % 3, colDescription + (inRow / 3) * 4).toString();
    // User text is never replaced. Only an empty cell or a backquote-prefixed TEI is overwritten.
    if ((columnChanDescription.length() == 0) || (columnChanDescription.substring(0, 1).equalsIgnoreCase("`"))) { // Description column must be empty or TEI
      table.setValueAt(inTxt, inRow % 3, colDescription + (inRow / 3) * 4); // set TEI only if Description is empty
    }
  } // of changeDescription()


  /**
   *
   */
  public void trackDescriptions() {
    for (int ch = 0; ch < 9; ch++) {
      // Only connected channels (stream non-zero) publish their description into the cross table.
      int stream = table.getValueAt(ch % 3, colStrm + (ch / 3) * 4).hashCode();
      int timeSlot = table.getValueAt(ch % 3, colTS + (ch / 3) * 4).hashCode();
      if (stream != 0) { // stream is connected
        Mux.crossTable.putIFdescription(stream - 1, timeSlot);
      }
    }
  } // of trackDescriptions()


  /**
   * For the table Description cell...
   *
   * @param inRow int
   * @return String[] { portNo, subPortNo, "", description }
   */
  public String[] getIFParams(int inRow) {
    String[] ifPars;
    ifPars = new String[4];
    ifPars[0] = Integer.toString(inRow / 3 + 1);
    ifPars[1] = Integer.toString(inRow % 3 + 1);
    ifPars[2] = "";
    ifPars[3] = "";
    String columnChanDescription = table.getValueAt(inRow % 3, colDescription + (inRow / 3) * 4).toString();
    // The same rule as getIFDescription applies: only B rows with non-TEI text give a description.
    if ((columnChanDescription.length() > 0) & (inRow % 3 < 2)
        && (!columnChanDescription.substring(0, 1).equalsIgnoreCase("`"))) { // Description column must be used
      ifPars[3] = columnChanDescription;
    }
    return ifPars;
  } // of getIFParams()


  /**
   * Select streams action
   */
  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // selectedStrm must follow the selector before the cross table is redrawn.
      selectedStrm = selectStreams.getSelectedIndex();
      displayStrmsInCrossTable();
    }
  } // of class El4xe1_selectStreams_actionAdapter


  /**
   * Overrided table model
   */
  static class IsdnNTModel extends InterfaceTableModel {
    IsdnNT parent;
    private final IsdnNT board;

    IsdnNTModel(IsdnNT inBoard, IsdnNT inParent) {
      board = inBoard;
      parent = inParent;
      columnNames = new String[] { "Ch", "Description", "Strm", "TS", "Ch", "Description",
          "Strm", "TS", "Ch", "Description", "Strm", "TS"};

      data = new Object[3][12];
      for (int i = 0; i < 3; i++) {
        data[0][i * 4] = "B1";
        data[1][i * 4] = "B2";
        data[2][i * 4] = "";
        data[0][i * 4 + 1] = "";
        data[1][i * 4 + 1] = "";
        data[2][i * 4 + 1] = "";
        data[0][i * 4 + 2] = new Integer(0);
        data[1][i * 4 + 2] = new Integer(0);
        data[2][i * 4 + 2] = new Integer(0);
        data[0][i * 4 + 3] = new Integer(0);
        data[1][i * 4 + 3] = new Integer(0);
        data[2][i * 4 + 3] = new Integer(0);
      }
      data[2][0] = "D";
      data[2][1] = "For all 3 chans";

      if (Mux.descriptions.boardId[parent.slotNum - 1] == parent.boardId) { // the same board type
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          // Channel j goes to row j % 3 and to the Description column of port j / 3.
          if (j < 64) { // channels
            data[j % 3][(j / 3) * 4 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
          }
        }
      }
    } // of ...Model()

    /**
     * The Cell's tooltip returned only for Description column
     *
     * @param inCol int
     * @return boolean
     */
    public boolean isReturnToolTip(int inCol) {
      return ((inCol % 4) == parent.colDescription);
    } // of isReturnToolTip()

    /**
     * Only Description column is to be enabled
     *
     * @param inRow int
     * @param inCol int
     * @return boolean
     */
    public boolean isCellEditable(int inRow, int inCol) {
      // Only the Description column (offset 1, as in columnNames) is editable, and only on the B
      // rows. The D row's text is fixed.
      if (((inCol % 4) != 1) | (inRow > 1)) { // Only Description can be edited
        return false;
      }
      return true;
    } // of isCellEditable()

  } // of class IsdnNTModel


  /**
   * Overrided table model
   */
  static class Alarm2xe1Model extends InterfaceTableModel {
    private final IsdnNT board;

    Alarm2xe1Model(IsdnNT inBoard) {
      board = inBoard;
      data = new Object[3][4];
      columnNames = new String[] { "P1", "P2", "P3", "Description"};
      for (int i = 0; i < 3; i++) {
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
      }
      data[0][3] = "Loss U-bus Sync";
      data[1][3] = "NT-LT D channel";
      data[2][3] = "SES";
    } // of Alarm2xe1Model()
  } // of class Alarm2xe1Model


} // of class IsdnNT
