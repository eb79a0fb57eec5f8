/*
 * An abstract Swing settings panel for an analog channel board in a rack slot. It builds transmit
 * and receive signalling panels and a per-channel table whose stream and timeslot columns it keeps
 * in step with Mux.crossTable. It also writes the board's settings into Mux's configuration memory
 * at offsets counted from cfgBase: fixed header bytes at 32 to 39, then register records appended
 * at the start cursor, each writer moving start past its record, so records land in the order the
 * writers are called. A "By Channel" internal frame edits per-channel inversion and swap flags
 * that are packed into byChanArr, and results() redraws the resulting bit patterns in that frame's
 * table.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Subclasses supply the signalling widgets through fillSignaling, react to a new signalling type
 * in setSignaling, and must set ainva, ainvb, ainvar and ainvbr in setActiveStates, because
 * results() reads those four strings right after calling it.
 */
public abstract class AnalogBoard extends Board4M {

    /**
     * start is the write cursor for register records in Mux.cfgMem. chNum is the channel count;
     * setCfgNumberOfChans and getCfgNumberOfChans refresh it, and it bounds every per-channel
     * loop.
     */
    public int start  , chNum;
    public JComboBox signalingType;
    public JComboBox activ1bitTx;
    public JComboBox activ2bitTx;
    public JComboBox activ1bitRx;
    public JComboBox activ2bitRx;

    public JComboBox bitATx;
    public JComboBox bitBTx;
    public JComboBox bitCTx;
    public JComboBox bitDTx;

    public JComboBox bit1Rx;
    public JComboBox bit2Rx;

    public JButton byChan = new JButton("By Channel");
    public JPanel upperPanel, upperNorthPanel, upperWestPanel;
    public JPanel upperEastPanel;
    public JPanel gnd2M;
    public JPanel gnd2E;
    public JPanel casBitsTx, casBitsRx, casType;
    JCheckBox codecLoop;

    public JPanel byChanPanel;
    public JPanel byChanCenterButtonPane;
    public JPanel byChanSouthButtonPane;
    public JInternalFrame byChanFrame;
    public JTable byChanTable;

    public JButton resetByChanButton;
    public JButton closeByChanButton;

    /**
     * One packed flag byte per channel. Bits 0x10, 8, 4 and 2 are the Tx "!a", "!b", "!c" and
     * "a><b" flags, and 0x80, 0x40 and 0x20 are the Rx "!a", "!b" and "a><b" flags. Loops index it
     * up to chNum, so it expects chNum of at most 10.
     */
    public int[] byChanArr = new int[10];

    /**
     * Active levels for Tx a, Tx b, Rx a and Rx b, written by setActiveStates. They are passed as
     * the "active" argument of txResultItem and rxResultItem.
     */
    public String ainva;
    public String ainvb;
    public String ainvar;
    public String ainvbr;

    public abstract void setSignaling(int state);
    public abstract void fillSignaling();
    public abstract void setActiveStates();


