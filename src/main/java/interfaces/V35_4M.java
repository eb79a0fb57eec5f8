/*
 * Builds the Swing panel for a four-port board in a mux slot and moves its channel connections
 * between a table, the shared cross table and the configuration bytes in Mux.cfgMem. Each port has
 * a name field, an external clock checkbox and a four-column group (Ch, Rate, Strm, TS) in a
 * 31-row table. Channel number j maps to row j%31 of group j/31, so channels run 0 to 123.
 * applyFunction writes the table into cfgMem. reloadFunction reads cfgMem back into the table and
 * then calls connectIF to re-mark the cross table.
 */
package interfaces;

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

public class V35_4M extends Digital4MBoard {
  static String portText=null;
  /**
   * Per-port external clock state, indexed 0 to 3. It is copied from the checkboxes in connectIF
   * and from bit 0x40 of the per-port bytes in reloadFunction, which then pushes it back to the
   * checkboxes.
   */
  boolean[] extClkCfg={true,true,true,true};
  JPanel v35BankPane;
  JPanel[] v35BankPanes=new JPanel[4];
  JTextField[] portName=new JTextField[4];
  JCheckBox[] extClk=new JCheckBox[4];

  public V35_4M() {
    boardName="V35-4M";
    boardId=159;
    // When only the name and id are wanted, the constructor stops here and builds no components.
    if(getNames) return;
    
    v35BankPane=new JPanel();
    // The stream pair choices are filled before the action listener is attached below.
    streamsToAttachBoard();
    
    v35BankPane.setLayout(new BoxLayout(v35BankPane,BoxLayout.LINE_AXIS));
    v35BankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    
    selectedStrm=0;
    selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
    for(int i=0;i<4;i++) {
      v35BankPanes[i]=new JPanel();
      v35BankPanes[i].setLayout(new BoxLayout(v35BankPanes[i],BoxLayout.Y_AXIS));
      //port name
      portName[i]=new JTextField(8);
      // Losing focus only raises the shared needTrack flag; the name text itself is read later by
      // getIFDescription, getIFParams and addDescriptions.
      portName[i].addFocusListener(new java.awt.event.FocusListener() {
        public void focusGained(FocusEvent e) {}
        public void focusLost(FocusEvent e) {
          AnyBoard.needTrack=true;
        }
      });
      v35BankPanes[i].add(portName[i]);
      v35BankPanes[i].add(Box.createVerticalStrut(0));
      //ext clock
      extClk[i]=new JCheckBox("Ext. clock");
      v35BankPanes[i].add(extClk[i]);
      v35BankPanes[i].add(Box.createVerticalStrut(0));
      v35BankPane.add(v35BankPanes[i],BorderLayout.CENTER);
      v35BankPane.add(new JSeparator(JSeparator.VERTICAL));
    } // for i to four
    
    
    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(selectStreams,BorderLayout.NORTH);
    northButtonPane.add(v35BankPane,BorderLayout.CENTER);
 

    // setup table
    table.setModel(new V35_4MModel(this));
    // On screens shorter than 1024 pixels, rows and button margins are tightened to fit.
    if(Mux.screenSize.height<1024) {
      table.setRowHeight(Mux.fontHeight+2);
      sendButton.setMargin(new Insets(0,10,0,10));
      alarmButton.setMargin(new Insets(0,10,0,10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }
    tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
    tableContainer.add(table,BorderLayout.CENTER);
    // Port i owns columns 4i to 4i+3, so port 2 uses columns 8 to 11; the renderers take
    // colStrm+4*i so each group is drawn from its own Strm column.
    for(int i=0;i<4;i++) {
      table.getColumnModel().getColumn(i*4).setPreferredWidth(25); // Ch #
      table.getColumnModel().getColumn(i*4+1).setPreferredWidth(40); // Rate
      table.getColumnModel().getColumn(i*4+2).setPreferredWidth(30); // Strm
      table.getColumnModel().getColumn(i*4+3).setPreferredWidth(25); // TS
      table.getColumnModel().getColumn(colChan+4*i).setCellRenderer(new GetSelectedRender()); // Ch #
      table.getColumnModel().getColumn(colDescription+4*i).setCellRenderer(new BoardRender(table,colStrm+4*i,true,false));
      table.getColumnModel().getColumn(colStrm+4*i).setCellRenderer(new BoardRender(table,colStrm+4*i,true,false)); // Strm
      table.getColumnModel().getColumn(colTS+4*i).setCellRenderer(new BoardRender(table,colStrm+4*i,true,false)); // TS
    } // to four

    setMouseListener();
    setSelection();

    // stream selection is locked while any channel is connected
    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        // Only cell updates matter; when a Strm column changes, all 124 channels are scanned. For
        // p=40 that is row 9 of group 1, column colStrm+4. Any nonzero stream (an Integer's
        // hashCode is its value) disables the stream pair selector.
        if (e.getType()!=TableModelEvent.UPDATE) return;
        int j=e.getColumn();
        if (j%4==colStrm) {
          boolean f=false;
          for (int p=0;p<31*4;p++)
            f=f|(table.getValueAt(p%31,colStrm+(p/31)*4).hashCode()!=0);
          selectStreams.setEnabled(!f);
        }  
      } //table changed
    });
    

