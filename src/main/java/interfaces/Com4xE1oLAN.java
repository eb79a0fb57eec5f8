/*
 * Builds and runs the settings panel for a board that carries four E1 ports over Ethernet. Each
 * port is mapped onto one multiplexer stream in the shared Mux.crossTable. Every port has a name
 * field, a stream selector and Port On and CAS check boxes. Their listeners check whether the
 * stream is free, clear the old mapping through prevSelectedStream and write the new one with
 * connectIF. applyFunction packs stream numbers, port and CAS flags, the PBX flag and both MAC
 * addresses into Mux.cfgMem, and reloadFunction reads the same offsets back into the controls. A
 * 32×8 table holds per-timeslot descriptions that are saved to and loaded from Mux.descriptions,
 * and processAlarms fills a 6×4 grid from Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

// MuxCtrl for 4xE1oEth board
public class Com4xE1oLAN extends AnyBoard {

  final static String frameName = "Mux control + 4xE1oEth";

  /**
   * Static, so every instance shares it; focusGained stores the name here so focusLost can tell
   * whether the user changed it.
   */
  static String portText = null;                                                // Change of Port Name

  int selectedPort   = 0;                                                       // Current selected port
  /**
   * The low seven bits are the stream index and are masked with 0x7f wherever they are used;
   * connectIF keeps a value of 128 or more instead of reading the combo box.
   */
  int[] selectedStream = {0, 1, 2, 3};                                          // Current streams in ports
  /**
   * connectIF and reloadFunction both set every entry to true, so timeslot 0 is kept out of the
   * cross connections.
   */
  boolean[] frameOnCfg = {true, true, true, true};                              // FRAME used
  boolean[] casOnCfg   = {true, true, true, true};                              // Ports use CAS
  /**
   * Mirrors Port On as of the last connectIF or reload; disconnectIF only clears a stream when
   * this is set.
   */
  boolean[] portOnCfg  = {false, false, false, false};                          // Ports used

  JPanel[]      e1BankPane   = new JPanel[4];

  JPanel[]      farmecasPane = new JPanel[4];
  JPanel[]      nfasPane     = new JPanel[4];
  JTextField[]  portName     = new JTextField[4];                               // Interface IF name
  BoardBox[]    selectStreams= new BoardBox[4];                                 // Streams
  JCheckBox[]   portOn       = new JCheckBox[4];                                 // On/Off E1 Port
  JCheckBox[]   casOn        = new JCheckBox[4];                                 // On/Off CAS

  JCheckBox pbxOn = new JCheckBox("Work with VoIP PBX");

  JLabel ownLabel = new JLabel("Own MAC");
  JLabel rmtLabel = new JLabel("Remote MAC");
  JFormattedTextField ownMAC, rmtMAC;

// Panes For Button
  JPanel macPane;
  JPanel cfgE1Pane;
  JPanel cfgPane;

  /**
   * The stream each port was last connected to, so the old stream can still be cleared after the
   * selector has moved to a new one.
   */
  int[] prevSelectedStream = new int [4];

  public Com4xE1oLAN() {

    boardName = "4xE1oEth";
    // 32 * 4 + 23 = 151; it is written to cfgMem and compared with stored descriptions.
    boardId   = 32 * 4 + 23;

    // Once the name and id are set, returning here lets the board be listed without building any
    // Swing parts.
    if(getNames)                   // get <boardName> and <boardId>
      return;

    MaskFormatter nfasFormat = null;                                            // NFAS Format
    try{
      nfasFormat = new MaskFormatter("#####");
    }
    catch (ParseException ex){
    }

    cfgPane = new JPanel();
    cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));
    cfgPane.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));

    cfgE1Pane = new JPanel();
    cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));
    cfgE1Pane.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));

    nfasFormat.setValidCharacters("01");
    for(int i = 0; i < 4; i ++){

      e1BankPane[i] = new JPanel();

      farmecasPane[i] = new JPanel();
      nfasPane[i]     = new JPanel();

      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));

      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new El4xe1_portName(i));
      e1BankPane[i].add(portName[i]);

      e1BankPane[i].add(Box.createVerticalStrut(0));

      selectStreams[i] = new BoardBox(i);
      for(int j = 0; j < Mux.maxStreams; j++)
        selectStreams[i].addItem("Stream " + (j + 1));

      // Initial values 0 to 3 put port i on stream i+1.
      selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7f);
      // The stream selectors start disabled, and reloadFunction disables them again.
      selectStreams[i].setEnabled(false);
      selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
      e1BankPane[i].add(selectStreams[i]);

      e1BankPane[i].add(Box.createVerticalStrut(0));
      // Starts equal to the current stream so the first disconnect clears the right stream.
      prevSelectedStream[i] = selectedStream[i];

      portOn[i] = new JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));

      farmecasPane[i].add(portOn[i]);

      casOn[i] = new JCheckBox("CAS");
      casOn[i].addActionListener(new CasOn_actionAdapter(i));
      farmecasPane[i].add(casOn[i]);

      e1BankPane[i].add(farmecasPane[i]);

      e1BankPane[i].add(Box.createVerticalStrut(0));

      cfgE1Pane.add(e1BankPane[i]);
      cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
    }

