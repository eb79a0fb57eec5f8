/*
 * Configures a three-port ISDN line-termination board and links its nine channels (B1, B2 and D
 * per port) to the shared cross-connect table. Channel ch lives at table row ch%3 within the
 * four-column group ch/3, and the Strm and TS cells hold Integers read back through hashCode(),
 * where 0 means unconnected. applyFunction packs the port flags and a 64-byte timeslot-to-channel
 * map into the board's config block, and reloadFunction rebuilds the table from that block and
 * then calls connectIF to re-register every connection. Port names and channel descriptions go to
 * the shared description store under indexes 128 and up and 0 to 8.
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
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class IsdnLT extends Digital4MBoard {
  static String portText = null;
  int selectedPort = 0;
  /**
   * Port-on state read from config or taken from a checkbox, one flag per port.
   */
  boolean[] portOnCfg = new boolean[]{true,true,true};
  
  
  JPanel chanBankPane;
  /**
   * One pane, name field and "Port On" checkbox per port, indexed by port number 0 to 2.
   */
  JPanel[] chanBankPanes = new JPanel[3];
  JTextField[] portName = new JTextField[3];
  JCheckBox[] portOn = new JCheckBox[3];
  
  public IsdnLT() {
    boardName = "ISDN-LT";
    boardId = 0xA6;
    // When only the board's name and id are wanted, the constructor stops here and builds no
    // components.
    if (getNames) return;
    chanBankPane = new JPanel();
     
    streamsToAttachBoard();
    chanBankPane.setLayout(new BoxLayout(chanBankPane, BoxLayout.LINE_AXIS     ));
    chanBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    selectedStrm = 0;
    selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());



    // Builds one column per port: a name field above an on/off checkbox, then a vertical
    // separator.
    for (int i=0; i<3; i++) {
      chanBankPanes[i] = new JPanel();
      chanBankPanes[i].setLayout(new BoxLayout(chanBankPanes[i], BoxLayout.Y_AXIS     ));

      portName[i] = new JTextField(8);
      // Leaving a port name field flags the descriptions for re-tracking.
      portName[i].addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {}
        public void focusLost(FocusEvent e) {AnyBoard.needTrack = true;} });
      chanBankPanes[i].add(portName[i]);
      chanBankPanes[i].add(Box.createVerticalStrut(0));
      portOn[i] = new JCheckBox("Port On");
      chanBankPanes[i].add(portOn[i]);
      chanBankPanes[i].add(Box.createVerticalStrut(0));
      chanBankPane.add(chanBankPanes[i], BorderLayout.CENTER);
      chanBankPane.add(new JSeparator(SwingConstants.VERTICAL));
    }




    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(selectStreams, BorderLayout.NORTH);
    northButtonPane.add(chanBankPane, BorderLayout.CENTER);

    // The same board is passed as both owner and parent of the model.
    table.setModel(new IsdnLTModel(this, this));

    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight+2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);




    // Each port takes four adjacent columns, so column i*4+k is field k of port i.
    for (int i=0; i<3; i++) {
      table.getColumnModel().getColumn(i*4+0).setPreferredWidth(25);
      table.getColumnModel().getColumn(i*4+1).setPreferredWidth(100);
      table.getColumnModel().getColumn(i*4+2).setPreferredWidth(30);
      table.getColumnModel().getColumn(i*4+3).setPreferredWidth(25);
      
      table.getColumnModel().getColumn(colChan+i*4).setCellRenderer(new GetSelectedRender());
      table.getColumnModel().getColumn(colDescription+i*4).setCellRenderer(new BoardRender(table, colStrm+i*4, false, false));
      table.getColumnModel().getColumn(colStrm+i*4).setCellRenderer(new BoardRender(table, colStrm+i*4, true, false));
      table.getColumnModel().getColumn(colTS+i*4).setCellRenderer(new BoardRender(table, colStrm+i*4, true, false));

    }


    setMouseListener();
    setSelection();
    // Any cell edit flags re-tracking, and an edit in a stream column re-checks all nine stream
    // cells.
    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
      if (e.getType() == TableModelEvent.UPDATE) {
        AnyBoard.needTrack = true;
        int j = e.getColumn();

        // the stream selector is locked while any channel is connected
        if (j%4 == colStrm) {
          boolean f=false;
          // k walks the nine channels: row k%3, port group k/3.
          for (int k=0; k<9; k++) f |= table.getValueAt(k%3, colStrm+(k/3)*4).hashCode() != 0;
          selectStreams.setEnabled(!f);
        }


      }
    }  });
    

    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);

    // port names are stored under description indexes 128 and up
    if (Mux.descriptions.boardId[slotNum-1] == boardId)
      for (int i=0; i<Mux.descriptions.list[slotNum-1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum-1, i);
        // The loop reaches this call only when the stored descriptions belong to a board with this
        // id in this slot.
        if ((j>127) & (j<132)) portName[j-128].setText(Mux.descriptions.getName(slotNum-1, i));
      }

    setComponentsListener(getComponents());
  }