    public AnalogBoard() {

     // When getNames is set the constructor stops here, so every widget field of this class stays
     // null.
     if(getNames) return;

     for(int j=0; j < 10; ++j)
          byChanArr[j] = 0;


     signalingType = new JComboBox();
     activ1bitTx = new JComboBox();
     activ2bitTx  =new JComboBox();
     activ1bitRx  =new JComboBox();
     activ2bitRx  =new JComboBox();

     bitATx  =new JComboBox();
     bitBTx  =new JComboBox();
     bitCTx  =new JComboBox();
     bitDTx  =new JComboBox();

     bit1Rx  =new JComboBox();
     bit2Rx  =new JComboBox();


     upperPanel = new JPanel();
     upperNorthPanel = new JPanel();
     casType = new JPanel();
     upperWestPanel = new JPanel();
     upperEastPanel = new JPanel();
     gnd2M = new JPanel();
     gnd2E = new JPanel();

     casBitsTx = new JPanel();
     casBitsRx = new JPanel();


     codecLoop = new JCheckBox("Codec Loops");
     // The checkbox is shown only when Mux.ignorePass is set, and setCfgControlRegister honours it
     // only under the same condition.
     if( Mux.ignorePass ) southButtonPane.add(codecLoop);

     // The stream combo is filled before its listener is attached below, so the selection made by
     // adding the first item does not run selectStreams_actionPerformed.
     streamsToAttachBoard();

     upperPanel.setLayout(new BorderLayout());

     gnd2M.setLayout(new BoxLayout(gnd2M, BoxLayout.LINE_AXIS));
     gnd2E.setLayout(new BoxLayout(gnd2E, BoxLayout.LINE_AXIS));

     casBitsTx.setLayout(new BoxLayout(casBitsTx, BoxLayout.LINE_AXIS));
     casBitsRx.setLayout(new BoxLayout(casBitsRx, BoxLayout.LINE_AXIS));

     // The byte for this slot sits at 2081 + (slotNum-1)*128, so slot 2 reads index 2209. The
     // button is enabled only when that byte is 0 or greater than 3.
     if(( (Mux.cfgMem[2081+ (slotNum-1)*128] == 0)|(Mux.cfgMem[2081+ (slotNum-1)*128] > 3)))
      byChan.setEnabled(true);
     else byChan.setEnabled(false);


     casType.add(signalingType);
     casType.add(byChan);

     upperNorthPanel.setLayout(new BoxLayout(upperNorthPanel, BoxLayout.Y_AXIS));

     upperNorthPanel.add(selectStreams);
     upperNorthPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
     upperNorthPanel.add(casType);

     upperNorthPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

     upperWestPanel.setLayout(new BoxLayout(upperWestPanel, BoxLayout.Y_AXIS));
     upperWestPanel.setBorder(BorderFactory.createRaisedBevelBorder());
     upperWestPanel.add(new JLabel("Transmit"));
     upperWestPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
     upperWestPanel.add(gnd2M);
     upperWestPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
     upperWestPanel.add(casBitsTx);

     upperEastPanel.setLayout(new BoxLayout(upperEastPanel, BoxLayout.Y_AXIS));
     upperEastPanel.setBorder(BorderFactory.createRaisedBevelBorder());
     upperEastPanel.add(new JLabel("Receive"));
     upperEastPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
     upperEastPanel.add(gnd2E);
     upperEastPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
     upperEastPanel.add(casBitsRx);

     activ1bitTx.addItem("0");
     activ1bitTx.addItem("1");
     activ2bitTx.addItem("0");
     activ2bitTx.addItem("1");

     activ1bitRx.addItem("0");
     activ1bitRx.addItem("1");

     activ2bitRx.addItem("0");
     activ2bitRx.addItem("1");

     bitCTx.addItem("0");
     bitCTx.addItem("1");
     // bitDTx lists "1" first, so its default selection is "1", while bitCTx defaults to "0".
     bitDTx.addItem("1");
     bitDTx.addItem("0");


     // Runs after all combos exist and before the signalingType listener is added, so filling the
     // combos does not call setSignaling.
     fillSignaling();

     upperPanel.add(upperNorthPanel, BorderLayout.NORTH);
     upperPanel.add(upperWestPanel, BorderLayout.WEST);
     upperPanel.add(upperEastPanel, BorderLayout.CENTER);

     northButtonPane.add(upperPanel);

    selectStreams.addActionListener(new AnalogBoard_selectStreams_actionAdapter(this));
    signalingType.addActionListener(new AnalogBoard_signalingType_actionAdapter(this));

    this.byChan.addActionListener(new AnalogBoard_byChan_actionAdapter());


    // Records begin 40 bytes past cfgBase, just after the header: board id at 32, version at 33,
    // channel count at 34 and the five common-config bytes at 35 to 39.
    start = 40 + cfgBase;

  }


     /**
      * Returns a single alarm entry whose code base is (slotNum-1)*16. Slot 3 gives 32, labelled
      * "Slot 3".
      */
     public IntStringClass[] getAlarmTypes()
     {
       IntStringClass[] alarmTypes = new IntStringClass[1];

       int base = (slotNum - 1) * 16;
       alarmTypes[0] = new IntStringClass(base, "Slot "+ Integer.toString(slotNum));

       return alarmTypes;
     }

  /**
   * Acts only while the channel table has focus. It records this slot as the origin of the
   * selection, clears both cross-table selections, and shows the connection of the first selected
   * row when the selection is in the channel column and that row has a non-zero stream.
   */
  public  void showConnectionOnTable(int colChan, int colStrm, int colTS)
  {
    if(table.isFocusOwner())
       {

          Rack.slotWhereMadeSelection=slotNum;
          Mux.crossTable.clearSel(0);
          Mux.crossTable.clearSel(1);

          if(selectedCol ==colChan)
          {
            // Integer.hashCode returns the wrapped int, so this reads the stored stream number.
            // The same idiom reads stream and timeslot cells throughout.
            int stm=table.getValueAt(selectedMinRow,colStrm).hashCode();

            if(stm!=0)
            {

              int ts =table.getValueAt(selectedMinRow,colTS).hashCode();

              // % binds tighter than ^, so this is (stm%2)^1: odd streams give table 0 and even
              // streams give table 1. Stream 5 gives 0, and stream 6 gives 1.
              int tabl = stm %2^1;

              Mux.crossTable.displayStream(tabl,stm-1);
              Mux.crossTable. showConnectionFromIF(tabl,ts);

            }

         }
       }
  }




