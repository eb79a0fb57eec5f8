/*
 * Edits the timeslot cross-connections in a working copy, connStrm and connTs. The constructor
 * loads this copy from cfgMem, and only applyButton_actionPerformed writes it back. Each table
 * views one stream through shown[k]. Every connection is stored at both ends, so disconnect clears
 * both. connect pairs the selected runs of the two tables row by row. tsSelected either places a
 * board's pending channel selection at the clicked timeslot, updating slots, chans and the board,
 * or selects the occupying channel in its board. Any edit turns Send All green.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

// Timeslot cross-connections. Two tables show one stream each (32 timeslots) with the
// description of what occupies each timeslot (slots/chans: rack slot and board channel) and
// what it is connected to. The map lives in cfgMem[0..2047]: for stream s, timeslot t the
// bytes at (s*32+t)*2 hold the connected stream+1 (0 = none) and the connected timeslot.
public class CrossTable extends JPanel {
    /**
     * Occupant of each stream and timeslot as a 1-based rack slot, with 0 meaning free.
     */
    public int[][] slots = new int[32][32];
    /**
     * Board channel of that occupant; it has meaning only where slots is nonzero.
     */
    public int[][] chans = new int[32][32];
    public boolean[] cas = new boolean[32];   // TS16 carries CAS on the stream
    public boolean[] frame = new boolean[32]; // TS0 carries the frame on the stream
    public int[] rmtCtrl = new int[32];       // slot*16+port that uses the stream for remote control
    public JComboBox[] jComboBox = new JComboBox[2];
    public JTable[] tables = new JTable[2];
    public JButton meas = new JButton("Send All"); // green while changes are not sent
    public Color measColor;
    public boolean streamChanged = false;

    /**
     * Working copy of the map; cfgMem changes only when applyButton_actionPerformed writes it
     * back.
     */
    int[][] connStrm = new int[32][32];
    int[][] connTs = new int[32][32];
    String[][] desc = new String[32][32];
    /**
     * The 0-based stream shown by each table; the tables start on streams 1 and 2 as displayed.
     */
    int[] shown = {0, 1};
    JButton connectButton = new JButton("Connect");
    JButton disconnectButton = new JButton("Disconnect");

    public CrossTable() {
        for (int s = 0; s < 32; s++) {
            for (int t = 0; t < 32; t++) {
                desc[s][t] = "";
                // Entries for streams at or above maxStreams stay 0, which means unconnected.
                if (s < Mux.maxStreams) {
                    connStrm[s][t] = Mux.B2I(Mux.cfgMem[(s * 32 + t) * 2]);
                    connTs[s][t] = Mux.B2I(Mux.cfgMem[(s * 32 + t) * 2 + 1]);
                }
            }
        }
        JPanel tablesPane = new JPanel(new GridLayout(1, 2, 5, 0));
        for (int k = 0; k < 2; k++) {
            jComboBox[k] = new JComboBox();
            for (int s = 0; s < Mux.maxStreams; s++)
                jComboBox[k].addItem("Stream " + (s + 1));
            // The index is set before the listener is added, so the adapter does not fire during
            // construction.
            jComboBox[k].setSelectedIndex(shown[k]);
            jComboBox[k].addActionListener(new CrossTable_jComboBox_actionAdapter(k));
            tables[k] = new JTable(new CrossModel(k));
            // Single-interval selection keeps each selection contiguous, so connect and
            // placeSelected can address it as its minimum index plus a count.
            tables[k].setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            tables[k].getTableHeader().setReorderingAllowed(false);
            tables[k].setRowHeight(Mux.fontHeight + 2);
            tables[k].setPreferredScrollableViewportSize(new Dimension(250, 400));
            tables[k].getColumnModel().getColumn(0).setPreferredWidth(30);
            tables[k].getColumnModel().getColumn(1).setPreferredWidth(130);
            tables[k].getColumnModel().getColumn(2).setPreferredWidth(90);
            tables[k].addMouseListener(new CrossTable_tables_mouseAdapter(k));
            JPanel pane = new JPanel(new BorderLayout());
            pane.add(jComboBox[k], BorderLayout.NORTH);
            pane.add(new JScrollPane(tables[k]), BorderLayout.CENTER);
            tablesPane.add(pane);
        }
        connectButton.addActionListener(new CrossTable_connectButton_actionAdapter(true));
        disconnectButton.addActionListener(new CrossTable_connectButton_actionAdapter(false));
        measColor = meas.getBackground();
        // Send All uses the same handler as SendCfg's send button.
        meas.addActionListener(new SendCfg_jButton1_actionAdapter(SendCfg.sendCfg));
        JPanel buttonPane = new JPanel();
        buttonPane.add(connectButton);
        buttonPane.add(disconnectButton);
        buttonPane.add(meas);
        setLayout(new BorderLayout());
        add(tablesPane, BorderLayout.CENTER);
        add(buttonPane, BorderLayout.SOUTH);
    }

    // shows a stream (0-based) in tables[tbl]
    public void displayStream(int tbl, int stream) {
        // Stream numbers out of range are ignored. A valid one fires the combo listener, which
        // updates shown and clears the table's selection.
        if (stream >= 0 && stream < jComboBox[tbl].getItemCount())
            jComboBox[tbl].setSelectedIndex(stream);
    }

    public void showConnectionFromIF(int tbl, int ts) {
        tables[tbl].changeSelection(ts, 1, false, false);
    }

    public void clearSel(int tbl) {
        tables[tbl].clearSelection();
    }

    String getDescription(int s, int ts) {
        // Because slots holds 1-based rack slots, 0 means free; a missing button or board also
        // gives an empty description.
        if (slots[s][ts] == 0 || Rack.sButton[slots[s][ts] - 1] == null)
            return "";
        AnyBoard board = Rack.sButton[slots[s][ts] - 1].anyBoard;
        return board == null ? "" : board.getIFDescription(chans[s][ts]);
    }

    public void putIFdescription(int stream, int ts) {
        desc[stream][ts] = getDescription(stream, ts);
        repaintTables();
    }

    public void clearIFdescription(int stream, int ts) {
        desc[stream][ts] = "";
        repaintTables();
    }

    public void updateIFDescriptions() {
        for (int s = 0; s < Mux.maxStreams; s++)
            for (int t = 0; t < 32; t++)
                desc[s][t] = getDescription(s, t);
        repaintTables();
    }

    void repaintTables() {
        tables[0].repaint();
        tables[1].repaint();
    }

    // deletes the connections of the timeslots selected in tables[tbl]
    public void clearTimeslots(int tbl) {
        int[] rows = tables[tbl].getSelectedRows();
        // Rows are timeslots of the stream shown in that table; disconnect leaves timeslots that
        // are already free unchanged.
        for (int i = 0; i < rows.length; i++)
            disconnect(shown[tbl], rows[i]);
    }

    // writes the connection map into cfgMem[0..2047]
    public void applyButton_actionPerformed() {
        // All 32 streams are written, so streams at or above maxStreams are written as the 0 they
        // hold. For example, stream 2, timeslot 5 goes to bytes (2*32+5)*2 = 138 and 139.
        for (int s = 0; s < 32; s++) {
            for (int t = 0; t < 32; t++) {
                Mux.cfgMem[(s * 32 + t) * 2] = (byte) connStrm[s][t];
                Mux.cfgMem[(s * 32 + t) * 2 + 1] = (byte) connTs[s][t];
            }
        }
    }

    void disconnect(int s, int t) {
        // Freeing a timeslot also frees its partner. If stream 1, TS3 holds connStrm 4 and connTs
        // 7, both [1][3] and [3][7] are reset.
        if (connStrm[s][t] != 0) {
            int ps = connStrm[s][t] - 1, pt = connTs[s][t];
            connStrm[ps][pt] = 0;
            connTs[ps][pt] = 0;
            connStrm[s][t] = 0;
            connTs[s][t] = 0;
            changed();
        }
    }

    boolean reserved(int s, int t) {
        // TS0 is reserved only on framed streams, and TS16 only on CAS streams.
        return (t == 0 && frame[s]) || (t == 16 && cas[s]);
    }

    void changed() {
        meas.setBackground(Color.GREEN);
        repaintTables();
    }

    // connects (or disconnects) the timeslots selected in the two tables
    void connect(boolean on) {
        int min0 = tables[0].getSelectionModel().getMinSelectionIndex();
        int min1 = tables[1].getSelectionModel().getMinSelectionIndex();
        // Disconnecting needs no pairing: every selected timeslot in either table is freed.
        if (!on) {
            clearTimeslots(0);
            clearTimeslots(1);
            return;
        }
        if (min0 < 0 || min1 < 0) {
            JOptionPane.showMessageDialog(this, "Select timeslots in both streams");
            return;
        }
        int n = tables[0].getSelectedRowCount();
        if (n != tables[1].getSelectedRowCount()) {
            JOptionPane.showMessageDialog(this, "Select the same number of timeslots in both streams");
            return;
        }
        // This call comes before the reserved checks below, which read cas and frame.
        Rack.setCasInCross();
        // All pairs are checked before anything changes, so a rejected request leaves the map as
        // it was.
        for (int i = 0; i < n; i++) {
            if (reserved(shown[0], min0 + i) || reserved(shown[1], min1 + i)) {
                JOptionPane.showMessageDialog(this, "TS0 of a framed stream and TS16 of a CAS stream cannot be connected");
                return;
            }
            // Only the same row of the same stream is refused; two different timeslots of one
            // stream may be connected.
            if (shown[0] == shown[1] && min0 + i == min1 + i) {
                JOptionPane.showMessageDialog(this, "A timeslot cannot be connected to itself");
                return;
            }
        }
        // Pair i joins row min0+i of the left stream with row min1+i of the right. Selecting TS1-3
        // on one side and TS10-12 on the other connects 1-10, 2-11 and 3-12, after freeing the old
        // partners of all six.
        for (int i = 0; i < n; i++) {
            int s0 = shown[0], t0 = min0 + i, s1 = shown[1], t1 = min1 + i;
            disconnect(s0, t0);
            disconnect(s1, t1);
            connStrm[s0][t0] = s1 + 1;
            connTs[s0][t0] = t1;
            connStrm[s1][t1] = s0 + 1;
            connTs[s1][t1] = t0;
        }
        changed();
    }

    // A timeslot was clicked: after "Get selected" in a board the board's selected channels are
    // placed from there; otherwise the occupying channel is selected in its board.
    void tsSelected(int k) {
        int s = shown[k];
        int min = tables[k].getSelectionModel().getMinSelectionIndex();
        if (min < 0)
            return;
        AnyBoard board = null;
        if (Rack.slotWhereMadeSelection > 0 && Rack.sButton[Rack.slotWhereMadeSelection - 1] != null)
            board = Rack.sButton[Rack.slotWhereMadeSelection - 1].anyBoard;
        // validSel is cleared before placing, so a pending selection is used by one click only.
        if (board != null && board.validSel) {
            board.validSel = false;
            placeSelected((Board4M) board, s, min);
        } else if (slots[s][min] != 0 && Rack.sButton[slots[s][min] - 1].anyBoard != null) {
            Rack.sButton[slots[s][min] - 1].anyBoard.changeSelection(chans[s][min]);
        }
    }

    void placeSelected(Board4M board, int s, int min) {
        // A range of -1 gives n = 0, and nothing is placed.
        int n = board.getSelectedRange() + 1;
        if (n <= 0)
            return;
        // The clicked stream must be one of the board's pair. With selectedStrm 0, only 0-based
        // streams 4 and 5 are allowed, displayed as Stream 5 and Stream 6.
        if (s != board.selectedStrm * 2 + 4 && s != board.selectedStrm * 2 + 5) {
            JOptionPane.showMessageDialog(this, "Stream " + (s + 1) + " is not a stream of " + board.getBoardName()
                    + " in slot " + board.slotNum);
            return;
        }
        Rack.setCasInCross();
        for (int i = 0; i < n; i++) {
            int t = min + i;
            // Every timeslot in the run must lie in 1..31, must not be reserved, and must be free
            // or already held by this board. The whole run is checked before any change.
            if (t > 31 || t == 0 || reserved(s, t) || (slots[s][t] != 0 && slots[s][t] != board.slotNum)) {
                JOptionPane.showMessageDialog(this, "Timeslot " + t + " of stream " + (s + 1) + " is not free");
                return;
            }
        }
        for (int i = 0; i < n; i++) {
            int ch = board.getIfBoardChannel(i), t = min + i;
            // Any earlier place of this channel is cleared, so each channel ends up in one
            // timeslot only.
            for (int ps = 0; ps < Mux.maxStreams; ps++) // the channel leaves its old timeslot
                for (int pt = 0; pt < 32; pt++)
                    if (slots[ps][pt] == board.slotNum && chans[ps][pt] == ch)
                        slots[ps][pt] = 0;
            if (slots[s][t] == board.slotNum) // the channel there before is freed
                board.setFromCross(chans[s][t], 0, 0);
            // The board receives the 1-based stream and the timeslot, the same form that connStrm
            // and connTs use.
            board.setFromCross(ch, s + 1, t);
            slots[s][t] = board.slotNum;
            chans[s][t] = ch;
        }
        // needCheck is cleared and the rack's send buttons turn green, marking the configuration
        // as changed but not yet sent.
        AnyBoard.needCheck = false;
        Mux.rack.changeSendButtonsColor(Color.GREEN);
        updateIFDescriptions();
    }

    class CrossModel extends AbstractTableModel {
        int k;

        CrossModel(int k) {
            this.k = k;
        }

        public int getRowCount() {
            return 32;
        }

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int col) {
            return new String[] {"TS", "Description", "Connected to"}[col];
        }

        public Object getValueAt(int row, int col) {
            int s = shown[k];
            if (col == 0)
                return new Integer(row);
            if (col == 1)
                return desc[s][row];
            // A connection shows as the stored values; connStrm 3 with connTs 16 gives "Stream 3
            // TS16". A free reserved timeslot shows Frame or CAS instead.
            if (connStrm[s][row] != 0)
                return "Stream " + connStrm[s][row] + " TS" + connTs[s][row];
            return reserved(s, row) ? (row == 0 ? "Frame" : "CAS") : "";
        }

        public boolean isCellEditable(int row, int col) {
            // Only occupied timeslots take a description, so setValueAt always finds a nonzero
            // slot.
            return col == 1 && slots[shown[k]][row] != 0;
        }

        // a description typed here goes to the board
        public void setValueAt(Object value, int row, int col) {
            int s = shown[k];
            AnyBoard board = Rack.sButton[slots[s][row] - 1].anyBoard;
            // The typed text goes to the board, and the cell is then refreshed from the board
            // rather than from the typed value.
            board.changeDescription(chans[s][row], value.toString());
            board.trackDescriptions();
            putIFdescription(s, row);
        }
    }

    class CrossTable_jComboBox_actionAdapter implements ActionListener {
        int k;

        CrossTable_jComboBox_actionAdapter(int k) {
            this.k = k;
        }

        public void actionPerformed(ActionEvent e) {
            // The index is -1 when nothing is selected; shown then keeps its previous stream.
            if (jComboBox[k].getSelectedIndex() >= 0)
                shown[k] = jComboBox[k].getSelectedIndex();
            // The old selection referred to rows of the previous stream, so it is dropped.
            tables[k].clearSelection();
            tables[k].repaint();
        }
    }

    class CrossTable_connectButton_actionAdapter implements ActionListener {
        boolean on;

        CrossTable_connectButton_actionAdapter(boolean on) {
            this.on = on;
        }

        public void actionPerformed(ActionEvent e) {
            connect(on);
        }
    }

    class CrossTable_tables_mouseAdapter extends MouseAdapter {
        int k;

        CrossTable_tables_mouseAdapter(int k) {
            this.k = k;
        }

        /**
         * Release is used rather than press, so a drag-selected range is complete when tsSelected
         * reads it.
         */
        public void mouseReleased(MouseEvent e) {
            tsSelected(k);
        }
    }
}