// MAC Format
    MaskFormatter macFormat = null;
    try{
      macFormat = new MaskFormatter("HH-HH-HH-HH-HH-HH");
    }
    catch (ParseException ex){
    }
    macPane = new JPanel(new FlowLayout());

    // Both MAC fields share one mask of six two-digit hex groups, which gives the 12-digit string
    // that applyFunction parses.
    ownMAC = new JFormattedTextField(macFormat);
    ownMAC.setValue("00-00-00-00-00-00");
    // The own MAC can only be edited when Mux.ignorePass is set.
    ownMAC.setEnabled(Mux.ignorePass);
    macPane.add(ownMAC);
    macPane.add(ownLabel);
    macPane.add(new JSeparator(SwingConstants.VERTICAL));

    rmtMAC = new JFormattedTextField(macFormat);
    rmtMAC.setValue("00-00-00-00-00-00");
    macPane.add(rmtMAC);
    macPane.add(rmtLabel);

    macPane.add(new JSeparator(SwingConstants.VERTICAL));
    macPane.add(pbxOn);

    cfgPane.add(cfgE1Pane);
    cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
    cfgPane.add(macPane);

    northButtonPane.add(cfgPane);
    northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

    table.setModel(new Com4xe1Model(this, this));
    table.getModel().addTableModelListener(new AnyBoardTableModelListener());

    // On screens less than 1024 pixels high, rows, button margins and borders are made tighter.
    if(Mux.screenSize.height < 1024){
      table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);
    // Even columns hold the narrow channel numbers, and odd columns hold the wider descriptions.
    for(int i = 0; i < 4; i ++){
      table.getColumnModel().getColumn(i*2).setPreferredWidth(25);
      table.getColumnModel().getColumn((i*2)+1).setPreferredWidth(100);
    }

    setMouseListener();
    setSelection();

    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer,  BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);