  /**
   * Stores a connection made in the cross table into channel row ch.
   */
  public void setFromCross(int ch, int stm, int ts)
  {
    table.setValueAt(new Integer(stm), ch,colStrm);
    table.setValueAt(new Integer(ts), ch,colTS);

  }


  public void changeSelection(int row)
  {
    table.changeSelection(row,0,false,false);
  }



  /**
   * Stream pair selectedStrm covers cross-table indexes selectedStrm*2+4 and +5. Pair 0 flags
   * cas[4] and cas[5].
   */
  public void setCasInCross()
  {
    Mux.crossTable.cas[selectedStrm*2+4]=true;
    Mux.crossTable.cas[selectedStrm*2+5]=true;

  }


  public IntStringClass[] getSync()
  {
     // Always returns null rather than an empty array.
     return null;
  }


 /**
  * stm is the stored stream number minus one, which is the cross-table index. Only rows whose
  * stream is 2 or more pass the stm > 0 test. Each passing row has its cross-table slot, channel
  * and description cleared and its own cells reset to 0. Descriptions are refreshed once after the
  * loop.
  */
 public void clearConnections()
  {
    int i, stm, ts;

    for(i=0; i < table.getRowCount(); ++i)
      {
        stm = table.getValueAt(i,colStrm).hashCode()-1;
        ts = table.getValueAt(i,colTS).hashCode();

        if( stm > 0 )
          {
           Mux.crossTable.clearIFdescription(stm, ts);
           Mux.crossTable.slots[stm][ts] = 0;
           Mux.crossTable.chans[stm][ts] = 0;

           table.setValueAt(new Integer(0),i,colStrm);
           table.setValueAt(new Integer(0),i,colTS);

       }
      }

     Mux.crossTable.updateIFDescriptions();
    }


  public void addDescriptions()
  {
    int i;
    String st;

     // Records the board id for this slot, then adds each channel's non-blank description from
     // column 1, keyed by slot index and channel.
     Mux.descriptions.boardId[slotNum-1]=getBoardId();

    for(i=0; i<chNum; ++i)
    {
      st = table.getValueAt(i, 1).toString().trim();

      if(st.length() > 0)
          Mux.descriptions.add(slotNum-1, i, st);
    }


  }


  public int getSelectedRange()
  {
     if(selectedCol !=colChan) return -1;
     // Returns the number of selected rows minus one, so rows 3 to 5 give 2. It returns -1 when
     // the selection is outside the channel column.
     return selectedMaxRow-selectedMinRow;
  }


  public int getIfBoardChannel(int i)
  {
     // Converts an offset within the selection to a board channel. With selectedMinRow 3, offset 1
     // gives channel 4.
     return i+ selectedMinRow;
  }


  public String getIFDescription(int ch)
  {
   String str, st;

   // The result is "<board name>-S<slot>" followed by the description, or by the 1-based channel
   // when the description is empty or starts with a backtick. Slot 4, channel 0, empty description
   // gives "...-S4-Ch1". && keeps substring from running on an empty string.
   st = getBoardName() + "-S" + Integer.toString(slotNum);

   str = table.getValueAt(ch,colDescription).toString() ;
   if(str.length() > 0 && !str.substring(0,1).equalsIgnoreCase("`") )
     st = st +   "-" + str;
   else
     st = st.concat("-Ch"+ Integer.toString(ch+1));

   return st;
  }


  public String[] getIFParams(int ch)
  {
   String str;
   // Returns four fields: "1", the 1-based channel, an empty field, and the description under the
   // same backtick rule as getIFDescription.
   String[] param = new String[4];

   param[0]= "1";
   param[1] = Integer.toString(ch+1);
   param[2] = "";
   param[3] = "";

   str = table.getValueAt(ch,colDescription).toString() ;
   if(str.length() > 0 && !str.substring(0,1).equalsIgnoreCase("`") )
      param[3] = str;

   return param;
  }


  public  void clearSelected()
  {
    int i, stm, ts;

    // Same clearing as clearConnections, restricted to the selected rows.
    for(i=selectedMinRow; i<=selectedMaxRow; ++i)
      {
        stm = table.getValueAt(i,colStrm).hashCode()-1;
        ts = table.getValueAt(i,colTS).hashCode();

        if( stm > 0 )
          {
           Mux.crossTable.clearIFdescription(stm, ts);
           Mux.crossTable.slots[stm][ts] = 0;
           Mux.crossTable.chans[stm][ts] = 0;

           table.setValueAt(new Integer(0),i,colStrm);
           table.setValueAt(new Integer(0),i,colTS);

       }
      }

     Mux.crossTable.updateIFDescriptions();

  }