//------------------------------------------------------
  public void streamsToAttachBoard() {
    // Each combo index is one pair of streams, e.g. i=2 gives "Streams 5-6".
    for(int i = minDoubleStream; i <= maxDoubleStream; i++) {
      selectStreams.addItem("Streams " + (i*2+1) + "-" + (i*2+2));
    }
  }
//----------------------------------------------------
  public void connectIF(int portNum) {
    // Only the named port's flag is refreshed, but all nine channels are registered below.
    portOnCfg[portNum] = portOn[portNum].isSelected();




    for (int i=0; i<9; i++) {

      // Integer.hashCode() returns the int value, so this reads the stored stream number; streams
      // are 1-based, so the cross table row is strm-1.
      int strm = table.getValueAt(i%3, colStrm+(i/3)*4).hashCode();
      int ts = table.getValueAt(i%3, colTS+(i/3)*4).hashCode();
      if (strm != 0) {
        Mux.crossTable.slots[strm-1][ts] = slotNum;
        Mux.crossTable.chans[strm-1][ts] = i;
      }
    }
  }
//----------------------------------------------------
  public String toString() {
    return boardName;

  }
//----------------------------------------------------
  public String getFrameName() {
    String st ;
    // Byte 2081 of the slot's 128-byte region holds a version; 0 leaves it out of the title, e.g.
    // slot 2 reads index 2209.
    st = Mux.cfgMem[2081+(slotNum-1)*128] == 0 ?
       "3 Ports "+boardName+" in":
       "3 Ports "+ boardName + " (ver. "+Integer.toString(Mux.cfgMem[2081+((slotNum-1)*128)])+")"+" in ";
    return st;
  }
//---------------------------------------------------------
  public String getBoardName() {
    return boardName;
  }
//---------------------------------------------------------
//----------------------------------------------------
  public ImageIcon getIcon() {
    return  new ImageIcon("resources/ISDN.jpg");
  }  
//----------------------------------------------------
  public String getIFDescription(int ch) {
    String st = "LT-S"+Integer.toString(slotNum);
    // Only B channels (row 0 or 1) carry a port part; the D row gives "LT-S<slot>-D".
    if(ch%3 < 2) {
      if (portName[ch/3].getText().length() > 0) st += "-" + portName[ch/3].getText();
      else {
          st = st + "-" + "P" + Integer.toString(ch/3+1);
       }
    }

    // A description counts only on a B channel and only if it does not start with a backtick;
    // otherwise the default channel label is used, e.g. slot 3, ch=4, no names gives
    // "LT-S3-P2-B2".
    String str = table.getValueAt(ch%3, colDescription+(ch/3)*4).toString();
    if (((str.length() > 0) & (ch%3 < 2)) && (str.substring(0,1).equalsIgnoreCase("`")==false))
      st += "-" + str;
    else {
      if (ch%3 < 2) st += "-" + "B" + Integer.toString(ch%3+1);
      else st += "-" + "D";
    }

  return st;
  }

//-----------------------------------------------------
  public void setFromCross(int ch, int stm, int ts) {
    // The table listener fires on each of these writes, which can lock the stream selector.
    table.setValueAt(new Integer(stm), ch%3, colStrm+(ch/3)*4);
    table.setValueAt(new Integer(ts), ch%3, colTS+(ch/3)*4);
  }
