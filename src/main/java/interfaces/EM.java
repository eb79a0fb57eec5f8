/*
 * Builds the configuration panel for a ten-channel E&M analog board: a table of per-channel
 * description, stream, timeslot, four-wire flag and transmit/receive levels, plus CAS signaling
 * combo boxes. applyFunction packs the table and combo selections into the slot's block of
 * Mux.cfgMem, and reloadFunction decodes that block back into the table and combos, so their bit
 * layouts must stay in step. setSignaling presets the combos from a signaling type index, and
 * processAlarms maps bits of the slot's Mux.alarmMem block onto per-channel transmit and receive
 * marks. The item order set in fillSignaling defines the combo indices all of these read and
 * write.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoard;
import common.AnyBoard;
import common.BoardRender;
import common.DecimalEditor;
import common.GetSelectedRender;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EM extends AnalogBoard {
	/**
	 * Column index of the "4W" checkbox in EMModel; the TxLev and RxLev columns follow at 5 and 6.
	 */
	int col2w4w= 4;

	public EM() {
		boardName = "E&M";
		boardId = 0x3A;
		// With the inherited getNames flag set, only the name and id are filled in and no table or
		// panels are built.
		if (getNames) return;

		colTxLev = 5;
		colRxLev = 6;
		chNum = 10;

		// EMModel reads chNum to size its rows, so chNum must be set before this line.
		table.setModel(new EMModel(this,this));

		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);

        table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
        table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
        table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
        table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
        table.getColumnModel().getColumn(col2w4w).setPreferredWidth(30);
        table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
        table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
        
        // The lower bounds equal the two-wire offsets used in applyFunction, so each range maps to
        // codes 0..255: -23.6 dB gives 0.5, truncated to 0, and 1.9 dB gives 255.5, truncated to
        // 255.
        table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.4f,7.1f));
        table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-23.6f,1.9f));

        table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription).
        		setCellRenderer(new BoardRender(table, colStrm, false, false));
		table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
        table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));

        setMouseListener();
        setSelection();
		// Any cell update marks the board for tracking; a stream-column update rescans every row,
		// and stream selection stays enabled only while every row's stream value has hashCode 0,
		// which for an Integer means the value 0.
		table.getModel().addTableModelListener(new TableModelListener()  {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					AnyBoard.needTrack = true;
					int j = e.getColumn();
					if (j == colStrm) {
						boolean f = false;
						for (int k=0; k<chNum; k++)
							f|=table.getValueAt(k,colStrm).hashCode()!=0;
				        selectStreams.setEnabled(!f);
					}
				}
	        }
		});	
				
		setLayout(new BorderLayout());
		this.add(northButtonPane,BorderLayout.NORTH);
		this.add(tableContainer,BorderLayout.CENTER);
		this.add(southButtonPane,BorderLayout.SOUTH);
		// The upper west and east panels start disabled.
		Mux.setEnDisabledAll(upperWestPanel.getComponents(),false);
		Mux.setEnDisabledAll(upperEastPanel.getComponents(),false);
		setComponentsListener(getComponents());
	}
	  /**
	   * The item order here fixes the indices used elsewhere: bitATx 0=M, 1="0", 2="1"; bitBTx
	   * 0="1", 1=M, 2="0"; bit1Rx 0=a-bit, 1=b-bit.
	   */
	  public void fillSignaling() {
		signalingType.addItem("CAS - E&M");
		signalingType.addItem("CAS - Exchange");
		signalingType.addItem("CAS - Subscriber");
		signalingType.addItem("CAS - Other");
		
		bitATx.addItem("M");
		bitATx.addItem("0");
		bitATx.addItem("1");
		bitBTx.addItem("1");
		bitBTx.addItem("M");
		bitBTx.addItem("0");
		bit1Rx.addItem("a-bit > E");
		bit1Rx.addItem("b-bit > E");
		gnd2M.add(new JLabel("GND from M"));
		gnd2M.add(activ1bitTx);
		gnd2E.add(new JLabel("GND to E"));
		gnd2E.add(activ1bitRx);
		casBitsTx.add(new JLabel("a"));
		casBitsTx.add(bitATx);
		casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
		casBitsTx.add(new JLabel("   b"));
		casBitsTx.add(bitBTx);
		casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
		casBitsTx.add(new JLabel("   c"));
		casBitsTx.add(bitCTx);
		casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
		casBitsTx.add(new JLabel("   d"));
		casBitsTx.add(bitDTx);
		casBitsRx.add(bit1Rx);
	  }
	 
	  /**
	   * The type is the signalingType index; type 3 ("Other") matches no case and leaves the
	   * combos as they are.
	   */
	  public void setSignaling(int type) {
		switch (type) {
			case 0: activ1bitTx.setSelectedIndex(0); bitCTx.setSelectedIndex(0); 
					activ1bitRx.setSelectedIndex(0); bitDTx.setSelectedIndex(0); 
					bitATx.setSelectedIndex(0); bit1Rx.setSelectedIndex(0); 
					bitBTx.setSelectedIndex(0); break;
			case 1: activ1bitTx.setSelectedIndex(0); bitCTx.setSelectedIndex(0); 
					activ1bitRx.setSelectedIndex(0); bitDTx.setSelectedIndex(0); 
					bitATx.setSelectedIndex(0); bit1Rx.setSelectedIndex(1); 
					bitBTx.setSelectedIndex(0); break;
			case 2: activ1bitTx.setSelectedIndex(0); bitCTx.setSelectedIndex(0); 
					activ1bitRx.setSelectedIndex(0); bitDTx.setSelectedIndex(0); 
					bitATx.setSelectedIndex(2); bit1Rx.setSelectedIndex(0); 
					bitBTx.setSelectedIndex(1); break;
		}
	  }

	  
	public String toString() {
        return boardName;
    }
    public String getFrameName() {
    	String st;
    	// Each slot owns a 128-byte block, and the version byte sits 2081 bytes in, so slot 2
    	// reads cfgMem[2209]; a zero omits the version text.
    	if (Mux.cfgMem[2081 + (slotNum-1)*128]==0)
    		st= "E&M in";
    	else st= "E&M (ver. "+Integer.toString(Mux.cfgMem[2081 + (slotNum-1)*128])+") in ";
    	return st;
    }
    public String getBoardName() {
    	return boardName;
    }

	public void setActiveStates(){
		// When M is carried on the b-bit (bitBTx index 1), the a and b active strings swap
		// sources; the receive side swaps the same way when the b-bit drives E.
		if (bitBTx.getSelectedIndex() == 1) {
			ainva = activ2bitTx.getSelectedItem().toString();
			ainvb = activ1bitTx.getSelectedItem().toString();
		}
		else {
			ainva = activ1bitTx.getSelectedItem().toString();
			ainvb = activ2bitTx.getSelectedItem().toString();
		}
		if (bit1Rx.getSelectedIndex() == 1) {
			ainvar = activ2bitRx.getSelectedItem().toString();
			ainvbr = activ1bitRx.getSelectedItem().toString();
		}
		else {
			ainvar = activ1bitRx.getSelectedItem().toString();
			ainvbr = activ2bitRx.getSelectedItem().toString();
		}
	}
    public void applyFunction(int fromSlot) {
		clearMuxCfg(fromSlot);
	
		Mux.cfgMem[cfgBase] = (byte)boardId;
		setCfgNumberOfChans(chNum);
		// Bits 0-9 hold the per-channel four-wire flags; bits 10, 11, 13 and 14 hold the signaling
		// options set below.
		int n = 0;                     //bit mask
		byte []rx= new byte[chNum];
		byte []tx= new byte[chNum];
		for (int i=0; i<chNum; i++) {
			Double dr= Double.valueOf(table.getValueAt(i,colRxLev).toString());	
			Double dt= Double.valueOf(table.getValueAt(i,colTxLev).toString());	
			// Shifting before setting 0x200 leaves channel i at bit i after ten passes: channel 0
			// is shifted nine times down to bit 0, which is the order reloadFunction reads back.
			n >>= 1;
			if (Boolean.valueOf(table.getValueAt(i,col2w4w).toString())) {
				n|=0x200;
				// Four-wire codes are tenths of a dB above -16.4 (receive) or -16.3 (transmit),
				// clamped at 0; for example, -10.0 dB gives 64.5, stored as 64.
				dr = new Double(Math.max(0, (dr.doubleValue()+16.4)/0.1+0.5)); // lowest four-wire level
				dt = new Double(Math.max(0, (dt.doubleValue()+16.3)/0.1+0.5));
			}
			else {
				// Two-wire codes are tenths above the editor minimum; for example, RxLev -10.0
				// gives 136.5, stored as 136, which reloadFunction turns back into -23.6 + 13.6.
				dr = new Double((dr.doubleValue()+23.6)/0.1+0.5);
				dt = new Double((dt.doubleValue()+18.4)/0.1+0.5);
			}
			rx[i] = dr.byteValue();
			tx[i] = dt.byteValue();
		}

		// casP bits: 4 = c, 5 = d, 6 and 2 = a-bit fixed and its value, 7 and 3 = b-bit carries M
		// or a fixed value, 0 = receive active level when the b-bit drives E.
		int casP =0;
		casP |=bitCTx.getSelectedIndex()<<4;
		casP |=bitDTx.getSelectedIndex()<<5;

		switch(bitATx.getSelectedIndex()) {
			case 1: casP|=0x44; break;
			case 2: casP|=0x40;
					casP&=0xfb;
					break;
			default: casP&=0xbf;
		}
		switch(bitBTx.getSelectedIndex()) {
			// b fixed at "1" clears bits 7 and 3; "0" sets bit 3; M sets bit 7 and flag 0x400 in
			// n.
			case 0: casP&=0x77; break;
			case 2: casP&=0x7f; 
					casP|=0x08;
					break;
			default: casP|=0x80;
					 n|=0x400;
		}
		if (activ1bitTx.getSelectedIndex() ==1)  n|=0x2000;    // inverse GND to Tx
		
		if (bit1Rx.getSelectedIndex() ==1) {                   // b-bit to E
			n|=0x4000;
			casP|=activ1bitRx.getSelectedIndex();
		}
		else {
			if (activ1bitRx.getSelectedIndex() == 1)
				 n|=0x800;                                     // inverse GND to Rx
		}	
		// The high byte of n carries the four-wire flags of channels 8 and 9 in bits 0-1 and the
		// signaling flags in bits 2-6.
		setCfgCommonCfg((byte)(n>>8),(byte)(n),(byte)casP, (byte)selectStreams.getSelectedIndex(), (byte)0);
		Mux.cfgMem[cfgBase+1] = (byte) getRequiredVersion();
		
		// Register records start 40 bytes into the slot block; reloadFunction starts scanning at
		// the same offset.
		start = cfgBase + 40;
		setCfgControlRegister();
		setCfgDirectionRegister((byte)0x70);
		setCfgReceiveGainRegister(rx);
		setCfgTransmitGainRegister(tx);

		
		byte []b = new byte[chNum];
		for (int i=0; i<chNum; i++) {                        // set time slots
			// Integer.hashCode returns the value itself, so s and t are the stream and timeslot
			// numbers.
			int s = table.getValueAt(i,colStrm).hashCode();
			int t = table.getValueAt(i,colTS).hashCode();
			// Timeslot t is stored as t-1 in bits 1-6, bit 0 is the inverted low bit of the
			// stream, and bit 7 marks the channel as assigned; for example, stream 1, timeslot 5
			// gives 0x88, and stream 0 gives 0x89. Timeslot 0 stores 0.
			if (t!=0)
				b[i] = (byte) (((t-1)<<1) | ((s^1)&1) | 0x80);
			else b[i] = 0;
		}

		setCfgReceiveTSRegister(b);
		setCfgTransmitTSRegister(b);
		setCfgBalance1Register((byte)-21);
		setCfgBalance2Register((byte)36);
		setCfgBalance3Register((byte)63);
		setByChan();
	}

	public void reloadFunction() {
		
        byte[] b = getCfgCommonCfg();
		// Rebuilds the 16-bit mask from applyFunction, with channels 8-9 and the signaling flags
		// in the high byte.
		int n = Mux.B2I(b[0])*256 + Mux.B2I(b[1]);
		
		bitCTx.setSelectedIndex((b[2]>>4)&1);
		bitDTx.setSelectedIndex((b[2]>>5)&1);

		if ((b[2]&0x40)!=0) 
			bitATx.setSelectedIndex(2-((b[2]>>2)&1));
		else bitATx.setSelectedIndex(0);

		if ((b[2]&0x80) == 0)
			bitBTx.setSelectedIndex(2*((b[2]>>3)&1));
		else bitBTx.setSelectedIndex(1);

		activ1bitTx.setSelectedIndex((b[0]>>5)&1);
		bit1Rx.setSelectedIndex((b[0]>>6)&1);

		if ((b[0]&0x40)!=0)
			activ1bitRx.setSelectedIndex(b[2]&1);
		else activ1bitRx.setSelectedIndex((b[0]>>3)&1);
											
		// The mask 0xfc drops the channel 8-9 bits, and the final mask discards the sign of b[2].
		// For example, Subscriber gives b[0]=0x04 and b[2]=0xC0 (-64), so 4 - 16384 masks to
		// 0xC004; Exchange gives only the b-bit-to-E flag, 0x40.
		int sig = ((b[0] & 0xfc) + b[2]*256) & 0xffff; 
		switch (sig) {
			case 	0x0000:		signalingType.setSelectedIndex(0); break;   //E&M
			case	0xc004:		signalingType.setSelectedIndex(2); break;   //Subscriber
			case	0x0040:		signalingType.setSelectedIndex(1); break;   //Exchange
			default:	signalingType.setSelectedIndex(3);break;   //Other
		}
		boolean []w4 = new boolean[chNum];
		// The four-wire flags must be decoded before the gain records, since each level's base
		// depends on them.
		for (int i=0; i<chNum; i++) {
			w4[i] = (n&1)==1;
			table.setValueAt(new Boolean(w4[i]),i,col2w4w);
			n>>=1;
		}
		
		selectStreams.setSelectedIndex(Mux.B2I(b[3]));			
		for (int i=cfgBase+40; i<cfgBase+128;i++) {
			// A -3 marker starts a 12-byte record, an id byte followed by data, stepped over by
			// i+=11 plus the loop increment; -2 marks a 3-byte record; any other byte ends the
			// scan.
			if (Mux.cfgMem[i] == -3) {          // reload property
				if (Mux.cfgMem[i+1] == 34) {
					for (int j=0;j<chNum;j++) {
					   // Level = base + code/10 with 1e-5 added; for example, two-wire code 136
					   // gives -23.6 + 13.6 = -10.0.
					   Float f = new Float(new Float(1.e-5f+Mux.B2I(Mux.cfgMem[i+2+j])/10.f).floatValue());
						table.setValueAt(new Double(w4[j]? -16.4+f.floatValue():-23.6+f.floatValue()),j,colRxLev);
					}
				}
				if (Mux.cfgMem[i+1] == 42) {
					for (int j=0;j<chNum;j++) {
					   Float f = new Float(new Float(1.e-5f+Mux.B2I(Mux.cfgMem[i+2+j])/10.f).floatValue());
					   table.setValueAt(new Double(w4[j]? -16.3+f.floatValue():-18.4+f.floatValue()),j,colTxLev);
					}
				}
				if (Mux.cfgMem[i+1] == 74) {
					setStrmTs(i, Mux.B2I(b[3]));
				}
				if (Mux.cfgMem[i+1] == 64) {
					setByChanArr(i);
				}
				i+=11;
			} else if (Mux.cfgMem[i] == -2)
				i+=2;
			else break;
		}
		connectIF(0);
	}
	public void alarmInit() {
		alarmTable.setModel(new AlarmEMModel(this));
		for (int i=0;i<3;i++)
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		super.alarmInit();
	}

	public void processAlarms() {
		super.processAlarms();
		// Clears the transmit and receive columns first, so only bits set in this pass show an X.
		for (int i=0; i<2; i++)
			for (int j=0; j<chNum; j++)
				alarmTable.setValueAt("",j,i);

		// Each slot has 64 alarm bytes; transmit alarms for channels 1-8 are bits 7..0 of the
		// first byte, and channels 9-10 are bits 7 and 6 of the next.
		int b = (slotNum-1)*64;
		for (int i=0; i<8; i++) 
			if (((Mux.alarmMem[b] >> (7-i)) & 1) ==1) 
				alarmTable.setValueAt("X", i,0);
		if (((Mux.alarmMem[b+1] >> 7) & 1) ==1) 
			alarmTable.setValueAt("X", 8,0);
		if (((Mux.alarmMem[b+1] >> 6) & 1) ==1) 
			alarmTable.setValueAt("X", 9,0);

		// Receive alarms for channels 1-4 are bits 3..0 of the third byte, and channels 5-10 are
		// bits 7..2 of the fourth.
		for (int i=0; i<4; i++) 
			if (((Mux.alarmMem[b+2] >> (3-i)) & 1) ==1) 
				alarmTable.setValueAt("X", i,1);
		for (int i=0; i<6; i++) 
			if (((Mux.alarmMem[b+3] >> (7-i)) & 1) ==1) 
				alarmTable.setValueAt("X", i+4,1);
		if (((Mux.alarmMem[b+3] >> 3) & 1) ==1) 
			alarmTable.setValueAt("X", 8,1);
		if (((Mux.alarmMem[b+3] >> 2) & 1) ==1) 
			alarmTable.setValueAt("X", 9,1);

	}

	public int getBoardId() {return boardId;}
	public ImageIcon getIcon() {
		return new ImageIcon("resources/EM.jpg");
	}

	public static class EMModel extends InterfaceTableModel {
		EM parent;
		private final EM owner;

		EMModel(EM owner, EM _parent) {
			this.owner = owner;
		    parent = _parent;
		    columnNames = new String[] {"Ch", "Description", "Strm", "TS", "4W", "TxLev", "RxLev"};
		    // Seven columns per channel, matching columnNames; levels start at 0, and the 4W flag
		    // starts false.
		    data = new Object[owner.chNum][7];
		    for (int i=0; i<owner.chNum; i++){
		      data[i][0] = new Integer(i+1);
		      data[i][1] ="";
		      data[i][2] = new Integer(0);
		      data[i][3] = new Integer(0);
		      data[i][4] = new Boolean(false);
		      data[i][5] = new Float(0.f);
		      data[i][6] = new Float(0.f);
		    }
    		// Stored descriptions are used only if they were saved for this board id in this slot;
    		// entries indexed at or beyond chNum are ignored.
    		if (Mux.descriptions.boardId[parent.slotNum-1] == parent.boardId) {
		    	for (int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++) {
		    		int j = Mux.descriptions.getIndex(parent.slotNum-1,i);
    				if (j<owner.chNum)
		    			data[j][1] = Mux.descriptions.getName(parent.slotNum-1,i);
		    	}
		    } 
		}
		public boolean isReturnToolTip(int col) {
			return col==parent.colDescription;
		}
		/**
		 * The channel number, stream and timeslot are read-only here; description, 4W and levels
		 * can be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col==parent.colChan || col==parent.colStrm || col==parent.colTS)
				return false;
			else return true;
		}
	}

	static class AlarmEMModel extends InterfaceTableModel {
		private final EM owner;

		AlarmEMModel(EM owner) {
			this.owner = owner;
			// One row per channel: transmit and receive marks start empty, and the third column
			// shows the channel number from 1.
			data = new Object[owner.chNum][3];
			columnNames =  new String[] {"Transmit (M)", "Receive (E)", "Channels"};
		    for (int i=0;i<owner.chNum;i++) {
				data[i][0]="";
				data[i][1]="";
				data[i][2]=new Integer(i+1);
		    }
		}
	}

}