  public  void maybeShowPopup(MouseEvent e)
    {

      if(e.isPopupTrigger())
      {

          // The channel column opens the connect popup, the stream and timeslot columns open
          // nothing, and any other column opens the fill popup.
          if(selectedCol ==colChan)
                  popupConnect.show(e.getComponent(), e.getX(), e.getY());
          else if( (selectedCol ==colStrm)| (selectedCol ==colTS) )
                      return;
               else popupFill.show(e.getComponent(), e.getX(), e.getY());

      }
    }


  public  void fillSelected()
  {
   int i;
   Object o;

  // Copies the first selected cell down the whole selection in the same column. The channel column
  // is excluded.
  if(selectedCol ==colChan) return;

   o = table.getValueAt(selectedMinRow,selectedCol);

   for(i=selectedMinRow; i<=selectedMaxRow; ++i)
           table.setValueAt(o,i,selectedCol);
  }

  public  void showConnection()
  {
    showConnectionOnTable(colChan,  colStrm, colTS);
  }


  public  void connectIF(int tabl)
  {
   int strm, ts;

   // Registers every row with a non-zero stream in the cross table at index [stream-1][timeslot],
   // storing this slot number and the 0-based channel.
   for(int j=0; j<this.chNum; ++j)
      {

      strm=table.getValueAt(j, colStrm).hashCode();
      ts=table.getValueAt(j, colTS).hashCode();

       if(strm!=0)
       {
          Mux.crossTable.slots[strm-1][ts]=slotNum;
          Mux.crossTable.chans[strm-1][ts]=j;

       }

       }



  }



  // Selected stream pair changed
   public void selectStreams_actionPerformed(ActionEvent e) {

    // selectedStrm is the combo index. streamsToAttachBoard numbers items from minDoubleStream, so
    // the index equals the pair number when minDoubleStream is 0.
    selectedStrm = selectStreams.getSelectedIndex();

    // Cas flags are recomputed for the rack before descriptions are refreshed and the selected
    // streams are redisplayed.
    Rack.setCasInCross();

    Mux.crossTable.updateIFDescriptions();
    displayStrmsInCrossTable();
    }



  // New Signaling type choosen
    public void signalingType_actionPerformed(ActionEvent e) {
    int type = signalingType.getSelectedIndex();
    this.setSignaling(type);

    // Both transmit and receive panels are enabled only for signalling index 3 and disabled for
    // every other index.
    Mux.setEnDisabledAll(upperWestPanel.getComponents(), type == 3);
    Mux.setEnDisabledAll(upperEastPanel.getComponents(),type == 3);
   }

  public void streamsToAttachBoard()
  {
    int i;

    // Pair i holds streams 2i+1 and 2i+2, so i = 2 is listed as "Streams 5-6".
    for( i=minDoubleStream; i<= maxDoubleStream; ++i)
       selectStreams.addItem( "Streams " + (i*2+1) + "-" + (i*2+2) );


  }


   public void setCfgBoardId(int id)
   {
     // Header bytes are stored one byte each, so values above 255 keep only their low 8 bits. The
     // getters decode them through Mux.B2I.
     byte[] b = new byte[1];
     b[0] = (byte)id;

     Mux.putBytesInCfg(b,32+cfgBase);
   }

   public int getCfgBoardId()
   {
     byte[] b = Mux.getBytesFromCfg(32+cfgBase,1);

     return Mux.B2I(b[0]);
   }

   public void setCfgBoardVer(int id)
   {
     byte[] b = new byte[1];
     b[0] = (byte)id;

     Mux.putBytesInCfg(b,33+cfgBase);
   }

   public int getCfgBoardVer()
   {
     byte[] b = Mux.getBytesFromCfg(33+cfgBase,1);

     return Mux.B2I(b[0]);
   }

   public void setCfgNumberOfChans(int n)
   {
     byte[] b = new byte[1];
     b[0] = (byte)n;

     Mux.putBytesInCfg(b,34+cfgBase);
        // chNum is updated here as well, because later per-channel record writers size their
        // records from it.
        chNum = n;
   }

   public int getCfgNumberOfChans()
   {
     byte[] b = Mux.getBytesFromCfg(34+cfgBase,1);
         chNum = Mux.B2I(b[0]);

     return chNum;
   }

   public void setCfgCommonCfg(byte ch, byte cl, byte casP, byte strm, byte reserve)
   {
   // The five bytes are written in the order given to offsets 35 to 39, ending just before the
   // record area at 40.
   byte[] b = {ch, cl, casP, strm, reserve};

     Mux.putBytesInCfg(b,35+cfgBase);
   }

   public byte[] getCfgCommonCfg()
   {
     return Mux.getBytesFromCfg(35+cfgBase,5);
   }