//-----------------------------------------------------
  public void changeSelection(int row) {
    // Moves the table selection to the Ch cell of channel row, e.g. row 5 selects row 2 of port
    // group 1.
    table.changeSelection(row%3, colChan+(row/3)*4, false, false);
     
  }
//----------------------------------------------------
  public void clearConnections() {
    for (int i=0; i<9; i++) {
      // Subtracting 1 turns the 1-based table stream into the cross table row index.
      int stm =  table.getValueAt(i%3, colStrm+(i/3)*4).hashCode()-1;
      int ts = table.getValueAt(i%3, colTS+(i/3)*4).hashCode();
      if (stm > 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(new Integer(0), i%3, colStrm+(i/3)*4);
        table.setValueAt(new Integer(0), i%3, colTS+(i/3)*4);
      }
    }
    // Descriptions are refreshed once, after all entries have been cleared.
    Mux.crossTable.updateIFDescriptions();
  }
//------------------------------------------------------
  public int getSelectedRange() {
    // Ranges are only meaningful on a Ch column; -1 tells the caller nothing usable is selected.
    if((selectedCol%4 != colChan)) return -1;
    // In the second and third port groups the selection is capped at row 1, so their D rows are
    // never in range.
    if((selectedCol > colChan) & (selectedMaxRow > 1))
      selectedMaxRow = 1;
    return  selectedMaxRow - selectedMinRow;
  }  
//-----------------------------------------------------
  public int getIfBoardChannel(int row) {
    // Converts a row offset inside the selection to a board channel, e.g. selectedCol/4=1,
    // selectedMinRow=0, row=1 gives channel 4.
    return row+selectedMinRow+((selectedCol/4)*3);
  }
//-----------------------------------------------------
  public void showConnection() {
    // Acts only when the table itself has focus, so that focus changes elsewhere do not move the
    // cross table highlight.
    if (table.isFocusOwner()) {
      Rack.slotWhereMadeSelection = slotNum;
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      if (selectedCol%4 == colChan) {
        int stm = table.getValueAt(selectedMinRow, colStrm+(selectedCol/4)*4).hashCode();

        if (stm != 0) {
          int ts = table.getValueAt(selectedMinRow, colTS+(selectedCol/4)*4).hashCode();
          // Odd streams select cross table view 0 and even streams view 1, e.g. stream 6 gives
          // (0)^1 = 1.
          int tabl = (stm % 2) ^ 1;
          Mux.crossTable.displayStream(tabl, stm-1);

          Mux.crossTable.showConnectionFromIF(tabl, ts);
        }
      }
    }
  }
//----------------------------------------------------
  public void applyFunction(int fromSlot) {
    // Config bytes are cleared before the board's fields are written into them.
    clearMuxCfg(fromSlot);
    Mux.cfgMem[cfgBase] = (byte)boardId;
    Mux.cfgMem[cfgBase+1] = (byte)getRequiredVersion();
    // Byte 34 is always set to 7 for this board.
    Mux.cfgMem[cfgBase+34] = (byte)7;
    // Byte 48 stores the combo index of the selected stream pair, which reloadFunction uses to
    // rebuild stream numbers.
    Mux.cfgMem[cfgBase+48] = (byte)selectStreams.getSelectedIndex();
    getSync();

    // Port flags are inverted: 0 means on, 1 means off, at bytes 59, 57 and 55 for ports 1, 2 and
    // 3.
    Mux.cfgMem[cfgBase+59] = portOn[0].isSelected() ? (byte)0:(byte)1;
    Mux.cfgMem[cfgBase+57] = portOn[1].isSelected() ? (byte)0:(byte)1;
    Mux.cfgMem[cfgBase+55] = portOn[2].isSelected() ? (byte)0:(byte)1;


    // The 64-byte map at offset 64 is zeroed first so that removed connections leave no stale
    // codes.
    for (int ts=0; ts<64; ts++) Mux.cfgMem[cfgBase+64+ts] = (byte)0;
    for (int ch=0; ch<9; ch++) {
      int s = table.getValueAt(ch%3, colStrm+(ch/3)*4).hashCode();
      int t = table.getValueAt(ch%3, colTS+(ch/3)*4).hashCode();
      // Timeslots of even streams land in the upper 32 bytes, e.g. s=6, t=10 gives (6^1)&1=1 and
      // index 42.
      int ts =t%32+((s^1)&1)*32;
      if ((t!=0) & (ch%3 !=2)) {
        // B channels get codes 1 to 6 (ch 0,1 → 1,2; 3,4 → 3,4; 6,7 → 5,6), and only port 1's D
        // channel is written, as 31; cells with TS 0 are not written.
        if (ch < 2) Mux.cfgMem[cfgBase+64+ts] = (byte)(ch+1); 
        else
          if (ch < 5) Mux.cfgMem[cfgBase+64+ts] = (byte)ch; 
          else Mux.cfgMem[cfgBase + 64 + ts] = (byte)(ch - 1);
      }
      else if ((t!=0) & (ch == 2)) Mux.cfgMem[cfgBase+64+ts] = 31;

    }
  }
