/*
 * Builds the configuration panel for a 10-channel FXO board and moves its settings to and from the
 * shared byte image `Mux.cfgMem`. The constructor sets up the channel table (stream, timeslot, Tx
 * and Rx level) and its editors, and `fillSignaling` fills the CAS bit selectors. `applyFunction`
 * packs the table and selector state into this slot's block at `cfgBase`. `reloadFunction` decodes
 * that block back into the same controls. `processAlarms` turns bits in `Mux.alarmMem` into "X"
 * marks in a separate alarm table. The combo-box item order set in `fillSignaling` is the index
 * scheme that all the encoding and decoding relies on.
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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FXO extends AnalogBoard {

	public FXO() {
		boardName = "FXO";
		boardId = 0x1a;
		// When only names are wanted, the board keeps just its name and id, and no table, layout
		// or listeners are set up.
		if (getNames)
			return;

		chNum = 10;
		table.setModel(new FXOModel(this, this));
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);
		table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
		table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
		table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
		table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
		table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
		table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);

		// These editor limits match the offsets used in applyFunction, so each level fits one
		// byte: (7.4 + 18.1) / 0.1 = 255 for Tx and (1.5 + 24.0) / 0.1 = 255 for Rx.
		table.getColumnModel().getColumn(colTxLev).setCellEditor( new DecimalEditor(-18.1f, 7.4f));
		table.getColumnModel().getColumn(colRxLev).setCellEditor( new DecimalEditor(-24.0f, 1.5f));

		table.getColumnModel().getColumn(colChan).setCellRenderer(
				new GetSelectedRender());
		table.getColumnModel().getColumn(colDescription).setCellRenderer(
				new BoardRender(table, colStrm, false, false));
		table.getColumnModel().getColumn(colStrm).setCellRenderer(
				new BoardRender(table, colStrm, true, false));
		table.getColumnModel().getColumn(colTS).setCellRenderer(
				new BoardRender(table, colStrm, true, false));
		table.getColumnModel().getColumn(colTxLev).setCellRenderer(
				new BoardRender(table, colStrm, true, true));
		table.getColumnModel().getColumn(colRxLev).setCellRenderer(
				new BoardRender(table, colStrm, true, true));
		setMouseListener();
		setSelection();
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					// Any edit in the table marks the configuration as changed.
					AnyBoard.needTrack = true;
					int j = e.getColumn();
					// stream selection is only allowed while no channel uses a stream
					if (j == colStrm) {
						boolean f = false;
						for (int k = 0; k < chNum; k++)
							f |= table.getValueAt(k, colStrm).hashCode() != 0;
						selectStreams.setEnabled(!f);
					}
				}
			}
		});
		setLayout(new BorderLayout());
		add(northButtonPane, java.awt.BorderLayout.NORTH);
		add(tableContainer, java.awt.BorderLayout.CENTER);
		add(southButtonPane, java.awt.BorderLayout.SOUTH);

		// The upper panels start out disabled.
		Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
		Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);

		setComponentsListener(this.getComponents());
	}

	public void fillSignaling() {
		// Item positions matter, because setSignaling, applyFunction and reloadFunction all work
		// on indices; signaling types are 0 no teletax, 1 E&M, 2 teletax, 3 other.
		signalingType.addItem("CAS - Subscriber no Teletax");
		signalingType.addItem("CAS - E&M");
		signalingType.addItem("CAS - Subscriber with Teletax");
		signalingType.addItem("CAS - Other");

		// bitATx indices: 0 "1", 1 Pol, 2 TTX, 3 Ring, 4 "0"; bitBTx indices: 0 Ring, 1 "0", 2
		// "1", 3 Pol, 4 TTX.
		bitATx.addItem("1");
		bitATx.addItem("Pol");
		bitATx.addItem("TTX");
		bitATx.addItem("Ring");
		bitATx.addItem("0");
		bitBTx.addItem("Ring");
		bitBTx.addItem("0");
		bitBTx.addItem("1");
		bitBTx.addItem("Pol");
		bitBTx.addItem("TTX");
		bit1Rx.addItem("a-bit > Loop");
		bit1Rx.addItem("b-bit > Loop");

		gnd2M.add(new JLabel("Pol/TTX active"));
		gnd2M.add(activ1bitTx);
		gnd2M.add(new JLabel("Ring active"));
		gnd2M.add(activ2bitTx);
		gnd2E.add(new JLabel("Loop active"));
		gnd2E.add(activ1bitRx);
		casBitsTx.add(new JLabel("a"));
		casBitsTx.add(bitATx);
		casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
		casBitsTx.add(new JLabel("   b"));
		casBitsTx.add(bitBTx);
		casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
		casBitsTx.add(new JLabel("   c"));
		casBitsTx.add(bitCTx);
		casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
		casBitsTx.add(new JLabel("   d"));
		casBitsTx.add(bitDTx);
		casBitsRx.add(bit1Rx);
	}

	/**
	 * Loads the bit presets for a signaling type; type 3 and unknown types leave the current
	 * selections as they are.
	 */
	public void setSignaling(int type) {
		switch (type) {
		case 0:	
			activ1bitTx.setSelectedIndex(0);
			activ2bitTx.setSelectedIndex(0);
			activ1bitRx.setSelectedIndex(0);
			bitATx.setSelectedIndex(0);
			bitBTx.setSelectedIndex(0);
			bitCTx.setSelectedIndex(0);
			bitDTx.setSelectedIndex(0);
			bit1Rx.setSelectedIndex(0);
			break;
			case 1:
			activ1bitTx.setSelectedIndex(0);
			activ2bitTx.setSelectedIndex(0);
			activ1bitRx.setSelectedIndex(0);
			// E&M puts Ring on a and constant "1" on b; applyFunction encodes this as 0x410 |
			// 0x800 = 3088, which reloadFunction maps back to type 1.
			bitATx.setSelectedIndex(3);
			bitBTx.setSelectedIndex(2);
			bitCTx.setSelectedIndex(0);
			bitDTx.setSelectedIndex(0);
			bit1Rx.setSelectedIndex(0);
			break;
			case 2:
			activ1bitTx.setSelectedIndex(0);
			activ2bitTx.setSelectedIndex(0);
			activ1bitRx.setSelectedIndex(0);
			// Teletax puts TTX on a and Ring on b, which encodes to 0x1400 = 5120.
			bitATx.setSelectedIndex(2);
			bitBTx.setSelectedIndex(0);
			bitCTx.setSelectedIndex(0);
			bitDTx.setSelectedIndex(0);
			bit1Rx.setSelectedIndex(0);
			break;
			default:
				break;
		}
	}

	public String toString() {
		return boardName;
	}

	public String getFrameName() {
		// Each slot has a 128-byte config block, and offset 2081 within it holds a version number;
		// zero prints no version.
		String st = (Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0) ? "FXO in"
				: "FXO (ver. "
						+ Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128])
						+ ") in ";
		return st;
	}

	@Override
	public String getBoardName() {
		return boardName;
	}

	@Override
	public void setActiveStates() {
		// Ring on a, or Pol/TTX on b, swaps which active-state choice is reported for the a and b
		// bits.
		boolean f = (bitATx.getSelectedIndex() == 3)
				| (bitBTx.getSelectedIndex() == 3)
				| (bitBTx.getSelectedIndex() == 4);

		if (f) {
			ainva = activ2bitTx.getSelectedItem().toString();
			ainvb = activ1bitTx.getSelectedItem().toString();
		} else {
			ainva = activ1bitTx.getSelectedItem().toString();
			ainvb = activ2bitTx.getSelectedItem().toString();

		}
		// "b-bit > Loop" swaps the receive active states in the same way.
		if (bit1Rx.getSelectedIndex() == 1) {
			ainvar = activ2bitRx.getSelectedItem().toString();
			ainvbr = activ1bitRx.getSelectedItem().toString();

		} else {
			ainvar = activ1bitRx.getSelectedItem().toString();
			ainvbr = activ2bitRx.getSelectedItem().toString();

		}
	}

	public void applyFunction(int fromSlot) {

		// Clears the slot's old configuration before any field is written.
		clearMuxCfg(fromSlot);
		int n = 0;
		Mux.cfgMem[cfgBase] = (byte) boardId;
		setCfgNumberOfChans(chNum);

		byte[] rx = new byte[chNum];
		byte[] tx = new byte[chNum];

		for (int i = 0; i < chNum; i++) {
			Double dr = Double.valueOf(table.getValueAt(i, colRxLev).toString());
			Double dt = Double.valueOf(table.getValueAt(i, colTxLev).toString());
			// Converts dB to 0.1 dB steps from the range floor and rounds by adding 0.5; for
			// example Tx 0.0 gives 181.5, so 181 is stored, and Rx -24.0 gives 0.
			dr = new Double((dr.doubleValue() + 24.0) / 0.1 + 0.5);
			dt = new Double((dt.doubleValue() + 18.1) / 0.1 + 0.5);
			rx[i] = dr.byteValue();
			tx[i] = dt.byteValue();
		}
		// Low byte of n: 0x01 and 0x02 are the Tx active states, 0x04 is c, 0x08 is d, 0x60 is the
		// Rx active state and 0x80 is the Rx bit choice.
		if (activ1bitTx.getSelectedIndex() == 1)
			n |= 0x01;

		if (activ2bitTx.getSelectedIndex() == 1)
			n |= 0x02;

		if (activ1bitRx.getSelectedIndex() == 1)
			n |= 0x60;

		if (bit1Rx.getSelectedIndex() == 1)
			n |= 0x80;

		if (bitDTx.getSelectedIndex() == 1)
			n |= 0x08;
		if (bitCTx.getSelectedIndex() == 1)
			n |= 0x04;

		// High byte of n: 0x01 means a is "0", 0x04 means a is active, 0x10 means TTX, 0x08 means
		// b is active, and 0x02 means b is "0"; low bit 0x10 flags Ring on a or Pol/TTX on b.
		switch (bitATx.getSelectedIndex()) {
		case 4:
			n |= 0x100;
			break;
		case 3:
			n |= 0x410;
			break;
		case 1:
			n |= 0x400;
			break;
		case 2:
			n |= 0x1400;
		}

		switch (bitBTx.getSelectedIndex()) {
		case 4:
			n |= 0x1010;
			break;
		case 3:
			n |= 0x010;
			break;
		case 1:
			n |= 0xa00;
			break;
		case 2:
			n |= 0x800;
		}

		// The high byte goes first and the low byte second, which is the order reloadFunction
		// reads back as b[0] and b[1].
		setCfgCommonCfg((byte) (n >> 8), (byte) (n), (byte) 0,
				(byte) selectStreams.getSelectedIndex(), (byte) 0);

		Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();

		// Register records start 40 bytes into the slot block, which is also where reloadFunction
		// begins its scan.
		start = 40 + cfgBase;
		setCfgControlRegister();
		setCfgDirectionRegister((byte) 8);
		setCfgLatchRegister((byte) 0);
		setCfgReceiveGainRegister(rx);
		setCfgTransmitGainRegister(tx);

		byte[] b = new byte[chNum];

		for (int i = 0; i < chNum; i++) {
			int s = table.getValueAt(i, colStrm).hashCode();
			int t = table.getValueAt(i, colTS).hashCode();
			if (t != 0)
				b[i] = (byte) (((t - 1) << 1 | (s ^= 1) & 1) | 0x80);
			else {
				b[i] = 0;
			}
		}

		// Receive and transmit use the same timeslot map.
		setCfgReceiveTSRegister(b);
		setCfgTransmitTSRegister(b);

		setCfgBalance1Register((byte) 0xeb);
		setCfgBalance2Register((byte) 0x24);
		setCfgBalance3Register((byte) 0x3f);
		setByChan();
	}

	public void reloadFunction() {
		byte[] b = getCfgCommonCfg();
		int n = Mux.B2I(b[0]) * 256 + Mux.B2I(b[1]);
		// Undoes the bit packing from applyFunction; for example high byte 0x0C with low bit 0x10
		// gives a = Ring (3), and bit 1 of the high byte clear gives b = "1" (2).
		if ((b[0] & 4) == 0) // a bit
			bitATx.setSelectedIndex((b[0] & 1) * 4);
		else
			bitATx.setSelectedIndex((b[1] & 16) == 0 ? 1 + (b[0] >> 4 & 1) : 3);
		if ((b[0] & 8) != 0) // b bit
			bitBTx.setSelectedIndex(1 + ((b[0] >> 1 & 1) ^ 1));
		else
			bitBTx.setSelectedIndex((b[1] & 16) != 0 ? 3 + (b[0] >> 4 & 1) : 0);

		bitCTx.setSelectedIndex(b[1] >> 2 & 1);
		bitDTx.setSelectedIndex(b[1] >> 3 & 1);
		activ1bitTx.setSelectedIndex(b[1] & 1);
		activ2bitTx.setSelectedIndex(b[1] >> 1 & 1);
		bit1Rx.setSelectedIndex(b[1] >> 7 & 1);
		activ1bitRx.setSelectedIndex(b[1] >> 5 & 1);

		// Only the exact packed values of the three presets pick a named type; any other value
		// shows "Other".
		switch (n) {
		case 0:
			signalingType.setSelectedIndex(0);
			break;
		case 3088:
			signalingType.setSelectedIndex(1);
			break;
		case 5120:
			signalingType.setSelectedIndex(2);
			break;
		default:
			signalingType.setSelectedIndex(3);
		}

		selectStreams.setSelectedIndex(Mux.B2I(b[3]));

		// Scans the register records: -3 starts a 12-byte record (marker, id, 10 channel bytes),
		// -2 starts a 3-byte record that is skipped, and any other byte ends the scan.
		for (int i = cfgBase + 40; i < cfgBase + 128; i++) {
			if (Mux.cfgMem[i] == -3) {
				if (Mux.cfgMem[i + 1] == 34) {
					for (int j = 0; j < chNum; j++) {
						// Reverses the level encoding, with a small 1e-05 added to the float; for
						// example a stored 240 gives -24 + 24.00001, about 0.0 dB for Rx.
						Float f = new Float(1e-05F + new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])).floatValue() / 10F);
						table.setValueAt(new Double(-24D + f.floatValue()), j, colRxLev);
					}

				}
				if (Mux.cfgMem[i + 1] == 42) {
					for (int j = 0; j < chNum; j++) {
						Float f = new Float(1e-05F + new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])).floatValue() / 10F);
						table.setValueAt(new Double(-18.1D + f.floatValue()), j, colTxLev);
					}

				}
				// The stream selection is passed along for decoding the timeslot record.
				if (Mux.cfgMem[i + 1] == 74)
					setStrmTs(i, Mux.B2I(b[3]));

				if (Mux.cfgMem[i + 1] == 64)
					setByChanArr(i);

				i += 11;
			} else if (Mux.cfgMem[i] == -2)
				i += 2;
			else
				break;
		}
		connectIF(0);
	}

	public void alarmInit() {
		// The model is set first so that the renderers attach to its four columns before the base
		// class initialises.
		alarmTable.setModel(new AlarmFXOModel(this));
		for (int j = 0; j < 4; j++)
			alarmTable.getColumnModel().getColumn(j)
					.setCellRenderer(new AlarmRender(alarmTable));

		super.alarmInit();
	}

	public void processAlarms() {
		super.processAlarms();
		// Clears the three alarm columns so that alarms no longer reported don't stay marked.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < chNum; j++)
				alarmTable.setValueAt("", j, i);

		// Each slot has 64 bytes of alarm memory, and the first four are read here.
		int base = (slotNum - 1) * 64;
		for (int i = 0; i < 8; i++) {
			// Bits are read most significant first: byte 0 covers channels 1 to 8 and the top two
			// bits of byte 1 cover channels 9 and 10.
			if (((Mux.alarmMem[base] >> 7 - i) & 1) == 1)
				alarmTable.setValueAt("X", i, 0);
		}
		if (((Mux.alarmMem[base + 1] >> 7) & 1) == 1)
			alarmTable.setValueAt("X", 8, 0);
		if (((Mux.alarmMem[base + 1] >> 6) & 1) == 1)
			alarmTable.setValueAt("X", 9, 0);

		// The Tx RING column takes bits 5 to 0 of byte 1 and bits 7 to 4 of byte 2.
		for (int i = 0; i < 6; i++) {
			if (((Mux.alarmMem[base + 1] >> 5 - i) & 1) == 1)
				alarmTable.setValueAt("X", i, 1);
		}

		for (int i = 0; i < 4; i++) {
			if (((Mux.alarmMem[base + 2] >> 7 - i) & 1) == 1)
				alarmTable.setValueAt("X", i + 6, 1);
		}

		// The Rx LOOP column takes bits 3 to 0 of byte 2 and then bits 7 to 2 of byte 3.
		for (int i = 0; i < 4; i++) {
			if (((Mux.alarmMem[base + 2] >> 3 - i) & 1) == 1)
				alarmTable.setValueAt("X", i, 2);
		}

		for (int i = 0; i < 6; i++) {
			if (((Mux.alarmMem[base + 3] >> 7 - i) & 1) == 1)
				alarmTable.setValueAt("X", i + 4, 2);
		}
		if (((Mux.alarmMem[base + 3] >> 3) & 1) == 1)
			alarmTable.setValueAt("X", 8, 2);
		if (((Mux.alarmMem[base + 3] >> 2) & 1) == 1)
			alarmTable.setValueAt("X", 9, 2);
	}

	public int getBoardId() {
		return boardId;
	}

	static class FXOModel extends InterfaceTableModel {
		FXO parent;

		/**
		 * Both arguments are the same board in the constructor call.
		 */
		FXOModel(FXO fxo, FXO _parent) {
			owner = fxo;
			parent = _parent;
			columnNames = (new String[] { "Ch", "Description", "Strm", "TS",
					"TxLev", "RxLev" });
			data = new Object[fxo.chNum][6];

			for (int i = 0; i < fxo.chNum; i++) {
				data[i][0] = new Integer(i + 1);
				data[i][1] = "";
				data[i][2] = new Integer(0);
				data[i][3] = new Integer(0);
				data[i][4] = new Float(0);
				data[i][5] = new Float(0);
			}
			// Stored descriptions are used only when the recorded board id for this slot matches,
			// and indexes beyond the channel count are ignored.
			if (Mux.descriptions.boardId[parent.slotNum - 1] == parent.boardId)
				for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1]
						.size(); i++) {
					int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
					if (j < fxo.chNum)
						data[j][1] = Mux.descriptions.getName(parent.slotNum - 1,
								i);
				}
		}

		public boolean isReturnToolTip(int col) {
			return col == parent.colDescription;
		}

		public boolean isCellEditable(int row, int col) {
			// Channel number, stream and timeslot are read-only in the table, so only the
			// description and levels are edited here.
			return !(col == parent.colChan || col == parent.colStrm || col == parent.colTS);
		}

		private final FXO owner;
	}

	static class AlarmFXOModel extends InterfaceTableModel {
		AlarmFXOModel(FXO fxo) {
			super();
			owner = fxo;
			data = new Object[fxo.chNum][4];
			columnNames = (new String[] { "Tx POL/TTX", "Tx RING", "Rx LOOP",
					"Channels" });
			// Alarm cells start empty, and the last column holds the 1-based channel number.
			for (int i = 0; i < fxo.chNum; i++) {
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
				data[i][3] = new Integer(i + 1);
			}

		}

		private final FXO owner;
	}

	@Override
	public javax.swing.ImageIcon getIcon() {
		// Loads the image from a relative path, so it resolves against the working directory.
		return new javax.swing.ImageIcon("resources/EXSS.jpg");
	}

}