   public void setCfgControlRegister()
   {
    int cmd;

    // The command is 0xe4 only when the codec loop is checked and ignorePass is set; otherwise it
    // is 0xe0. The two differ only in bit 0x04.
    if( codecLoop.isSelected() & Mux.ignorePass) cmd= 0xe4;
    else cmd = 0xe0;

    byte[] b = {(byte)0xfe, 0x02, (byte)cmd};

    Mux.putBytesInCfg(b,start);
    start += 3;

   }

   public void setCfgDirectionRegister(byte c)
   {
    // Single-value records share this three-byte form: 0xfe, a register code, then the value. Each
    // one advances start by 3.
    byte[] b = {(byte)0xfe, 0x12, c};

    Mux.putBytesInCfg(b,start);
    start += 3;
   }

   public void setCfgLatchRegister(byte c)
   {
    byte[] b = {(byte)0xfe, 0x0a, c};

    Mux.putBytesInCfg(b,start);
    start += 3;
   }

   public void setCfgReceiveGainRegister(byte g[])
   {
    // Per-channel records are 0xfd, a register code, then one byte per channel. start advances by
    // 2+chNum, so g is expected to hold chNum bytes; with 8 channels the record takes 10 bytes.
    byte[] b = {(byte)0xfd, 0x22};

    Mux.putBytesInCfg(b,start);
    Mux.putBytesInCfg(g,start+2);

    start += 2+ chNum;

   }


   public void setCfgTransmitGainRegister(byte g[])
   {
    byte[] b = {(byte)0xfd, 0x2a};

    Mux.putBytesInCfg(b,start);
    Mux.putBytesInCfg(g,start+2);

    start += 2+ chNum;

   }


   public void setCfgReceiveTSRegister(byte g[])
   {
    byte[] b = {(byte)0xfd, 0x4a};

    Mux.putBytesInCfg(b,start);
    Mux.putBytesInCfg(g,start+2);

    start += 2+ chNum;

   }

   public void setCfgTransmitTSRegister(byte g[])
   {
    byte[] b = {(byte)0xfd, 0x52};

    Mux.putBytesInCfg(b,start);
    Mux.putBytesInCfg(g,start+2);

    start += 2+ chNum;

   }

   public void setByChan()
   {
     // Each flag is narrowed to a byte. All seven flag bits fit in 8 bits, so none are lost.
     byte[] b =  new byte[10];

    for(int j=0; j < 10; ++j)
          b[j] = (byte)byChanArr[j];


    Mux.putBytesInCfg(new byte[] {(byte)0xfd, 0x40}, start);
    Mux.putBytesInCfg(b,start+2);

    start += 2+ chNum;

   }


   public void setCfgBalance1Register(byte c)
   {
    byte[] b = {(byte)0xfe, 0x32, c};

    Mux.putBytesInCfg(b,start);
    start += 3;
   }


   public void setCfgBalance2Register(byte c)
   {
    byte[] b = {(byte)0xfe, 0x3a, c};

    Mux.putBytesInCfg(b,start);
    start += 3;
   }

   public void setCfgBalance3Register(byte c)
   {
    byte[] b = {(byte)0xfe, 0x42, c};

    Mux.putBytesInCfg(b,start);
    start += 3;
   }


  public void setByChanArr(int offset)
   {


    // Reads chNum flag bytes that follow a two-byte record header at offset, the layout setByChan
    // writes.
    for(int j=0; j < chNum; ++j)
          byChanArr[j] = Mux.B2I(Mux.cfgMem[offset+2+j]);



   }


   public void setStrmTs(int offset, int strmBase)
  {
   int ts;
   int strm;

   for(int j=0; j < chNum; ++j)
          {


          // A byte without bit 0x80 means the channel is unconnected and gets stream 0 and
          // timeslot 0.
          if(( Mux.cfgMem[offset+2+j] & 0x80 ) == 0)
           {
            ts = 0;
            strm = 0;

           }
          else
          {
          // Bits 1 to 5 hold timeslot-1 and bit 0 picks the stream within the pair. Byte 0x87 with
          // strmBase 0 gives timeslot ((0x87>>1)&0x1f)+1 = 4 and stream 1+0+5 = 6. Sign extension
          // of a negative byte does not affect the masked bits.
          ts= ( (Mux.cfgMem[offset+2+j] >> 1) & 0x1f )+ 1;
          strm = ( Mux.cfgMem[offset+2+j] & 1 ) + strmBase*2 + 5;

          }

        table.setValueAt(new Integer(ts), j,colTS);
        table.setValueAt(new Integer(strm), j,colStrm);

          }

  }



  public byte sendAndReceiveCodec( byte slot, byte chan, byte cmd, byte param)
  {
      // Returns 0 for every input; subclasses can override it.
      byte answ = 0;
    return answ;

  }

