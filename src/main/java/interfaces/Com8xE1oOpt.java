/*
 * Swing panel that configures a mux card with eight E1 ports and one optical port, and links each
 * E1 port to a stream in the shared cross-connect table. Each port has a name field, a stream
 * combo box (kept disabled), Port On and CAS boxes, and a five-digit binary NFAS pattern. Its 32
 * timeslots are written into Mux.crossTable as slot/channel pairs (channel = port*32+timeslot).
 * applyFunction packs the settings into fixed offsets of Mux.cfgMem, and reloadFunction reads them
 * back from the same offsets. processAlarms decodes status bits from Mux.alarmMem into an 11-row
 * alarm table, and descriptions move between the 32x16 channel table and Mux.descriptions.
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
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

// part of:
// Control card + 8xE1 over Optical
//
public class Com8xE1oOpt extends AnyBoard implements NFASconnect {
  /**
   * Window title that getFrameName hands out; it is shared by every instance.
   */
  static final String frameName = "Mux control + 8xE1 over Optic";
  static String portText=null;
  int selectedPort = 0;
  /**
   * Stream index each port feeds; connectIF keeps a value of 128 or more as stored, and the low
   * seven bits (&0x7f) give the table index.
   */
  int[] selectedStream = {0,1,2,3,12,13,14,15};
  /**
   * Stays true everywhere it is set, so timeslot 0 is always reserved for framing and skipped when
   * slots are mapped, checked or cleared.
   */
  boolean[] frameOnCfg = {true,true,true,true,true,true,true,true};
  boolean[] casOnCfg = {true,true,true,true,true,true,true,true};
  /**
   * Port-on state as last connected, as opposed to the live checkbox; disconnectIF clears slots
   * only when this is set.
   */
  boolean[] portOnCfg = {false,false,false,false,false,false,false,false};
  JPanel[] e1BankPane = new JPanel[8];
  JPanel[] farmecasPane = new JPanel[8];
  JPanel[] nfasPane = new JPanel[8];
  JPanel optPane;
  JPanel cfgE1Pane;
  JPanel cfgPane;
  JTextField[] portName = new JTextField[8];
  BoardBox[] selectStreams = new BoardBox[8];
  JCheckBox[] portOn = new JCheckBox[8];
  JCheckBox[] casOn = new JCheckBox[8];
  JFormattedTextField[] nfas = new JFormattedTextField[8];
  JCheckBox[] nfasCheck = new JCheckBox[8];
  JCheckBox optPortOn, optLoop;
  JCheckBox lanPortOn, fullDup,compressEn,filterDis;
  /**
   * Stream each port was last connected to, so it can be cleared after the combo selection or the
   * checkbox has already changed.
   */
  int[] prevSelectedStream = new int[8];

  /**
   * Builds the widgets, the channel table and the alarm buttons, sizes the scroll view, then
   * restores saved port names.
   */
  public Com8xE1oOpt() {
    int i,j, frameHeight;
    MaskFormatter nfasFormat=null;

    boardName = "8xE1oOpt";
    boardId = 0x99;
    // When only names are being collected, the constructor stops here and no widgets are built.
    if(getNames) return;
    JPanel boardPanel=new JPanel();
    boardPanel.setLayout(new BorderLayout());
    JScrollPane boardView=new JScrollPane(boardPanel);
    boardView.setLayout(new ScrollPaneLayout());

    // Five-character mask; combined with the valid characters below, it accepts only a five-digit
    // binary NFAS pattern.
    try{ nfasFormat=new MaskFormatter("#####"); }
    catch(ParseException ex) {}
    //
    cfgPane=new JPanel();
    cfgPane.setLayout(new BoxLayout(cfgPane,BoxLayout.Y_AXIS));
    cfgPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    cfgE1Pane=new JPanel();
    cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane,BoxLayout.LINE_AXIS));
    cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    nfasFormat.setValidCharacters("01");
    //
    for(i=0;i<8;i++) {
      e1BankPane[i]=new JPanel();
      farmecasPane[i]=new JPanel();
      nfasPane[i]=new JPanel();
      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i],BoxLayout.Y_AXIS));
      portName[i]=new JTextField(8);
      portName[i].addFocusListener(new El4xe1_portName(i));
      e1BankPane[i].add(portName[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      // BoardBox carries the port index, so the shared stream listener can tell which port fired
      // through getId().
      selectStreams[i]=new BoardBox(i);
      for(j=0;j<Mux.maxStreams;j++) selectStreams[i].addItem("Stream "+(j+1));
      // Sets the starting index from the default stream before the listener is attached, so no
      // connect event fires during construction.
      selectStreams[i].setSelectedIndex(selectedStream[i]&0x7f);
      selectStreams[i].setEnabled(false);
      selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
      e1BankPane[i].add(selectStreams[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      // Starts equal to selectedStream, so the first disconnect clears the stream the port starts
      // on.
      prevSelectedStream[i]=selectedStream[i];
      portOn[i]=new JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));
      farmecasPane[i].add(portOn[i]);
      casOn[i]=new JCheckBox("CAS");
      casOn[i].addActionListener(new CasOn_actionAdapter(i));
      farmecasPane[i].add(casOn[i]);
      e1BankPane[i].add(farmecasPane[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      nfas[i]=new JFormattedTextField(nfasFormat);
      nfas[i].setValue("11111");
      nfasCheck[i]=new JCheckBox("NFAS");
      nfasPane[i].add(nfas[i]);
      nfasPane[i].add(nfasCheck[i]);
      e1BankPane[i].add(nfasPane[i]);
      cfgE1Pane.add(e1BankPane[i]);
      cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
    }
    //
    optPane=new JPanel();
    optPane.setLayout(new BoxLayout(optPane,BoxLayout.X_AXIS));
    optPortOn=new JCheckBox("Optic Port On");
    optPortOn.setSelected(true);
    optPane.add(optPortOn);
    optLoop=new JCheckBox("Display Loop Alarm");
    optLoop.setSelected(false);
    optPane.add(optLoop);
    optPane.add(Box.createVerticalStrut(0));
    //
    cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
    //
    cfgPane.add(cfgE1Pane);
    //
    northButtonPane.add(optPane);
    northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    //
    table.setModel(new Com4xe1Model(this,this));
    table.getModel().addTableModelListener(new AnyBoardTableModelListener());
    //
    if(Mux.screenSize.height<1024) {
      // On screens under 1024 pixels high, rows and button margins are tightened so the board
      // fits.
      table.setRowHeight(Mux.fontHeight+2);
      sendButton.setMargin(new Insets(0,10,0,10));
      alarmButton.setMargin(new Insets(0,10,0,10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }
    tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
    tableContainer.add(table,BorderLayout.CENTER);
    //
    for(i=0;i<8;i++) {
      // Columns come in pairs per port: an even narrow "Ch" column and an odd wider "Description"
      // column.
      table.getColumnModel().getColumn(i*2).setPreferredWidth(25);
      table.getColumnModel().getColumn(i*2+1).setPreferredWidth(100);
    }
    //
    boardPanel.add(cfgPane,BorderLayout.NORTH);
    boardPanel.add(tableContainer,BorderLayout.CENTER);
    // kad zadovolji screnSize parametre
    JFrame boardFrame=new JFrame();
    // Packs a throwaway frame only to measure the natural height of the content, then disposes it
    // and uses that height minus 10 as the view's preferred height.
    boardFrame.getContentPane().add(boardView);
    boardFrame.pack();
    frameHeight=boardFrame.getSize().height;
    boardFrame.dispose();
    boardView.setPreferredSize(new Dimension(530,frameHeight-10));
    //
    setMouseListener();
    setSelection();
    //
    setLayout(new BorderLayout());
    add(northButtonPane,BorderLayout.NORTH);
    add(boardView,BorderLayout.CENTER);
    add(southButtonPane,BorderLayout.SOUTH);
    // ucitaj deskripcije; ovo moze bas ovdje
    if (Mux.descriptions.boardId[slotNum-1]==boardId) {
      for(i=0;i<Mux.descriptions.list[slotNum-1].size();i++) {
        j=Mux.descriptions.getIndex(slotNum-1, i);
        if(j>127 & j<136) portName[j-128].setText(Mux.descriptions.getName(slotNum-1,i));
      }
    }
    setComponentsListener(getComponents());
  } // Com8xE1oOpt()

  /**
   * Clears the slot and channel entries of the previously connected stream, for all 32 timeslots,
   * only if the port was on at the last connect.
   */
  void disconnectIF(int i) {
    for (int j=0; j<32; j++) {
      if(portOnCfg[i]) {
        Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j]=0;
        Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j]=0;
      }
    }
  } // disconnectIF(int i)

  /**
   * Copies the checkbox states into the cfg arrays and maps the port's timeslots onto its stream.
   * For port 2 timeslot 5, slots becomes slotNum and chans becomes 69. Timeslot 0, and timeslot 16
   * when CAS is on, are reset to 0.
   */
  public void connectIF(int i) {
    int j=0;

    frameOnCfg[i] = true;
    casOnCfg[i] = casOn[i].isSelected();
    portOnCfg[i] = portOn[i].isSelected();
    // A stored stream of 128 or more keeps its value; otherwise the combo index replaces it.
    if(selectedStream[i]<128) selectedStream[i] = selectStreams[i].getSelectedIndex();
    int selStrm=selectedStream[i]&0x7f;

    // Nothing is written when the port is off, but prevSelectedStream and the descriptions are
    // still updated below.
    for (j=0; j<32; j++) {
      if(portOnCfg[i]) {
        Mux.crossTable.cas[selStrm]=casOnCfg[i];
        Mux.crossTable.frame[selStrm]=frameOnCfg[i];
        Mux.crossTable.slots[selStrm][j]=slotNum;
        Mux.crossTable.chans[selStrm][j]=i*32+j;
        // Timeslot 16 carries CAS signalling, so it is left unmapped when CAS is on.
        if (casOnCfg[i] && j==16) {
          Mux.crossTable.slots[selStrm][j]=0;
          Mux.crossTable.chans[selStrm][j]=0;
        }
        if (frameOnCfg[i] && j==0) {
          Mux.crossTable.slots[selStrm][j]=0;
          Mux.crossTable.chans[selStrm][j]=0;
        }
      }
    }
    // Records the stream just used, so the next disconnect or port-off clears that stream.
    prevSelectedStream[i]=selectedStream[i];
    trackDescriptions();
  } // connectIF(int i)
  
  /**
   * Needs selectedStrm set by the caller. It returns true and unticks Port On if any timeslot of
   * that stream, from 1 up, is held by another board or by another channel. A mapping equal to
   * this port's own slotNum and i*32+j does not count as a conflict.
   */
  boolean checkForOcupiedPort(int i) {
    boolean sameCh;

    if(portOn[i].isSelected()) {
      for(int j=frameOnCfg[i]?1:0;j<32;j++) {
        sameCh=(Mux.crossTable.slots[selectedStrm][j]==slotNum &&
                Mux.crossTable.chans[selectedStrm][j]==i*32+j);
        // A slot value of 0 means free, so only nonzero entries that are not this port's own can
        // block.
        if(Mux.crossTable.slots[selectedStrm][j]!=0 && !sameCh) {
          JOptionPane.showMessageDialog(this,"Stream "+(selectedStrm+1)+
                  " is already occupied");
          portOn[i].setSelected(false);
          return true;
        }
      }
    }
    return false;
  } // checkForOcupiedPort(int i)

  /**
   * Handles a stream change: it frees the old stream, checks the new one, and connects only if it
   * is free.
   */
  class El4xe1_selectStreams_actionAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      BoardBox boardBox=(BoardBox)e.getSource();
      selectedPort=boardBox.getId();
      // Disconnect runs before the check, so the port's own old mapping is not seen as a conflict.
      disconnectIF(selectedPort);
      selectedStrm=boardBox.getSelectedIndex();
      if (!checkForOcupiedPort(selectedPort)) connectIF(selectedPort);
      Mux.crossTable.updateIFDescriptions();
      //
      displayStrmsInCrossTable();
    }
  } // class El4xe1_selectStreams_actionAdapter()
  
  class PortOn_actionAdapter implements java.awt.event.ActionListener {
    private int i;
    PortOn_actionAdapter(int _i) {
      super();
      i=_i;
    }
    public void actionPerformed(ActionEvent e) {
      int j;
      //
      if(portOn[i].isSelected()) {
        // selectedPort and selectedStrm are set first because checkForOcupiedPort and
        // displayStrmsInCrossTable read them.
        selectedPort=i;
        selectedStrm=selectStreams[selectedPort].getSelectedIndex();
        if (checkForOcupiedPort(selectedPort)) {
          // Returning here skips the description refresh and the redisplay below.
          return;
        }
        connectIF(selectedPort);
      } else {
        // Turning a port off clears descriptions and mappings of all 32 timeslots, including 0 and
        // 16, on the last connected stream.
        for (j=0; j<32; j++) {
          Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 0x7f,j);
          Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j]=0;
          Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j]=0;
        }
      }
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  } // class PortOn_actionAdapter()

  /**
   * Only acts while the port is on; toggling CAS on an off port changes nothing until Port On
   * reconnects it.
   */
  class CasOn_actionAdapter implements java.awt.event.ActionListener {
    private int i;
    CasOn_actionAdapter(int _i) {
      super();
      i=_i;
    }
    public void actionPerformed(ActionEvent e) {
      //
      selectedPort=i;
      if(portOn[i].isSelected()) {
        casOnCfg[i] = casOn[i].isSelected();
        // The backtick prefix marks an automatic description; getIFDescription, changeDescription
        // and getIFParams treat such text as empty.
        if(casOnCfg[i]) table.setValueAt("`CAS",16,colDescription+i*2);
        else table.setValueAt("",16,colDescription+i*2);
        //======================================
        selectedStrm=selectStreams[i].getSelectedIndex();
        connectIF(selectedPort);
        Mux.crossTable.updateIFDescriptions();
      }
    }
  } // class CasOn_actionAdapter()

  // umetnuto zbog deskripcija
  class El4xe1_portName implements FocusListener {
    int id;
    El4xe1_portName(int _id) {
      id=_id;
    }
    /**
     * Stores the text in the static portText so focusLost can tell whether the name was edited;
     * focusLost assumes focusGained ran first.
     */
    public void focusGained(FocusEvent e) {
      portText=portName[id].getText();
    }
    public void focusLost(FocusEvent e) {
      if(!portText.equals(portName[id].getText())) {
        AnyBoard.needTrack=true;
        // Deferred to the event queue; it renames the selected stream's entry in both cross-table
        // combo boxes to "Stream n name".
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            int i=selectStreams[id].getSelectedIndex();
            String st=("Stream "+(i+1)+" "+portName[id].getText());
            Mux.crossTable.jComboBox[0].removeItemAt(i);
            Mux.crossTable.jComboBox[0].insertItemAt(st,i);
            Mux.crossTable.jComboBox[1].removeItemAt(i);
            Mux.crossTable.jComboBox[1].insertItemAt(st,i);
          }
        });
      }
    }
  } // end of class El4xe1_portName

  //

  @Override
  public String toString() {
    return(boardName);
  } // toString()

  public String getFrameName() {
    return(frameName);
  } // getFrameName()

  public String getBoardName() {
    return(boardName);
  } // getBoardName()

  public ImageIcon getIcon() {
    return(new ImageIcon("resources/ctrlE1oOpt.jpg"));
  } // getIcon()

  /**
   * Builds a label as Opt-S<slot>-<port name or P n>-<user description or TS n>. With slot 15, ch
   * 70, and an empty name and cell, it gives Opt-S15-P3-TS6.
   */
  public String getIFDescription(int ch) {
    // rezultat je string s opisom kanala
    String st="Opt-";
    String str;

    st=st+"S"+Integer.toString(slotNum);
    // ch/32 selects the port (0 to 7) and ch%32 the timeslot row.
    if(portName[ch/32].getText().length()>0) st=st+"-"+portName[ch/32].getText();
    else st=st+"-P"+Integer.toString(ch/32+1);
    // A cell that starts with a backtick is automatic text, so the timeslot number is used
    // instead.
    if((str=table.getValueAt(ch%32,(ch/32)*2+1).toString()).length()>0 &&
      !str.substring(0,1).equalsIgnoreCase("`")) st=st+"-"+str;
    else st=st.concat("-TS"+Integer.toString(ch%32));
    return(st);
  } // getIFDescription(int ch)
  
  public void changeSelection(int row) {
    // Maps a channel number to its table cell, for example 70 goes to row 6, column 5.
    table.changeSelection(row%32,(row/32)*2+1,false,false); // selekt tu gdje je kursor
  } // changeSelection(int row)

  /**
   * Clears timeslots 1 to 31 of every port's current stream, whatever the Port On state.
   */
  public void clearConnections() {
    int i,j;

    for(i=0;i<8;i++) {
      for(j=frameOnCfg[i]?1:0;j<32;j++) {
        Mux.crossTable.clearIFdescription(selectedStream[i]&0x7f,j);
        Mux.crossTable.slots[selectedStream[i]&0x7f][j]=0;
        Mux.crossTable.chans[selectedStream[i]&0x7f][j]=0;
      }
    }
    Mux.crossTable.updateIFDescriptions();
  } // clearConnections()

  // interface

  public int getIfBoardChannel(int i) {
    // Converts the table selection into a board channel, for example column 3, first row 5 and i 0
    // give 37.
    return(i+selectedMinRow+(selectedCol/2)*32);
  } // getIfBoardChannel(int i)

  public void displayStrmsInCrossTable() {
    // The side of the cross table is chosen by port parity: even ports use 0 and odd ports use 1.
    Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
  } // displayStrmsInCrossTable()

  public void showConnection() {
    // This local variable hides the selectedPort field, so the field is left unchanged here.
    int selectedPort;

    if(table.isFocusOwner()) {
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      selectedPort=selectedCol/2;
      selectedStrm=selectStreams[selectedPort].getSelectedIndex();
      Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
      // Stops after showing the stream when the framing row is selected or the port is off; there
      // is no mapped connection to highlight then.
      if((frameOnCfg[selectedPort] && selectedMinRow<=0) ||
              !portOn[selectedPort].isSelected()) return;
      Mux.crossTable.showConnectionFromIF(selectedPort%2,selectedMinRow);
    }
  } // showConnection()

  /**
   * Packs the UI state into cfgMem. The mask bytes at 3874, 3875 and 3878 are zeroed first and
   * then rebuilt bit by bit, one bit per port.
   */
  public void applyFunction(int fromSlot) {
    int i, j, nfasBits;
    String st, digit;

    Mux.cfgMem[cfgBase]=(byte)boardId;
    Mux.cfgMem[3906]=(byte)(5);
    // Bit 0x20 is set when the optical port is unchecked, and bit 0x80 when loop alarm display is
    // on.
    Mux.cfgMem[3903]=(byte)(((optPortOn.isSelected())?0:0x20)|
                            ((optLoop.isSelected())?0x80:0));
    Mux.cfgMem[3874]=(byte)0;
    Mux.cfgMem[3875]=(byte)0;
    Mux.cfgMem[3878]=(byte)0;
    for(i=0;i<8;i++) {
      // Stores the full stream value, high bit included; reloadFunction reads it back the same
      // way.
      Mux.cfgMem[3890+i]=(byte)selectedStream[i];
      Mux.cfgMem[3873]=(byte)0xff;
      Mux.cfgMem[3874]|=(casOn[i].isSelected())?1<<i:0;
      Mux.cfgMem[3875]|=(portOn[i].isSelected())?1<<i:0;
      nfasBits=0;
      st=nfas[i].getValue().toString();
      // Reads the pattern most significant digit first, so "10110" becomes 22.
      for(j=0;j<st.length();j++) {
        digit=st.substring(j, j+1);
        nfasBits<<=1;
        nfasBits|=Integer.parseInt(digit);
      }
      // Stored inverted in five bits, so 22 is written as 9; reloadFunction undoes this with the
      // same XOR.
      Mux.cfgMem[3879+i]=(byte)(nfasBits^31);
      // This bit is set when the NFAS box is unticked.
      Mux.cfgMem[3878]|=(nfasCheck[i].isSelected())?0:1<<i;
      if(portOn[i].isSelected()) {
        int idx=i;
        // Ports 4 to 7 move to positions 12 to 15, matching the default streams and the numbers in
        // getNFASstreams.
        if(i>3) idx+=8;
        Mux.cfgMem[idx+3928]=(byte)(nfasBits^31);
        // The 16-bit mask is split into a low byte at 3952 and a high byte at 3953, for example
        // idx 13 gives 0x2000, which touches only 3953.
        int mask=1<<idx;
        // A ticked NFAS box clears the port's bit and an unticked one sets it. Bits of ports that
        // are off keep their old value because these bytes are never zeroed.
        if(nfasCheck[i].isSelected()) {
          mask=mask^0xffff;
          Mux.cfgMem[3952]&=(byte)mask;
          Mux.cfgMem[3953]&=(byte)(mask>>8);
        } else {
          Mux.cfgMem[3952]|=(byte)mask;
          Mux.cfgMem[3953]|=(byte)(mask>>8);
        }
      }
    }
  } // applyFunction()

  /**
   * Restores the UI and the cfg arrays from the cfgMem layout that applyFunction writes.
   */
  public void reloadFunction() {
    int i;
    String st, ss;

    for(i=0;i<8;i++) {
      frameOnCfg[i] = true;
      casOnCfg[i] = (Mux.cfgMem[3874]&1<<i)!=0;
      casOn[i].setSelected(casOnCfg[i]);
      portOnCfg[i] = (Mux.cfgMem[3875]&1<<i)!=0;
      portOn[i].setSelected(portOnCfg[i]);
      // Undoes the XOR and pads to five digits, for example stored 30 gives 1, which becomes
      // "00001".
      st=Integer.toBinaryString(Mux.cfgMem[3879+i]^31);
      if(st.length()<5) {
        ss="00000".substring(st.length());
        st=ss.concat(st);
      }
      nfas[i].setValue(st);
      nfasCheck[i].setSelected((Mux.cfgMem[3878]&1<<i)==0);
      // The stored stream becomes both current and previous, so later disconnects clear the stream
      // reloaded here.
      selectedStream[i]=Mux.B2I(Mux.cfgMem[3890+i]);
      prevSelectedStream[i]=selectedStream[i];
      int strmIdx=selectedStream[i]&0x7f;
      selectStreams[i].setSelectedIndex(strmIdx);
      selectStreams[i].setEnabled(false);
      st=("Stream "+(strmIdx+1)+" "+portName[i].getText());

      // Renames the stream's entries in both cross-table combo boxes to include the port name.
      Mux.crossTable.jComboBox[0].removeItemAt(strmIdx);
      Mux.crossTable.jComboBox[0].insertItemAt(st,strmIdx);
      Mux.crossTable.jComboBox[1].removeItemAt(strmIdx);
      Mux.crossTable.jComboBox[1].insertItemAt(st,strmIdx);

      // Only sets the CAS marker; a cell left from an earlier CAS setting is not cleared when CAS
      // is off.
      if(casOnCfg[i]) {
        table.setValueAt("`CAS",16,colDescription+i*2);
      }
    }
    // Reverse of the bits written in applyFunction: 0x20 clear means the optical port is on.
    optPortOn.setSelected((Mux.cfgMem[3903]&0x20)==0);
    optLoop.setSelected((Mux.cfgMem[3903]&0x80)!=0);
  } // reloadFunction()

  /**
   * Uses nine status columns (eight ports plus the optical port) with the alarm renderer, plus a
   * wider label column.
   */
  public void alarmInit() {
    alarmTable.setModel(new Alarm4xe1Model(this, this));
    for(int i=0;i<9;i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(9).setPreferredWidth(180);
    alarmNorthButtonPane.add(alarmTable.getTableHeader(),BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(alarmTable,BorderLayout.CENTER);
  } // alarmInit()

  /**
   * Rebuilds the alarm table from Mux.alarmMem on each call, one column per port and column 8 for
   * the optical port.
   */
  public void processAlarms() {
    int i, j, base;

    if(!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);
    //header opt>>
    for(i=0;i<9;i++) for(j=0;j<9;j++) alarmTable.setValueAt("",j,i);
    // Optical status starts at 0x409. Nested bit tests show only the most basic fault: no signal
    // hides the frame and error rows.
    base=0x409;
    if(optPortOn.isSelected()) {
      // Bit 0x01 is no signal; bit 0x08 set as well turns the marker into "Loop!".
      if((Mux.alarmMem[base]&0x01)!=0) {
        if((Mux.alarmMem[base]&0x08)==0) alarmTable.setValueAt("!",0,8);
        else alarmTable.setValueAt("Loop!",0,8);
      } else {
        if((Mux.alarmMem[base]&0x02)!=0) alarmTable.setValueAt("!",2,8);
        else {
          // remote alarm indication
          if((Mux.alarmMem[base]&0x04)!=0) alarmTable.setValueAt("?",3,8);
            // Error counters are 16-bit little-endian, for example bytes 0x10 and 0x01 give 272.
            // They are shown whenever there is a frame, whatever the remote alarm bit says.
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+1])+256*Mux.B2I(Mux.alarmMem[base+2])),7,8);
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+3])+256*Mux.B2I(Mux.alarmMem[base+4])),8,8);
        }
      }
    } else alarmTable.setValueAt("Off",0,8);
    // Local and remote SES counts are always written, even when the port is off.
    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+19])),9,8);
    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+20])),10,8);
    //<<header opt
    //portN
    for(i=0;i<8;i++) {
      // Each E1 port has a 16-byte status block starting at 0x400.
      base=0x400+i*16;
      if(portOn[i].isSelected()) {
        // no signal
        if((Mux.alarmMem[base]&0x01)!=0) alarmTable.setValueAt("!",0,i);
        else {
          // AIS
          if((Mux.alarmMem[base]&0x02)!=0) alarmTable.setValueAt("?",1,i);
          // no frame
          if((Mux.alarmMem[base]&0x04)!=0) alarmTable.setValueAt("!",2,i);
          else {
            // slips
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+1])),6,i);
            // Bit 0x80 enables the CRC rows, and bit 0x40 replaces the counts with "No MFAS".
            if((Mux.alarmMem[base]&0x80)!=0) {
              if((Mux.alarmMem[base]&0x40)!=0) alarmTable.setValueAt("No MFAS",7,i);
              else {
                alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+3])+256*Mux.B2I(Mux.alarmMem[base+4])),7,i);
                alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+5])+256*Mux.B2I(Mux.alarmMem[base+6])),8,i);
              }
            }
            // remote alarm indication
            if((Mux.alarmMem[base]&0x08)!=0) alarmTable.setValueAt("?",3,i);
            // CAS
            if(casOn[i].isSelected()) {
              // no multiframe
              if((Mux.alarmMem[base]&0x10)!=0) alarmTable.setValueAt("!",4,i);
              else {
                // remote multiframe alarm indication
                if((Mux.alarmMem[base]&0x20)!=0&&
                   (Mux.alarmMem[base]&0x08)==0) alarmTable.setValueAt("?",5,i);
              }
            }
          }
        }
      } else alarmTable.setValueAt("Off",0,i);
      // local SES
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+14])),9,i);
      // remote SES
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[base+15])),10,i);
    }
  } // processAlarms()

  public short[] getParam() {
    return(new short[] { 16,0x80,0 });
  } // getParam()

  /**
   * Saves descriptions by index: ports 0 to 3 use port*32+row, and ports 4 to 7 use 256 plus
   * (port-4)*32+row. Port names use 128 plus the port. Empty trimmed strings are skipped.
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum-1]=boardId;
    String st;

    for(int i=0;i<32;i++) {
      st=table.getValueAt(i,1).toString().trim();
      if(st.length()>0) {
          Mux.descriptions.add(slotNum-1,0*32+i,st);
      }
      st=table.getValueAt(i,3).toString().trim();
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,1*32+i,st);

      st=table.getValueAt(i,5).toString().trim();
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,2*32+i,st);

      st=table.getValueAt(i,7).toString().trim();
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,3*32+i,st);
      //
      st=table.getValueAt(i,9).toString().trim();
      // From column 9 onward the indices start at 256 instead of 128, because 128 to 135 hold the
      // port names; the model constructor subtracts 128 when loading.
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,8*32+i,st);

      st=table.getValueAt(i,11).toString().trim();
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,8*32+1*32+i,st);

      st=table.getValueAt(i,13).toString().trim();
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,8*32+2*32+i,st);

      st=table.getValueAt(i,15).toString().trim();
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,8*32+3*32+i,st);
    }
    for(int i=0;i<8;i++) {
      st=portName[i].getText().trim();
      if(st.length()>0)
        Mux.descriptions.add(slotNum-1,128+i,st);
    }
  } // addDescriptions

  /**
   * The fill popup is offered only on description (odd) columns.
   */
  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()==true && selectedCol%2==1){
      popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  } // maybeShowPopup()

  public void fillSelected() {
    int i;

    if(selectedCol%2==1) {
      Object value=table.getValueAt(selectedMinRow,selectedCol);
      // Copies the first selected row's value down through the last selected row of the same
      // column.
      for(i=selectedMinRow;i<=selectedMaxRow;i++) table.setValueAt(value,i,selectedCol);
    }
  } // fillSelected()

  public int getBoardId() {
    return(boardId);
  } // getBoardId()

  /**
   * Builds nine sync sources; with slot 15, port 1 gives (241*256)+1+128 = 61825 and the optical
   * entry gives 249*256+72 = 63816.
   */
  public IntStringClass[] getSync() {
    IntStringClass[] result=new IntStringClass[9];
    int prt;
        for(int i=0;i<8;i++){
            // Both branches compute the same value, so ports 1 to 4 and 5 to 8 use one formula.
            if(i<4)
                prt=(slotNum*16+(i+1))*256+(i+1)+128;
            else
                prt=(slotNum*16+(i+1))*256+(i+1)+128;
            result[i] = new IntStringClass(prt,"Slot 15 P"+Integer.toString(i+1));
        }
        prt=(slotNum*16+9)*256+8+64;
        result[8] = new IntStringClass(prt,"Slot 15 P9 (optic)");


    return(result);
  } // getSync()
  public IntStringClass[] getAlarmTypes() {

       IntStringClass[] result=new IntStringClass[9];
       int prt;
      for(int i=0;i<8;i++){
          // Alarm codes are (slotNum-1)*16 plus the port index; the optical port is 8.
          prt=(slotNum-1)*16+(i);
          result[i] = new IntStringClass(prt,"Slot 15 P"+Integer.toString(i+1));
      }
      prt=(slotNum-1)*16+(8);
      result[8] = new IntStringClass(prt,"Slot 15 P"+Integer.toString(9)+"(Opt)");

      return(result);
  } // getAlarmTypes()

  /**
   * Marks CAS on the stream of each CAS-enabled port, even if that port is off.
   */
  public void setCasInCross() {
    for(int i=0;i<8;i++) if(casOn[i].isSelected())
    Mux.crossTable.cas[selectedStream[i]&0x7f]=true;
  } // setCasInCross()

  /**
   * Writes the new text only into an empty or automatic (backtick) cell, so descriptions typed by
   * the user are kept.
   */
  public void changeDescription(int ch, String des) {
    String str;

    if (((str=table.getValueAt(ch%32,(ch/32)*2+1).toString()).length()==0) ||
       str.substring(0,1).equalsIgnoreCase("`")) table.setValueAt(des,ch%32,(ch/32)*2+1);
  } // changeDescription(int ch, String des)

  /**
   * Refreshes descriptions of timeslots 1 to 31 using fixed indices 0 to 3 and 12 to 15, not the
   * selected streams.
   */
  public void trackDescriptions() {
    int i,j;
    for(i=0;i<4;i++) for(j=frameOnCfg[i]?1:0;j<32;j++) Mux.crossTable.putIFdescription(i,j);
    for(i=4;i<8;i++) for(j=frameOnCfg[i]?1:0;j<32;j++) Mux.crossTable.putIFdescription(8+i,j);
  } // trackDescriptions
  /**
   * Stream numbers 1 to 4 and 13 to 16 are the default stream indices plus one.
   */
  public StreamChoice[] getNFASstreams() {
    StreamChoice[] result=new StreamChoice[8];
    for(int i=0;i<4;i++) {
      int strm=(i+1);
      result[i]= new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
    }
    for(int i=4;i<8;i++) {
      int strm=(i+1)+8;
      result[i]= new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
    }
    return result;
  }
  public String[] getIFParams(int ch){
    String str;
    String[] param = new String[4];
    // Returns the one-based port, the timeslot, the port name, and the user description (empty
    // when missing or automatic).
    param[0]=Integer.toString((ch/32)+1);
    param[1]=Integer.toString(ch%32);
    param[2]=portName[ch/32].getText();
    param[3]="";
    if (!((str=table.getValueAt(ch%32,(ch/32)*2+1).toString()).length()==0) &&
       !str.substring(0,1).equalsIgnoreCase("`"))param[3]=str;
    return(param);
  } // getIFParams(int ch)
  /**
   * Table model for 32 timeslot rows across eight Ch/Description column pairs, filled from saved
   * descriptions when the slot's saved board id matches.
   */
  static class Com4xe1Model extends InterfaceTableModel {
    Com8xE1oOpt parent;

    Com4xe1Model(Com8xE1oOpt opt, Com8xE1oOpt _parent) {
      super();
      parent=_parent;
      columnNames=new String[]{ "Ch","Description","Ch","Description","Ch","Description","Ch","Description",
                                "Ch","Description","Ch","Description","Ch","Description","Ch","Description"};
      // Row index equals timeslot; even columns hold the fixed timeslot number.
      data=new Object[32][16];
      for(int i=0;i<32;i++) {
        data[i][0]=new Integer(i);
        data[i][1]="";
        data[i][2]=new Integer(i);
        data[i][3]="";
        data[i][4]=new Integer(i);
        data[i][5]="";
        data[i][6]=new Integer(i);
        data[i][7]="";
        //
        data[i][8]=new Integer(i);
        data[i][9]="";
        data[i][10]=new Integer(i);
        data[i][11]="";
        data[i][12]=new Integer(i);
        data[i][13]="";
        data[i][14]=new Integer(i);
        data[i][15]="";
      }
      // ucitaj deskripcije; ovo moze bas ovdje
      if (Mux.descriptions.boardId[parent.slotNum-1]==parent.boardId) {
        for(int i=0;i<Mux.descriptions.list[parent.slotNum-1].size();i++) {
          int j=Mux.descriptions.getIndex(parent.slotNum-1, i);
          // Indices 0 to 127 map straight to ports 0 to 3, and 128 to 255 (port names) are skipped
          // here.
          if(j<128) {
            data[j%32][(j/32)*2+1]=Mux.descriptions.getName(parent.slotNum-1,i);
          } else
            if(j>255){
                // Moves 256 to 383 down to 128 to 255, so j/32 gives ports 4 to 7 and columns 9 to
                // 15.
                j-=128;
                data[j%32][(j/32)*2+1]=Mux.descriptions.getName(parent.slotNum-1,i);
            }
        }

      }
    } // Com4xe1Model()

    public boolean isReturnToolTip(int col) {
      // A column gives a tooltip when its parity equals colDescription.
      return(col%2==parent.colDescription);
    } // isReturnToolTip()

    /**
     * Only description columns can be edited.
     */
    public boolean isCellEditable(int row, int col) {
      if(col%2==0) return(false);
      else return(true);
    } // isCellEditable()
  } // class Com4xe1Model()
  /**
   * Alarm table model: nine status columns start blank, and the last column holds the eleven row
   * labels that processAlarms fills against.
   */
  static class Alarm4xe1Model extends InterfaceTableModel {
    Com8xE1oOpt parent;

    Alarm4xe1Model(Com8xE1oOpt opt,Com8xE1oOpt _parent) {
      super();
      parent=_parent;
      data=new Object[11][10];
      columnNames=new String[]{ "P1","P2","P3","P4","P5","P6","P7","P8","Opt-P9","Description" };
      for(int i=0;i<11;i++) {
        data[i][0]="";
        data[i][1]="";
        data[i][2]="";
        data[i][3]="";
        data[i][4]="";
        data[i][5]="";
        data[i][6]="";
        data[i][7]="";
        data[i][8]="";
      }
      // Row order here fixes the row numbers used by processAlarms, for example 7 and 8 for CRC
      // counts and 9 and 10 for SES.
      data[0][9]="No Signal";
      data[1][9]="AIS";
      data[2][9]="No Frame";
      data[3][9]="Remote Alarm Indication";
      data[4][9]="No MultiFrame";
      data[5][9]="Remote MultiFrame Alarm Indication";
      data[6][9]="Slips";
      data[7][9]="CRC Errors";
      data[8][9]="Far CRC Errors";
      data[9][9]="Local SES";
      data[10][9]="Remote SES";
    } // Alarm4xe1Model()
  } // Alarm4xe1Model()
} // class Com8xE1oOpt()