//-----------------------------------------------------
  public void reloadFunction() {
    // Stream numbers below are rebuilt as (ts>>5) + crossstrm*2 + 5, the inverse of the parity
    // used in applyFunction.
    int crossstrm = Mux.B2I(Mux.cfgMem[cfgBase+48]);
    selectedStrm = crossstrm;
    selectStreams.setSelectedIndex(crossstrm);

    
    // Bit 0 clear means the port is on, matching the inverted flags written by applyFunction.
    portOnCfg[0] = (Mux.cfgMem[cfgBase+59]&1)==0;
    portOnCfg[1] = (Mux.cfgMem[cfgBase+57]&1)==0;
    portOnCfg[2] = (Mux.cfgMem[cfgBase+55]&1)==0;

    for (int ts=0; ts<64; ts++) {  
      // A code of 0 marks a free timeslot.
      int ch =Mux.cfgMem[cfgBase+64+ts];
      if (ch != 0)
      if (ch != 31) {
        // Codes pair up by port: 1,2 → port 0, 3,4 → port 1, 5,6 → port 2.
        int prt = (Mux.cfgMem[cfgBase+64+ts] - 1)/2;
        ch=Mux.cfgMem[cfgBase+64+ts];
        // Shifts codes back to channel numbers, e.g. 2 → 1, 3 → 3, 5 → 6; ch%3 then gives the row.
        if (ch<3) ch--;
        if (ch>4) ch++;
        

        // Example: byte 42 with crossstrm 0 gives stream 1+0+5 = 6 and TS 42&0x1f = 10.
        table.setValueAt(new Integer((ts >> 5) + crossstrm*2+5), ch%3, colStrm+prt*4);
        table.setValueAt(new Integer(ts & 0x1f), ch%3, colTS+prt*4);
        
      }
      else {
        // Code 31 always goes to the D row of the first port group.
        table.setValueAt(new Integer((ts >> 5) + crossstrm*2+5), 2, colStrm);
        table.setValueAt(new Integer(ts & 0x1f), 2, colTS);
      }
    }
    // The checkboxes are set before connectIF reads port 0's box back into portOnCfg.
    for (int i=0; i<3; i++) portOn[i].setSelected(portOnCfg[i]);    

    // Registers all nine restored connections in the cross table.
    connectIF(0);
  }