// Load port names from stored descriptions
    if(Mux.descriptions.boardId[slotNum - 1] == boardId){
      for(int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i ++){
        int j = Mux.descriptions.getIndex(slotNum - 1, i);
        if((j > 127) & (j < 132))
          portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
      }
    }

    setComponentsListener(getComponents());
  }

  //Reset cross connections
  void disconnectIF(int i){

    // Uses prevSelectedStream rather than selectedStream because the selector may already show the
    // new stream when this runs.
    for(int j = 0; j < 32; j++){
      if(portOnCfg[i]){
        Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j] = 0;
        Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j] = 0;
      }
    }
  }

  //Set cross connections
  public void connectIF(int i){

    // Framing is always on, and the CAS and port flags are copied from the check boxes so the
    // cross table follows the current UI.
    frameOnCfg[i] = true;
    casOnCfg[i]   = casOn[i].isSelected();
    portOnCfg[i]  = portOn[i].isSelected();

    if(selectedStream[i] < 128)                                                 // values >= 128 already hold the needed stream
      selectedStream[i] = selectStreams[i].getSelectedIndex();
    int selStrm = selectedStream[i] & 0x7f;

    // Each timeslot j of the stream is mapped to this slot and board channel i*32+j, so port 2
    // timeslot 5 becomes channel 69. TS0 is then cleared for framing, and TS16 too when CAS is on;
    // the clearing runs after the write, so it overrides it.
    for(int j = 0; j < 32; j++){                                                // connect port channels to stream
      if(portOnCfg[i]){
        Mux.crossTable.cas[selStrm]         = casOnCfg[i];
        Mux.crossTable.frame[selStrm]       = frameOnCfg[i];

        Mux.crossTable.slots[selStrm][j] = slotNum;
        Mux.crossTable.chans[selStrm][j] = i * 32 + j;
        if(casOnCfg[i] & (j == 16)){                                            // TS16 reserved for CAS
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }

        if(frameOnCfg[i] & (j == 0)){
          Mux.crossTable.slots[selStrm][j] = 0;
          Mux.crossTable.chans[selStrm][j] = 0;
        }
      }
    }

    // Remembers this stream so a later disconnect or Port Off clears it.
    prevSelectedStream[i] = selectedStream[i];
    trackDescriptions(); // track descriptions and put into crossTable in trackDescriptions
  }

  /**
   * Uses the inherited selectedStrm, which callers set before calling. Returns true and unticks
   * Port On if any timeslot from 1 (0 with framing off) is held by another slot or channel. An
   * entry that already points at this port's own channel doesn't count, so reconnecting the same
   * port to its own stream passes. If Port On is not ticked, it returns false without checking.
   */
  boolean checkForOcupiedPort(int i){

    if(portOn[i].isSelected()){
      for(int j = frameOnCfg[i] ? 1 : 0; j < 32; j++){
        boolean sameCh = ((Mux.crossTable.slots[selectedStrm][j] == slotNum) & (Mux.crossTable.chans[selectedStrm][j] == i * 32 + j));
        if( (Mux.crossTable.slots[selectedStrm][j] != 0) &&
          (!sameCh)){
          JOptionPane.showMessageDialog(this, "Stream " + (selectedStrm + 1) + " is already occupied" );
          portOn[i].setSelected(false);
          return true;
        }
      }
    }
    return false;
  }

  public String toString(){
    return boardName;
  }

  public String getFrameName(){
    return frameName;
  }

  public String getBoardName(){
    return boardName;
  }

  public ImageIcon getIcon(){
    return new ImageIcon("resources/ctrlE1oLAN.jpg");
  }

  public String getIFDescription(int ch){

    // For ch 37 in slot 3 with an empty name and description, ch/32 = 1 and ch%32 = 5 give
    // "LAN-S3-P2-TS5". A description starting with a backtick, such as "`CAS", is treated as a
    // placeholder and replaced by the timeslot number.
    String st = "LAN-";
    st = st + "S" + Integer.toString(slotNum);
    if(portName[ch / 32].getText().length() > 0)
      st = st + "-" + portName[ch / 32].getText();
    else
      st = st + "-P" + Integer.toString(ch / 32 + 1);
    String str =  table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if( (str.length() > 0) && (!str.substring(0, 1).equalsIgnoreCase("`")))
      st = st + "-" + str;
    else
      st =st.concat("-TS" + Integer.toString(ch % 32));
    return st;
  }

  public void changeSelection(int row){
    // Converts a board channel back to a cell: row ch%32 in the description column of port ch/32.
    table.changeSelection(row % 32, (row / 32) * 2 + 1, false, false);
  }

  public void clearConnections(){
    for(int i = 0; i < 4; i++){
      // Starts at 1 when framing is on, so TS0 of each port's current stream is left alone.
      for(int j = frameOnCfg[i] ? 1 : 0; j < 32; j++){
        Mux.crossTable.clearIFdescription(selectedStream[i] & 0x7f, j);         // Clear IF descriotions
        Mux.crossTable.slots[selectedStream[i] & 0x7f][j] = 0;
        Mux.crossTable.chans[selectedStream[i] & 0x7f][j] = 0;
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  public int getIfBoardChannel(int i){
    // Example: selectedCol 5 (port 2), selectedMinRow 4 and i 1 give 1+4+64 = 69.
    return i + selectedMinRow + 32 * (selectedCol / 2);
  }

  public void displayStrmsInCrossTable(){
    // selectedPort % 2 picks crossTable view 0 or 1 for the stream display.
    Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
  }

  public void showConnection(){

    // Only acts when the table has focus, so clicks elsewhere don't redraw the cross table.
    if(table.isFocusOwner()){
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      // This local variable hides the field and is taken from the description column the user
      // clicked.
      int selectedPort = selectedCol / 2;
      selectedStrm = selectStreams[selectedPort].getSelectedIndex();
      Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
      // Row 0 of a framed port carries no connection, so only the stream is shown.
      if((frameOnCfg[selectedPort] & selectedMinRow <= 0)){
        return;
      }
      if(portOn[selectedPort].isSelected()){
        Mux.crossTable.showConnectionFromIF(selectedPort % 2,  selectedMinRow);
      }
    }
  }

  public void applyFunction(int fromSlot){

    // The board id goes in the first byte of its block. Each port then has a stream byte at
    // cfgBase+32+i and a flag byte at cfgBase+36+i (bit 0 Port On, bit 1 CAS).
    Mux.cfgMem[cfgBase]     = (byte)boardId;
    Mux.cfgMem[3906]        = 3;

    for(int i = 0; i < 4; i ++){

      Mux.cfgMem[cfgBase + 32 + i]  = (byte)(selectedStream[i]);
      Mux.cfgMem[cfgBase + 36 + i]  = (byte)((portOn[i].isSelected() ? 0x01 : 0x00) | (casOn[i].isSelected() ? 0x02 : 0x00));
    }
    // Bit 7 of port 1's flag byte is set when PBX work is off; reloadFunction reads it back
    // inverted.
    Mux.cfgMem[cfgBase + 36]       |= (pbxOn.isSelected() ? 0x00 : 0x80);

    String st = rmtMAC.getText();
    st = st.replaceAll("-","");

    // toByteArray is big-endian and minimal, so it can be shorter than six bytes or carry a
    // leading zero sign byte. The loop writes from the least significant byte up and pads missing
    // high bytes with zero. For "000000000A0B", 3880 gets 0x0B, 3881 gets 0x0A and the rest get 0.
    byte[] hexByte  = new BigInteger(st, 16).toByteArray();

    for(int i = 0; i < 6; i++)
      if(hexByte.length - i > 0)
        Mux.cfgMem[3880 + i] = hexByte[hexByte.length - i - 1];
      else
        Mux.cfgMem[3880 + i] = 0;

    st = ownMAC.getText();
    st = st.replaceAll("-","");

    // Same packing for the own MAC, lowest octet at 4066.
    hexByte  = new BigInteger(st, 16).toByteArray();

    for(int i = 0; i < 6; i++){
      if(hexByte.length - i > 0)
        Mux.cfgMem[4066 + i] = hexByte[hexByte.length - i - 1];
      else
        Mux.cfgMem[4066 + i] = 0;
    }
  }

  public void reloadFunction(){

    for(int i = 0; i < 4; i ++){

      frameOnCfg[i] = true;

      // Decodes the flag byte written by applyFunction: bit 1 is CAS and bit 0 is Port On.
      casOnCfg[i] = (Mux.cfgMem[cfgBase + 36 + i] & 2) != 0;
      casOn[i].setSelected(casOnCfg[i]);

      portOnCfg[i] = (Mux.cfgMem[cfgBase + 36 + i] & 1) != 0;
      portOn[i].setSelected(portOnCfg[i]);

      selectedStream[i] = Mux.B2I(Mux.cfgMem[cfgBase + 32 + i]);
      prevSelectedStream[i] = selectedStream[i];

      // k is the stream index without bit 7; selectedStream keeps the full byte so applyFunction
      // writes it back unchanged.
      int k = selectedStream[i] & 0x7f;

      selectStreams[i].setSelectedIndex(k);
      selectStreams[i].setEnabled(false);

      // Renames that stream's entry in both cross-table combo boxes to show the port name, keeping
      // its position k.
      String st = ("Stream " +(k+1)+ " " + portName[i].getText());
      Mux.crossTable.jComboBox[0].removeItemAt(k);
      Mux.crossTable.jComboBox[0].insertItemAt(st, k);
      Mux.crossTable.jComboBox[1].removeItemAt(k);
      Mux.crossTable.jComboBox[1].insertItemAt(st, k);

      // Marks TS16 with the backtick placeholder so the description functions treat it as reserved
      // rather than user text.
      if(casOnCfg[i])
        table.setValueAt("`CAS", 16, colDescription + i*2);
    }
    pbxOn.setSelected((Mux.cfgMem[cfgBase + 36] & 0x80) == 0);

    String st = "";
    // Reads bytes 3885 down to 3880 so the most significant octet comes first, the reverse of
    // applyFunction. Single digits are zero-padded, so 0x0B becomes "0b".
    for(int i = 0; i < 6; i++){
      String tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[3885-i]));
      if(tmp.length() == 1)
        tmp = "0".concat(tmp);
      st = st.concat(tmp);
      if(i < 5)
        st = st.concat("-");
    }
    rmtMAC.setValue(st);

    st = "";
    for(int i = 0; i < 6; i++){
      String tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[4071-i]));
      if(tmp.length() == 1)
        tmp = "0".concat(tmp);
      st = st.concat(tmp);
      if(i < 5)
        st = st.concat("-");
    }
    ownMAC.setValue(st);
  }


  public void alarmInit(){

    // Four narrow port columns use AlarmRender, and a fifth column holds the row labels.
    alarmTable.setModel(new Alarm4xe1Model(this, this));

    for(int i=0; i< 4; i++){
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);

    alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
  }

  public void processAlarms(){

    if(!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);

    // Only rows 0 to 3 are cleared because rows 4 and 5 are rewritten for every port below.
    for(int i=0; i< 4; i++)
      for(int j = 0; j < 4; j++)
        alarmTable.setValueAt("", j, i);

    for(int i = 0; i < 4; i++){

      // Each port has a 16-byte alarm block, so port 2 starts at 1056.
      int b = 1024 + i*16;
      if(portOn[i].isSelected()){
        // Bit 0 marks No Stream and hides the other rows. Otherwise bit 1 marks AIS. Otherwise the
        // slip count from byte b+1 is shown, and bit 4 flags No MultiFrame only when CAS is on.
        if((Mux.alarmMem[b] & 1) != 0){
          alarmTable.setValueAt("!", 0, i);
        }else if((Mux.alarmMem[b] & 2) != 0){
          alarmTable.setValueAt("?", 1, i);
        }else{
          alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+1])), 3, i);
          if(casOn[i].isSelected() && (Mux.alarmMem[b] & 0x10) != 0)
            alarmTable.setValueAt("!", 2, i);
        }
      }else{
        alarmTable.setValueAt("Off", 0, i);
      }

      // Local and remote SES counters come from the last two bytes of the block, whether or not
      // the port is on.
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+14])), 4, i);
      alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+15])), 5, i);
    }
  }

  // Return Parameters for non-supported boards
  public short[] getParam(){
    return new short[]{8, 128, 0};
  }

  // Store channel and port descriptions
  public void addDescriptions(){

    Mux.descriptions.boardId[slotNum - 1] = boardId;

    // Description column 2k+1 maps to index i+32k, so port 3 timeslot 4 is stored as 100; only
    // non-blank trimmed text is stored.
    for(int i = 0; i < 32; i ++){
      String st = table.getValueAt(i, 1).toString().trim();
      if(st.length() >0)
        Mux.descriptions.add(slotNum -1, i, st);

      st = table.getValueAt(i, 3).toString().trim();
      if(st.length() >0)
        Mux.descriptions.add(slotNum -1, i + 32, st);

      st = table.getValueAt(i, 5).toString().trim();
      if(st.length() >0)
        Mux.descriptions.add(slotNum -1, i + 64, st);

      st = table.getValueAt(i, 7).toString().trim();
      if(st.length() >0)
        Mux.descriptions.add(slotNum -1, i + 96, st);
    }
// Save Names of E1 ports after the channel descriptions (indexes 128 - 131)
    for(int i = 0; i < 4; i ++){
      String st = portName[i].getText().trim();
      if(st.length() >0)
        Mux.descriptions.add(slotNum -1, i + 128, st);
    }
  }

  // Responce from right mouse button
  public void maybeShowPopup(MouseEvent e){

    // The fill popup only opens over description columns.
    if(e.isPopupTrigger() && (selectedCol % 2 == 1)){
      popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  // Fill selected description cells with the first selected value
  public void fillSelected(){

    // Copies the first selected cell down to selectedMaxRow; channel columns are skipped.
    if(selectedCol % 2 == 1){
      Object o = table.getValueAt(selectedMinRow, selectedCol);
      for(int i = selectedMinRow; i <= selectedMaxRow; i++){
        table.setValueAt(o, i, selectedCol);
      }
    }
  }

  public int getBoardId(){
    return boardId;
  }

  //Set synchronization
  public IntStringClass[] getSync(){

    IntStringClass[] sb = new IntStringClass[4];

    for(int i = 0; i < 4; i++){
      // The source goes in the high byte and the port number in the low byte: slot 3, port 1 gives
      // 256*(48+1)+1 = 12545.
      int prt = 256 * ( slotNum*16 + (i+1)) + (i+1); // Source , Destination
      sb[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i+1));
    }
    return sb;
  }

  //Set Alarms From Other Boards
  public IntStringClass[] getAlarmTypes(){

    IntStringClass[] sb = new IntStringClass[4];

    for(int i = 0; i < 4; i++){
      // Sixteen alarm ids per slot: slot 3, port 2 gives 33.
      int prt = (slotNum-1)*16 + i;
      sb[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i+1));

    }
    return sb;
  }

  // Take into account need CAS when connectionIF
  public void setCasInCross(){
    // Only sets flags to true, so it never turns CAS off in the cross table.
    for(int i = 0; i < 4; i++){
      if(casOn[i].isSelected())
        Mux.crossTable.cas[selectedStream[i] & 0x7f] = true;
    }
  }

  public void changeDescription(int ch, String des){
    // Replaces only an empty cell or a backtick placeholder, so text the user typed is kept.
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if( (str.length() == 0)|| str.substring(0, 1).equalsIgnoreCase("`"))
      table.setValueAt(des, ch % 32, (ch / 32) * 2 + 1);
  }

  //put changes into crossTable
  public void trackDescriptions(){
    // Pushes descriptions for every port's timeslots, starting at 1 when framing is on.
    for(int i = 0; i < 4; i++)
      for(int j = frameOnCfg[i]? 1: 0; j < 32; j++)
        Mux.crossTable.putIFdescription(i, j);
  }

  public String[] getIFParams(int ch){
    String[] param = new String[4];

    // Returns the 1-based port number, the timeslot, the port name and the user description, with
    // the description left empty when it is a placeholder.
    param[0] = Integer.toString(ch / 32 + 1);
    param[1] = Integer.toString(ch % 32);
    param[2] = portName[ch / 32].getText();
    param[3] = "";
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if( (str.length() > 0) && (!str.substring(0, 1).equalsIgnoreCase("`")))
      param[3] = str;
    return param;
  }
  // Class (EVENTS) for components (BUTTONS, MENUES, EDIT BOXES, CHECK BOXES...

  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {

      // The combo box's id is the port index given at construction.
      BoardBox boardBox = (BoardBox)e.getSource();
      selectedPort      = boardBox.getId();
      // The old stream is cleared before the check, so the new stream is checked against the table
      // without this port's old entries. If the new stream is taken, the check unticks Port On and
      // connectIF is skipped.
      disconnectIF(selectedPort);                                              // disconnect prev stream in crossTable
      selectedStrm = boardBox.getSelectedIndex();
      if(!checkForOcupiedPort(selectedPort))
        connectIF(selectedPort);
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

//  Actions for Port On           -> Port Connected
//  ----------------------
  class PortOn_actionAdapter implements ActionListener {

    private int i;

    PortOn_actionAdapter(int _i) {
      i=_i;
    }

    public void actionPerformed(ActionEvent e) {

      if(portOn[i].isSelected()){
        selectedPort = i;
        selectedStrm=selectStreams[selectedPort].getSelectedIndex();
        // If the stream is taken, the box is unticked and nothing is redrawn.
        if(checkForOcupiedPort(selectedPort)) return;
        connectIF(selectedPort);                                                // In crossTable and globalDescriptions
      }else{
        // Turning the port off clears descriptions and cross entries for all 32 timeslots of the
        // last connected stream.
        for(int j = 0; j < 32; j++){
          Mux.crossTable.clearIFdescription(prevSelectedStream[i]&0x7f, j);     // Clear IF descriotions
          Mux.crossTable.slots[prevSelectedStream[i]&0x7f][j] = 0;              // Clear cross
          Mux.crossTable.chans[prevSelectedStream[i]&0x7f][j] = 0;
        }
      }
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTable();
    }
  }

//  Actions for CAS               -> Cas
//  ----------------------
  class CasOn_actionAdapter implements ActionListener {

    private int i;

    CasOn_actionAdapter(int _i) {
      i=_i;
    }

    public void actionPerformed(ActionEvent e) {

      selectedPort = i;
      // Ignored while the port is off; reloadFunction or a later connectIF reads the box then.
      if(portOn[i].isSelected()){
        casOnCfg[i] = casOn[i].isSelected();
        // The TS16 placeholder shows the timeslot is reserved; connectIF then frees or maps TS16
        // in the cross table.
        if(casOnCfg[i])
          table.setValueAt("`CAS", 16, colDescription + i*2);
        else
          table.setValueAt("", 16, colDescription + i*2);

        selectedStrm = selectStreams[i].getSelectedIndex();
        connectIF(selectedPort);
        Mux.crossTable.updateIFDescriptions();
      }
    }
  }

  class El4xe1_portName implements FocusListener {

    int id;

    El4xe1_portName(int _id){
      id = _id;
    }

    public void focusGained(FocusEvent e){

      portText = portName[id].getText();
    }

    public void focusLost(FocusEvent e){

      // needTrack is inherited; it flags that interface descriptions must be rebuilt.
      if(!(portText.equals(portName[id].getText()))){
        needTrack = true;                                                       // change IFDescription
        // The combo renaming is deferred to the Swing event thread, after focus handling ends.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            int i = selectStreams[id].getSelectedIndex() ;
            String st = ("Stream "+(i+1)+" " + portName[id].getText());
            Mux.crossTable.jComboBox[0].removeItemAt(i);
            Mux.crossTable.jComboBox[0].insertItemAt(st, i);
            Mux.crossTable.jComboBox[1].removeItemAt(i);
            Mux.crossTable.jComboBox[1].insertItemAt(st, i);
          }
        });
      }
    }
  }

  static class Com4xe1Model extends InterfaceTableModel{

    Com4xE1oLAN parent;

    Com4xe1Model(final Com4xE1oLAN lan, Com4xE1oLAN _parent){

      parent = _parent;

      // Even columns show timeslot numbers 0 to 31, and odd columns hold descriptions for ports 1
      // to 4.
      columnNames = new String[]{"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description"};

      data = new Object[32][8];

      for(int i = 0; i < 32; i++){
        data[i][0] = new Integer(i);
        data[i][1] = "";
        data[i][2] = new Integer(i);
        data[i][3] = "";
        data[i][4] = new Integer(i);
        data[i][5] = "";
        data[i][6] = new Integer(i);
        data[i][7] = "";
      }
      // Stored indexes below 128 map to row j%32 and column (j/32)*2+1, so 70 fills row 6 of
      // column 5; port names at 128 and above are skipped.
      if(Mux.descriptions.boardId[parent.slotNum - 1] == parent.boardId){

        for(int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i ++){
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if(j < 128)
            data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
        }
      }
    }

    public boolean isReturnToolTip(int col){

      // Tooltips are returned for columns whose parity matches the inherited colDescription.
      return col % 2 == parent.colDescription;
    }

    public boolean isCellEditable(int row, int col){

      // Only description columns can be edited.
      if(col % 2 == 0) return false;
      return true;
    }
  }

  static class Alarm4xe1Model extends InterfaceTableModel{

    Com4xE1oLAN parent;

    Alarm4xe1Model(final Com4xE1oLAN lan, Com4xE1oLAN _parent){

      parent = _parent;
      // Six alarm rows, one per label below, with four port columns and a label column.
      data = new Object[6][5];
      columnNames = new String[]{"P1","P2","P3","P4","Description"};

      for(int i=0; i<6; i++){
        data[i][0]="";
        data[i][1]="";
        data[i][2]="";
        data[i][3]="";
      }

      data[0][4]="No Stream";
      data[1][4]="AIS";
      data[2][4]="No MultiFrame";
      data[3][4]="Slips";
      data[4][4]="Local SES";
      data[5][4]="Remote SES";
    }
  }
}