  public void changeDescription(int ch, String des)
  {

   String str = table.getValueAt(ch,colDescription).toString() ;

   // Overwrites only empty or backtick-prefixed descriptions, so text the user typed is kept.
   if(str.length() == 0 || str.substring(0,1).equalsIgnoreCase("`") )
      table.setValueAt( des, ch,colDescription);

  }


  public void trackDescriptions()
  {
   int strm, ts, j;


    // Pushes the description of each connected channel to cross-table index [stream-1][timeslot].
    for(j=0; j < chNum; ++j)
      {

        strm=table.getValueAt(j, colStrm).hashCode();
        ts=table.getValueAt(j, colTS).hashCode();

        if(strm!=0)
             Mux.crossTable.putIFdescription(strm-1,ts);
     }

  }


   public String txResultItem(String bit, String active, String byCh)
   {

   // == compares references. It matches here because the combo items are string literals and
   // Boolean.toString returns the literal "true" or "false". A fixed bit "1" or "0" is returned
   // inverted when byCh is "true". A named bit comes back with its active level in parentheses,
   // also inverted: bit "A", active "1", byCh "true" gives "A(0)". Anything else gives "".
   if(bit=="1")
     {
      if(byCh=="true") return "0";
      else return "1";
     }
   else if(bit=="0")
     {
       if(byCh=="true") return"1";
       else return "0";
     }
   else if(active=="1")
      {
       if(byCh=="true") return bit+ "(0)";
       else return bit+ "(1)";
      }
   else if(active=="0")
      {
       if(byCh=="true") return bit+ "(1)";
       else return bit+ "(0)";
       }
      else
        return "";

   }


 public String rxResultItem(String bit, String active, String byCh)
   {
    // Keeps only the text after the last space of the combo item, so "Bit A" becomes "A". "Off"
    // passes through unchanged; otherwise the active level is shown as in txResultItem.
    bit = bit.substring( bit.lastIndexOf(" ")+1);
   if(bit.equals("Off"))
     {
      return "Off";
     }
   else if(active=="1")
       {
       if(byCh=="true") return bit+ "(0)";
       else return bit+ "(1)";
       }
   else if(active=="0")
       {
        if(byCh=="true") return bit+ "(1)";
        else return bit+ "(0)";
       }
     else
        return "";

   }




  public void results()
  {
    int i;
    String sta, stb,  sra,  srb, st, sr, inva, invb;


    setActiveStates();



    for(i=0; i<chNum; ++i)
    {
      // Column 4 is the Tx swap flag. When it is set, the b inversion flag (column 2) applies to a
      // and the a flag (column 1) applies to b, and the pair is shown in b,a order.
      if(  byChanTable.getValueAt(i, 4).toString() =="true")
      {
        inva = byChanTable.getValueAt(i, 2).toString();
        invb = byChanTable.getValueAt(i, 1).toString();
      }
      else
      {
        inva = byChanTable.getValueAt(i, 1).toString();
        invb = byChanTable.getValueAt(i, 2).toString() ;
      }

      sta = txResultItem(bitATx.getSelectedItem().toString(),ainva, inva );
      stb = txResultItem(bitBTx.getSelectedItem().toString(),ainvb, invb);

      if(  byChanTable.getValueAt(i, 4).toString() =="true") st = stb+","+sta;
      else st = sta+","+stb;
      // Bit c uses its own selection as the active level and column 3 as its inversion. Bit d is
      // never inverted.
      st = st+","+ txResultItem( bitCTx.getSelectedItem().toString(),  bitCTx.getSelectedItem().toString(), byChanTable.getValueAt(i, 3).toString());
      st = st+","+ txResultItem( bitDTx.getSelectedItem().toString(),  bitDTx.getSelectedItem().toString(), "false");
      // Writing to column 5 or 9 fires no model event (see ByChannelModel.setValueAt), so the
      // tableChanged listener that calls results() is not re-entered.
      byChanTable.setValueAt(st, i,5 );

      if(  byChanTable.getValueAt(i, 8).toString() =="true")
       {
        inva = byChanTable.getValueAt(i, 7).toString();
        invb = byChanTable.getValueAt(i, 6).toString();
       }
       else
        {
         inva = byChanTable.getValueAt(i, 6).toString() ;
         invb = byChanTable.getValueAt(i, 7).toString();
        }

       // When bit2Rx has no items, the single bit1Rx choice drives a if its first letter is "a" or
       // "A", and drives b otherwise. The other bit is shown as "Off".
       if(bit2Rx.getItemCount() > 0 )
          {
          sra = rxResultItem(bit1Rx.getSelectedItem().toString(), ainvar,inva );
          srb = rxResultItem( bit2Rx.getSelectedItem().toString(),ainvbr,invb);
          }
        else

          if(bit1Rx.getSelectedItem().toString().substring(0,1).equalsIgnoreCase("a") )
              {
               sra = rxResultItem(bit1Rx.getSelectedItem().toString(),ainvar, inva );
               srb = "Off";
              }
          else
             {
             sra = "Off";
             srb = rxResultItem( bit1Rx.getSelectedItem().toString(),ainvbr,invb);
             }


    if(  byChanTable.getValueAt(i, 8).toString() =="true")
      sr = srb+","+sra;
    else sr = sra+","+srb;

    byChanTable.setValueAt( sr,i,9 );

    }




  }