//----------------------------------------------------
  public void alarmInit() {
    // Three port columns share the AlarmRender; the fourth column is the row label.
    alarmTable.setModel(new Alarm2xe1Model(this));
    for (int i=0; i<3; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(3).setPreferredWidth(185);
    super.alarmInit();
  }

//----------------------------------------------------
  public void processAlarms() {
    super.processAlarms();
    
    // All nine status cells are blanked so that only conditions found in this pass are shown.
    for (int i=0; i<3; i++) 
      for (int j=0; j<3; j++) alarmTable.setValueAt("", j, i);
    // Each slot owns 64 alarm bytes, and each port uses a 16-byte block within them, e.g. slot 2
    // port 3 starts at 96.
    int b0 = (slotNum-1)*64;
    for (int i=0; i<3; i++) {
      int b = b0 + (i*16);
      
    if (portOn[i].isSelected()) {
      // Row 0 shows "!" for an enabled port whose status byte is not 0x0C, and "Off" for a
      // disabled port; this byte is read at b0+i, not in the port's block.
      if (Mux.alarmMem[b0+i] != (byte)0x0C) alarmTable.setValueAt("!", 0, i);
      } else alarmTable.setValueAt("Off", 0, i);
      // Row 1 shows "ok" when bit 3 of the port block's byte 4 is set.
      if ((Mux.alarmMem[b+4] & 8) != 0) alarmTable.setValueAt("ok", 1, i);
      // Row 2 shows the count held in the port block's byte 14.
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+14])), 2, i);

    }
  }

//----------------------------------------------------
  public void addDescriptions() {
    // Records the board id so that a later load only restores descriptions saved for the same
    // board type in this slot.
    Mux.descriptions.boardId[slotNum-1] = boardId;

    // Channel descriptions are stored under indexes 0 to 8, and empty ones are skipped.
    for (int i=0; i<9; i++) {
      String st = table.getValueAt(i%3, colDescription+(i/3)*4).toString().trim();
      if (st.length() > 0) Mux.descriptions.add(slotNum-1, i, st);
    }
    // Port names use indexes 128 to 130, the range the constructor reads back.
    for (int i=0; i<3; i++) {
      String st = portName[i].getText().trim();
      if (st.length() > 0) Mux.descriptions.add(slotNum-1, i+128, st);
    }   
  }
//------------------------------------------------------
  public void clearSelected() {
    // Clears only the selected rows of the selected port group, using the same steps as
    // clearConnections.
    for (int i=selectedMinRow; i<=selectedMaxRow; i++) {
      int stm =  table.getValueAt(i, colStrm+(selectedCol/4)*4).hashCode()-1;
      int ts = table.getValueAt(i, colTS+(selectedCol/4)*4).hashCode();
      if (stm > 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(new Integer(0), i, colStrm+(selectedCol/4)*4);
        table.setValueAt(new Integer(0), i, colTS+(selectedCol/4)*4);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }
//------------------------------------------------------
  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      // Ch columns get the connect menu, description columns the fill menu, and other columns
      // none.
      if(selectedCol%4 == colChan)    
        popupConnect.show(e.getComponent(), e.getX(), e.getY());
      else  if(selectedCol%4 ==colDescription)
       popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  }
//---------------------------------------------------
  public void fillSelected() {
    // Copies the top selected cell down the selection; Ch columns hold fixed labels and are never
    // filled.
    if (selectedCol%4 != colChan) {
      Object o = table.getValueAt(selectedMinRow, selectedCol);
      for (int i=selectedMinRow; i<=selectedMaxRow; i++) {
        table.setValueAt(o, i, selectedCol);
      }
    }
  }
//---------------------------------------------------
  public int getBoardId() {
    return boardId;
  }
//---------------------------------------------------
  public IntStringClass[] getSync() {
    // No sync sources are offered; applyFunction calls this and discards the result.
    return null;
  }
//---------------------------------------------------
  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[3];
    for (int i=0; i<3; i++) {
      // Alarm ids give each slot 16 numbers, e.g. slot 2 port 3 gives id 18 and "Slot 2 P3".
      int prt = (slotNum-1)*16+i;
      sb[i] = new IntStringClass(prt, "Slot "+Integer.toString(slotNum)+" P"+ Integer.toString(i+1));
    }
    return sb;
  }
//-----------------------------------------------------
  public void setCasInCross() {
  }
//-----------------------------------------------------
  public void changeDescription(int ch, String des) {
    // An empty description or one starting with a backtick may be replaced; any other user text is
    // kept.
    String str = table.getValueAt(ch%3, colDescription+(ch/3)*4).toString();
    if ((str.length() == 0) || (str.substring(0,1).equalsIgnoreCase("`"))) 
    table.setValueAt(des, ch%3, colDescription+(ch/3)*4);
  }