    // get all the panels in order
    
    setLayout(new BorderLayout());

    add(northButtonPane,BorderLayout.NORTH);
    add(tableContainer,BorderLayout.CENTER);
    add(southButtonPane,BorderLayout.SOUTH);
    
    //init from descriptions
    if (Mux.descriptions.boardId[slotNum-1]==boardId)
      for(int i1=0;i1<Mux.descriptions.list[slotNum-1].size();i1++) {
        int j=Mux.descriptions.getIndex(slotNum-1,i1);
        if ((j>127)&(j<132))
          portName[j-128].setText(Mux.descriptions.getName(slotNum-1,i1));
      }
    setComponentsListener(getComponents());
    
  } //V35_4M() constructor

  
  
  /**
   * Index i is labelled "Streams 2i+1-2i+2", so index 0 reads "Streams 1-2".
   */
  public void streamsToAttachBoard() {
    for(int i=minDoubleStream;i<=maxDoubleStream;i++)
      selectStreams.addItem("Streams "+(i*2+1)+"-"+(i*2+2));
  }

  public void connectIF(int port) { // connect cross table (default)
    // The port argument only chooses which checkbox is copied; the loop below always walks all 124
    // channels.
    extClkCfg[port]=extClk[port].isSelected(); // keep ext clk setting
    
    for(int j=0;j<124;j++) {
      int k=j%31,strm=table.getValueAt(k,colStrm+j/31*4).hashCode(),
      ts=table.getValueAt(k,colTS+j/31*4).hashCode();
      // Strm cells are 1-based with 0 meaning unconnected, so strm-1 indexes the cross table
      // arrays, which record this slot and channel j.
      if(strm!=0) {
        Mux.crossTable.slots[strm-1][ts]=slotNum; // mark cross table
        Mux.crossTable.chans[strm-1][ts]=j; // remember what channel it is
      } // if stream not none
    }
  }  

  
  public String toString() { // board name for mux->interface selection
    return boardName;
  }
  
  public String getFrameName() {
    // Each slot has a 128-byte block in cfgMem; a nonzero byte at this offset is shown as a
    // version in the title.
    return Mux.cfgMem[2081+(slotNum-1)*128]==0?"4 Ports V35 in":"4 Ports V35 (ver. "+
      Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in "; // get name for connection window title
  }
  
  public String getBoardName() {
    return boardName;
  }
  
  public javax.swing.ImageIcon getIcon() {
    return new ImageIcon("resources/4xV35.jpg");
  }
  
  // port name if set, otherwise port number
  public String getIFDescription(int ch) {
    String st="V35-S"+Integer.toString(slotNum);
    if (portName[ch/31].getText().length()>0)
      st+="-"+portName[ch/31].getText();
    else
      st+="-P"+(Integer.toString(ch/31+1));
    return st;
  }
  
  public void setFromCross(int ch,int stm,int ts) { // set table from a cross connection
    // Channel ch is split into row ch%31 and column group ch/31, the same mapping used everywhere
    // in this class.
    table.setValueAt(new Integer(stm),ch%31,colStrm+(ch/31)*4);
    table.setValueAt(new Integer(ts),ch%31,colTS+(ch/31)*4);
  }

  public void changeSelection(int row) {
    table.changeSelection(row%31,colChan+(row/31)*4,false,false);
  }

  public void clearConnections() {
    for(int j=0;j<124;j++) {
      // The Strm cell is 1-based, so after subtracting one strm is the cross table index; both
      // cells are then reset to 0 and descriptions are refreshed once after the loop.
      int k=j%31,strm=table.getValueAt(k,colStrm+j/31*4).hashCode()-1,
      ts=table.getValueAt(k,colTS+j/31*4).hashCode();
      if(strm>0) {
        Mux.crossTable.clearIFdescription(strm,ts); // ask table to check for descriptions
        Mux.crossTable.slots[strm][ts]=0; // unmark cross table
        Mux.crossTable.chans[strm][ts]=0; // forget the channel
        table.setValueAt(new Integer(0),j%31,colStrm+j/31*4);
        table.setValueAt(new Integer(0),j%31,colTS+j/31*4);
      } // if stream not none
    }
    Mux.crossTable.updateIFDescriptions();
  }
  
  public int getSelectedRange() {
    // Returns -1 unless the selection lies in a Ch column; otherwise returns the row span minus
    // one.
    if(selectedCol%4!=colChan) return -1;
    return selectedMaxRow-selectedMinRow;
  }
  
  public int getIfBoardChannel(int row) {
    // Turns a row offset within the selection into a channel number: column 5 (group 1), first
    // selected row 2 and offset 0 give 0+2+31=33.
    return row+selectedMinRow+(selectedCol/4)*31;
  }
  
  
  public void showConnection() {
    // Acts only when the table has focus, and clears both cross table sides before showing the new
    // connection.
    if (!table.isFocusOwner()) return;
    Rack.slotWhereMadeSelection=slotNum;
    Mux.crossTable.clearSel(0);
    Mux.crossTable.clearSel(1);
    if (selectedCol%4==colChan) {
      int stm=table.getValueAt(selectedMinRow,colStrm+(selectedCol/4)*4).hashCode();
      if (stm==0) return;
      int ts=table.getValueAt(selectedMinRow,colTS+(selectedCol/4)*4).hashCode();
      // Odd streams go to side 0 and even streams to side 1; stream 5 gives side 0 and stream
      // index 4.
      int tabl=(stm%2)^1; // tabl 1 or 0
      Mux.crossTable.displayStream(tabl,stm-1);
      Mux.crossTable.showConnectionFromIF(tabl,ts);
    }
  }
  
  /**
   * Rebuilds this slot's block. Each connected channel gets a sequence number at offset 64+b,
   * where b is the time slot plus 32 for even streams. Each port's byte counts its channels and
   * carries 0x20 for the second stream, 0x40 for an external clock and 0x80 for the sync source.
   */
  public void applyFunction(int fromSlot) {
    int s,t,strm;
    clearMuxCfg(fromSlot);
    int[] chCfg={0,0,0,0};
    Mux.cfgMem[cfgBase]=(byte)boardId;
    Mux.cfgMem[cfgBase+1]=(byte)(getRequiredVersion());
    Mux.cfgMem[cfgBase+34]=124;
    Mux.cfgMem[cfgBase+48]=(byte)(selectStreams.getSelectedIndex());
    int strmA=0,strmB=0;
    for(int j=0;j<124;j++) {
      int k=j%31;
      s=table.getValueAt(k,colStrm+j/31*4).hashCode();
      t=table.getValueAt(k,colTS+j/31*4).hashCode();
      // Yields 32 for even stream numbers and 0 for odd ones; stream 6 with time slot 3 gives
      // b=35.
      strm=(((s%2)^1)&1)*32;
      int b=t%32+strm;
      if(s!=0) {
        if(strm==0) { // first stream
          // Each stream's sequence counter stops at 31.
          if(strmA<31) strmA++;
          Mux.cfgMem[cfgBase+64+b]=(byte)strmA;
          chCfg[j/31]+=1;
        } else { // second stream
          if(strmB<31) strmB++;
          Mux.cfgMem[cfgBase+64+b]=(byte)strmB;
          chCfg[j/31]+=1;
          chCfg[j/31]|=0x20;
        }
      }
    }
    int items;
    for (int i=0;i<4;i++) {
        chCfg[i]|=(extClk[i].isSelected()?0x40:0);
    }
    // mark the port selected as sync source
    IntStringClass[] syncChoiceArr=this.getSync();    
    for(items=0;items<syncChoiceArr.length;items++) {
        if (syncChoiceArr[syncChoiceArr.length-items-1].getData()==
                Mux.B2I(Mux.cfgMem[3944])+256*Mux.B2I(Mux.cfgMem[3947])) {
            int j=(Mux.B2I(Mux.cfgMem[3947])&7)-1;
            chCfg[j]|=0x80;
        }
    }

    // Port 0 goes to offset 60 and port 3 to offset 57, the same offsets reloadFunction reads.
    Mux.cfgMem[cfgBase+60]=(byte)chCfg[0];
    Mux.cfgMem[cfgBase+59]=(byte)chCfg[1];
    Mux.cfgMem[cfgBase+58]=(byte)chCfg[2];
    Mux.cfgMem[cfgBase+57]=(byte)chCfg[3];
  }
  
  public void reloadFunction() {
    // The stored stream pair index restores the selector and fixes the stream numbers written
    // below: index 0 gives streams 5 and 6.
    int crossstrm=Mux.B2I(Mux.cfgMem[cfgBase+48]);
    selectedStrm=crossstrm;
    selectStreams.setSelectedIndex(crossstrm);
    int maxA=0,maxB=0,strmA=0,strmB=0,row=0;
    extClkCfg[0]=(Mux.cfgMem[cfgBase+60]&0x40)!=0;
    extClkCfg[1]=(Mux.cfgMem[cfgBase+59]&0x40)!=0;
    extClkCfg[2]=(Mux.cfgMem[cfgBase+58]&0x40)!=0;
    extClkCfg[3]=(Mux.cfgMem[cfgBase+57]&0x40)!=0;
    int[] chCfg={0,0,0,0};
    // The low six bits keep the channel count and the second-stream flag; a value below 32 means
    // the port uses the first stream.
    chCfg[0]=Mux.cfgMem[cfgBase+60]&0x3f;
    chCfg[1]=Mux.cfgMem[cfgBase+59]&0x3f;
    chCfg[2]=Mux.cfgMem[cfgBase+58]&0x3f;
    chCfg[3]=Mux.cfgMem[cfgBase+57]&0x3f;
    for(int i=0;i<4;i++) {
      row=0;
      if (chCfg[i]<32) {
        maxA+=chCfg[i];
        for(int b=0;b<32;b++) {
          int k=Mux.cfgMem[cfgBase+64+b];
          // maxA grows by each port's count, and strmA counts entries already placed, so each port
          // takes the next run of sequence values. Its rows fill top down in time slot order.
          if((k!=0)&(k<=maxA)&(k>strmA)) { // on crossStream a
            strmA++;
            table.setValueAt(new Integer(crossstrm*2+5),row,colStrm+(i*4));
            table.setValueAt(new Integer(b&0x1f),row,colTS+(i*4));
            row++; // to next table row
          } //if
        } //for b from 0 to max ts
      } else {
        maxB+=chCfg[i]%32;
        for(int b=32;b<64;b++) {
          int k=Mux.cfgMem[cfgBase+64+b];
          if((k!=0)&(k<=maxB)&(k>strmB)) { // on crossStream b
            strmB++;
            table.setValueAt(new Integer(crossstrm*2+6),row,colStrm+(i*4));
            table.setValueAt(new Integer(b&0x1f),row,colTS+(i*4));
            row++; // to next table row
          } //if
        } //for b from 32 to 63
      }
    }
    for (int i=0;i<4;i++)
        extClk[i].setSelected(extClkCfg[i]);

    // Re-marks the cross table for all 124 channels; port 0 only decides which checkbox state is
    // copied into extClkCfg.
    connectIF(0); // put connections into cross table
  } //reloadFunction()
  
  public void alarmInit() {
    super.alarmInit();
  }
  
  public void processAlarms() {
    super.processAlarms();
  }
  
  public void addDescriptions() {
    // add port names to descriptions array
    Mux.descriptions.boardId[slotNum-1]=boardId;
    for (int i=0;i<4;i++) {
      // Blank names are skipped after trimming, so the constructor later restores only ports that
      // had a name.
      String st=portName[i].getText().trim();
      if (st.length()>0) Mux.descriptions.add(slotNum-1,i+128,st);
    }
  }
    
  public void clearSelected() {
    // remove connections from selected interface channels
    for (int i=selectedMinRow;i<=selectedMaxRow;i++) {
      // Same clearing as clearConnections, limited to the selected rows of the selected column
      // group.
      int stm=table.getValueAt(i,colStrm+(selectedCol/4)*4).hashCode()-1,
      ts=table.getValueAt(i,colTS+(selectedCol/4)*4).hashCode();
      if (stm>0) {
        Mux.crossTable.clearIFdescription(stm,ts); // ask table to check for descriptions
        Mux.crossTable.slots[stm][ts]=0;
        Mux.crossTable.chans[stm][ts]=0;
        table.setValueAt(new Integer(0),i,colStrm+(selectedCol/4)*4);
        table.setValueAt(new Integer(0),i,colTS+(selectedCol/4)*4);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }
    
  public void maybeShowPopup(MouseEvent e) { // right click to here
    // The connect popup is offered only when the selection is in a Ch column.
    if(e.isPopupTrigger()&&selectedCol%4==colChan) {
      popupConnect.show(e.getComponent(),e.getX(),e.getY());
    } 
  }

  
  public void fillSelected() {
    // Copies the top selected cell down the selection in a Strm or TS column; Ch columns are left
    // alone.
    if (selectedCol%4==colChan) return;
    Object o=table.getValueAt(selectedMinRow,selectedCol); // get top selected cell
    for(int i=selectedMinRow;i<=selectedMaxRow;i++)
      table.setValueAt(o,i,selectedCol);
  }

  public int getBoardId(){
      return boardId;
  }
  public IntStringClass [] getSync(){
    IntStringClass [] sb=new IntStringClass[4];
    for (int i=0;i<4;i++) {
        // Slot 2 port 1 gives 256*33+24, labelled "Slot 2 P1"; applyFunction matches these values
        // to choose the sync source port.
        int prt=256*(slotNum*16+(i+1))+24;
          sb[i]=new IntStringClass(prt,"Slot "+Integer.toString(slotNum)+" P"+ Integer.toString(i+1));
    }
      return  sb;
  }

  public IntStringClass [] getAlarmTypes(){
    IntStringClass [] sb=new IntStringClass[4];
    for (int i=0;i<4;i++) {
        // Slot 2 port 3 gives alarm id 18, labelled "Slot 2 P3".
        int prt=(slotNum-1)*16+i;
          sb[i]=new IntStringClass(prt,"Slot "+Integer.toString(slotNum)+" P"+ Integer.toString(i+1));
    }
    return  sb;
  }
  public void setCasInCross() { // from CAS in
  }
  public void changeDescription(int ch, String des) { // from Desc
  }
  public void trackDescriptions() {
    for(int j=0;j<124;j++) {
      int k=j%31,strm=table.getValueAt(k,colStrm+j/31*4).hashCode(),
      ts=table.getValueAt(k,colTS+j/31*4).hashCode();
      // Passes the 0-based stream and time slot of each connected channel.
      if(strm!=0) Mux.crossTable.putIFdescription(strm-1,ts);
    }
  } //trackDescription 
  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Records the newly chosen stream pair and redraws the cross table for it.
      selectedStrm=selectStreams.getSelectedIndex();
      displayStrmsInCrossTable();
    }
  }
  public String[] getIFParams(int ch) {
    String[] param=new String[4];
    // Returns the 1-based port, the 1-based channel within that port, the port name and an empty
    // fourth field; channel 33 gives "2" and "3".
    param[0]=Integer.toString(ch/31+1);
    param[1]=Integer.toString(ch%31+1);
    param[2]=portName[ch/31].getText();
    param[3]="";
    return param;
  }