  /**
   * Opens the by-channel editor. The rest of the UI is disabled through invokeLater, which runs
   * after this handler returns, and the frame is built right away.
   */
  class AnalogBoard_byChan_actionAdapter implements ActionListener {

   public void actionPerformed(ActionEvent e)
   {
   SwingUtilities.invokeLater(new Runnable()
                {
                 public void run()
                 {



   // clear all components from lists
    Mux.components.clear();
    // set components disabled
    Mux.setDisabledAll(Mux.crossTable.getComponents() );
    Mux.setDisabledAll(Mux.rack.getComponents() );
    Mux.setDisabledAll(Mux.splitPane.getComponents());


    if(Rack.visibleSlot != 0)
      if(Rack.sButton[Rack.visibleSlot-1].boardFrame != null )
        Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents() );


                 }
                });



     byChanPanel = new JPanel();

     resetByChanButton = new JButton("Reset");
     closeByChanButton = new JButton("Close");
     byChanSouthButtonPane = new JPanel();
     byChanCenterButtonPane = new JPanel();

     byChanTable = new JTable();
     byChanTable.getTableHeader().setReorderingAllowed(false);


     byChanCenterButtonPane.setLayout( new BorderLayout());

     byChanSouthButtonPane.setLayout( new BoxLayout(byChanSouthButtonPane, BoxLayout.LINE_AXIS));