//-----------------------------------------------------
  public void trackDescriptions() {
    // Pushes descriptions for every connected channel into the cross table at the 0-based stream.
    for (int j=0; j<9; j++) {
      int strm = table.getValueAt(j%3, colStrm+(j/3)*4).hashCode();
      int ts = table.getValueAt(j%3, colTS+(j/3)*4).hashCode();
      if (strm != 0) Mux.crossTable.putIFdescription(strm-1, ts);
    }
  }
//-----------------------------------------------------
  public String[] getIFParams(int ch) {
    // Holds the 1-based port, the 1-based channel within the port, an empty field and a
    // description.
    String[] param = new String[4];
    param[0]=Integer.toString(ch/3+1);
    param[1]=Integer.toString(ch%3+1);
    param[2]= "";
    param[3]="";
    String str = table.getValueAt(ch%3, colDescription+(ch/3)*4).toString();
     // Uses the same filter as getIFDescription: B channels only, with no leading backtick.
     if (((str.length() > 0) & (ch%3 < 2)) && (str.substring(0,1).equalsIgnoreCase("`")==false))
       param[3] = str;
    return param;
  }  
//----------------------------------------------------
  static class IsdnLTModel extends InterfaceTableModel {
    /**
     * Supplies slotNum, boardId and colDescription to the model.
     */
    IsdnLT parent;
    private final IsdnLT owner;

    IsdnLTModel(IsdnLT owner, IsdnLT parent) {
      this.owner = owner;
      this.parent = parent;
      // Three groups of Ch, Description, Strm and TS, one group per port.
      columnNames = new String[] {"Ch","Description","Strm","TS", "Ch","Description","Strm","TS", "Ch","Description","Strm","TS",};
      data = new Object[3][12];
      for (int i=0; i<3; i++) {
        data[0][i*4] = "B1";
        data[1][i*4] = "B2";
        data[2][i*4] = "";
        data[0][i*4+1] = "";
        data[1][i*4+1] = "";
        data[2][i*4+1] = "";
        data[0][i*4+2] = new Integer(0);
        data[1][i*4+2] = new Integer(0);
        data[2][i*4+2] = new Integer(0);
        data[0][i*4+3] = new Integer(0);
        data[1][i*4+3] = new Integer(0);
        data[2][i*4+3] = new Integer(0);
      }
      // The first port group's D row is labelled with a fixed description.
      data[2][0] = "D";
      data[2][1] = "For all 3 chans";

      // Only descriptions below index 64 are channel entries; index j fills row j%3 of group j/3.
      if (Mux.descriptions.boardId[parent.slotNum-1] == parent.boardId)
        for (int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum-1, i);
          if (j < 64) data[j%3][(j/3)*4+1] = Mux.descriptions.getName(parent.slotNum-1, i);
        }
    }
    /**
     * Tooltips are given only for description columns.
     */
    public boolean isReturnToolTip(int col) {
      return col%4 == parent.colDescription;
    }
    public boolean isCellEditable(int row, int col) {
      // Only the B1 and B2 description cells are editable; D rows, labels, streams and timeslots
      // are not.
      return ((col%4 != 1) | (row > 1)) ? false : true;
    }
  }
//------------------------------- ---------------------
  static class Alarm2xe1Model extends InterfaceTableModel {
        private final IsdnLT owner;

        Alarm2xe1Model(IsdnLT owner) {
      this.owner = owner;

      // Rows are the three alarm kinds, and columns are ports P1 to P3 plus a label.
      data = new Object[3][4];
      columnNames = new String[] {"P1","P2","P3","Description"};

      for (int i=0; i<3; i++) {
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
      }

      // Row order must match the rows written in processAlarms.
      data[0][3] = "Loss U-bus Sync";
      data[1][3] = "NT-LT D channel";
      data[2][3] = "SES";
    }
  }
//------------------------------------------------------ 
  class El4xe1_selectStreams_actionAdapter implements ActionListener {


    public void actionPerformed(ActionEvent e) {
      // Changing the stream pair redraws the cross table for the new pair.
      selectedStrm = selectStreams.getSelectedIndex();
      displayStrmsInCrossTable();

    }

  }


}