/**
 * Table data is 31 rows by four column groups; Rate is (row+1)*64, so row 2 shows 192, and Strm
 * and TS start at 0, meaning unconnected.
 */
static class V35_4MModel extends InterfaceTableModel {
  V35_4M parent;
  V35_4MModel(V35_4M _parent) {
    parent=_parent;
    columnNames=new String[] {"Ch","Rate","Strm","TS","Ch","Rate","Strm","TS","Ch","Rate","Strm","TS","Ch","Rate","Strm","TS"};
    data=new Object[31][16];
    for(int i=0;i<31;i++) {
      data[i][0]=new Integer((i+1)); // Ch
      data[i][1]=new Integer((i+1)*64); // Rate
      data[i][2]=new Integer(0); // Strm
      data[i][3]=new Integer(0); // TS
      data[i][4]=new Integer((i+1));
      data[i][5]=new Integer((i+1)*64);
      data[i][6]=new Integer(0);
      data[i][7]=new Integer(0);
      data[i][8]=new Integer((i+1));
      data[i][9]=new Integer((i+1)*64);
      data[i][10]=new Integer(0);
      data[i][11]=new Integer(0);
      data[i][12]=new Integer((i+1));
      data[i][13]=new Integer((i+1)*64);
      data[i][14]=new Integer(0);
      data[i][15]=new Integer(0);
    }
  }
  
  public boolean isCellEditable(int row,int col) {
    // No cell is editable from the table, so values change only through setValueAt calls in
    // V35_4M.
    return(false);
  }
}

} //class