     byChanSouthButtonPane.add(resetByChanButton);
     byChanSouthButtonPane.add( new JSeparator( SwingConstants.VERTICAL));
     byChanSouthButtonPane.add(closeByChanButton);
     byChanSouthButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5) );


     closeByChanButton.addActionListener(new AnyBoard_closeByChanButton_actionAdapter());
     resetByChanButton.addActionListener(new AnyBoard_resetByChanButton_actionAdapter());


     byChanFrame = new JInternalFrame();
     byChanFrame.setTitle("Set signalling bits by channel");
     byChanFrame.setFrameIcon(null);

     // The model is filled from the current byChanArr, and results() fills the summary columns
     // before the listener is attached.
     byChanTable.setModel(new ByChannelModel(AnalogBoard.this));

     results();

  // Any edit to a flag cell recomputes both summary columns and repaints the table.
  byChanTable.getModel().addTableModelListener(new TableModelListener()
                          {
                          public void tableChanged(TableModelEvent e)
                           {
                             results();
                             byChanTable.repaint();

                            }
                        });




     byChanTable.getColumnModel().getColumn(0).setPreferredWidth(35);
     byChanTable.getColumnModel().getColumn(1).setPreferredWidth(45);
     byChanTable.getColumnModel().getColumn(2).setPreferredWidth(45);
     byChanTable.getColumnModel().getColumn(3).setPreferredWidth(45);
     byChanTable.getColumnModel().getColumn(4).setPreferredWidth(55);

     byChanTable.getColumnModel().getColumn(6).setPreferredWidth(45);
     byChanTable.getColumnModel().getColumn(7).setPreferredWidth(45);
     byChanTable.getColumnModel().getColumn(8).setPreferredWidth(55);

     byChanTable.getColumnModel().getColumn(5).setPreferredWidth(120);
     byChanTable.getColumnModel().getColumn(9).setPreferredWidth(100);

     byChanCenterButtonPane.add(byChanTable.getTableHeader(), BorderLayout.PAGE_START);

     byChanCenterButtonPane.add(byChanTable, BorderLayout.CENTER);

     byChanPanel.setLayout( new BorderLayout());

     byChanPanel.add(byChanCenterButtonPane, BorderLayout.CENTER);

     byChanPanel.add(byChanSouthButtonPane, BorderLayout.SOUTH);


     byChanFrame.getContentPane().add(byChanPanel);

     byChanFrame.pack();

      // Centres the frame in the desktop using its packed size.
      byChanFrame.setLocation(  ( Mux.desktopFrameSize .width -byChanFrame.getSize().width)/2, ( Mux.desktopFrameSize.height -byChanFrame.getSize().height)/2   );
      Mux.desktopPane.add(byChanFrame);
      byChanFrame.setVisible(true);

    }

    class AnyBoard_closeByChanButton_actionAdapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {

     // Packs the checkbox columns back into byChanArr with the same bits ByChannelModel reads, so
     // reopening shows the saved flags. "!a Tx" plus "a><b Rx" gives 0x10|0x20 = 0x30.
     for(int i=0; i<chNum; ++i)
        byChanArr[i] =  (byChanTable.getValueAt(i, 1).toString() =="true"? 16:0)|
                        (byChanTable.getValueAt(i, 2).toString() =="true"? 8:0)|
                        (byChanTable.getValueAt(i, 3).toString() =="true"? 4:0)|
                        (byChanTable.getValueAt(i, 4).toString() =="true"? 2:0)|
                        (byChanTable.getValueAt(i, 6).toString() =="true"? 0x80:0)|
                        (byChanTable.getValueAt(i, 7).toString() =="true"? 0x40:0)|
                        (byChanTable.getValueAt(i, 8).toString() =="true"? 0x20:0);

     SwingUtilities.invokeLater(new Runnable()
                {
                 public void run()
                 {
                 Mux.setEnabledAll();
                 }
                 });


     // The frame's components are unregistered and the frame is disposed. Its fields are set to
     // null so a later click builds a fresh frame.
     ClearCfg.removeComp(byChanPanel.getComponents());
     byChanPanel.removeAll();
     byChanPanel = null;

       ClearCfg.removeComp(byChanFrame.getComponents());
       byChanFrame.removeAll();
      byChanFrame.dispose();
      byChanFrame  = null;

     System.gc();
  }

  }

    class AnyBoard_resetByChanButton_actionAdapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {

     // Each setValueAt fires tableChanged, which recomputes the results. byChanArr stays unchanged
     // until Close packs the table.
     for(int i=0; i<chNum; ++i)
     {
         byChanTable.setValueAt(new Boolean(false), i,1);
         byChanTable.setValueAt(new Boolean(false), i,2);
         byChanTable.setValueAt(new Boolean(false), i,3);
         byChanTable.setValueAt(new Boolean(false), i,4);

         byChanTable.setValueAt(new Boolean(false), i,6);
         byChanTable.setValueAt(new Boolean(false), i,7);
         byChanTable.setValueAt(new Boolean(false), i,8);
      }

     results();


  }
       }


  }






  /**
   * Recomputes the summary columns on any action event it is registered for.
   */
  class Result_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e)
    {
    results();
    }
  }



  /**
   * Rows are the board's chNum channels. Column 0 is the 1-based channel, 1 to 4 are Tx flags, 5
   * is the Tx summary, 6 to 8 are Rx flags and 9 is the Rx summary.
   */
  static class ByChannelModel extends AbstractTableModel {
  public String[] columnNames;
  public Object[][] data;

    private final AnalogBoard board;

    ByChannelModel(AnalogBoard board) {
            this.board = board;

        data = new Object[board.chNum][10];

     columnNames  = new String[]{"Ch #","!a tTx", "!b Tx","!c Tx","a><b Tx","a,b,c,d Tx","!a Rx","!b Rx", "a><b Rx", "a,b Rx"};


       for(int i=0; i < board.chNum; ++i)
         {
          data[i][0] = new Integer(i+1);
          data[i][1] =  new Boolean((board.byChanArr[i] & 0x10) != 0 );
          data[i][2] =  new Boolean((board.byChanArr[i] & 8) != 0 );
          data[i][3] =  new Boolean((board.byChanArr[i] & 4) != 0 );
          data[i][4] =  new Boolean((board.byChanArr[i] & 2) != 0 );
          data[i][5] =    "";
          data[i][6] =  new Boolean((board.byChanArr[i] & 0x80) != 0) ;
          data[i][7] =  new Boolean((board.byChanArr[i] & 0x40) != 0 );
          data[i][8] =  new Boolean((board.byChanArr[i] & 0x20) != 0 );
          data[i][9] =    "";

       }

     }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public boolean isCellEditable(int row, int col)
    {
           // Only the flag columns are editable. The non-short-circuit & gives the same result as
           // && here.
           return ( (col !=5)&(col != 9) & (col != 0));
    }

      public void setValueAt(Object value, int row, int col)
    {
        data[row][col] = value;

        // Events fire only for flag columns, which is what keeps results() from triggering itself
        // through the listener.
        if( (col !=5)&(col != 9) & (col != 0) ) fireTableCellUpdated(row, col);
    }


      public int getRowCount()
      {
          return data.length;
      }

      public int getColumnCount() {
          return columnNames.length;
      }

      public Class getColumnClass(int c)
      {
          // The class comes from row 0, so the flag columns render as checkboxes. This needs at
          // least one row, meaning chNum must be above 0.
          return getValueAt(0, c).getClass();
      }

      public Object getValueAt(int row, int col)
      {
          return data[row][col];
      }
  }



}
