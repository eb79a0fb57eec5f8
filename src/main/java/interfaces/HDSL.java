/*
 * Swing panel and configuration encoder for a two-port board whose 62 channels (31 per port)
 * connect to timeslots of a pair of cross streams chosen in selectStreams. Each port has four
 * table columns (channel, description, stream, timeslot), so channel d sits in row d%31 at column
 * offset (d/31)*4, and stream and timeslot cells hold Integers read back through hashCode.
 * applyFunction encodes the checkboxes and table into this slot's block of Mux.cfgMem.
 * reloadFunction decodes that block back into the widgets, then calls connectIF to mirror the
 * connections into the shared Mux.crossTable. processCas and processRmtCtrl keep CAS flags and
 * remote-control owners in the cross table consistent as the per-port checkbox listeners fire.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.Board4M;
import common.BoardRender;
import common.Digital4MBoard;
import common.Download;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.ModemControl;
import common.Mux;
import common.NFASconnect;
import common.ProgressBar;
import common.Rack;
import common.SendCommand;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

public class HDSL extends Digital4MBoard implements NFASconnect {
    static String portText = null;

    int selectedPort = 0;
    JPanel hdslBankPane;
    JPanel[] hdslBankPanes = new JPanel[2];
    JPanel[] farmecasPane = new JPanel[2];
    JPanel[] nfasPane = new JPanel[2];
    JPanel[] masterPane = new JPanel[2];
    JPanel[] loopPane = new JPanel[2];
    JTextField[] portName = new JTextField[2];
    JCheckBox[] portOn = new JCheckBox[2];
    JCheckBox[] rmtCtrlOn = new JCheckBox[2];
    JCheckBox[] casOn = new JCheckBox[2];
    JCheckBox[] master = new JCheckBox[2];
    JCheckBox[] lclLoop = new JCheckBox[2];
    JCheckBox[] rmtLoop = new JCheckBox[2];
    JButton[] modem = new JButton[2];
    JFormattedTextField[] nfas = new JFormattedTextField[2];
    JCheckBox[] nfasCheck = new JCheckBox[2];
    JButton loop = new JButton("Execute Loops");
    /**
     * Last applied or reloaded per-port settings, index 0 for port 1; connectIF copies the
     * checkboxes into them and reloadFunction fills them from cfgMem before pushing them back into
     * the checkboxes.
     */
    boolean[] rmtCtrlOnCfg = {false,false};
    boolean[] casOnCfg = {true,true};
    boolean[] portOnCfg = {true,true};
    boolean[] masterCfg = {true,true};
    int[] prevSelectedStream = new int[2];

    public HDSL() {
        boardName = "2xHDSL";
        boardId = 147;
        // When getNames is set the constructor returns before building any widget, leaving only
        // boardName and boardId set.
        if (getNames) {
            return;
        }
        hdslBankPane = new JPanel();
        MaskFormatter nfasFormat = null;
        try {
            // Five-digit mask limited to the characters 0 and 1 below; applyFunction reads the
            // text as a 5-bit binary number, most significant digit first.
            nfasFormat = new MaskFormatter("#####");
        } catch (ParseException ex) {
        }
        nfasFormat.setValidCharacters("01");
        streamsToAttachBoard();
        hdslBankPane.setLayout(new BoxLayout(hdslBankPane, BoxLayout.LINE_AXIS));
        hdslBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // selectedStrm is the pair index last acted on; the selectStreams listener compares it
        // with the combo to detect a real change.
        selectedStrm = 0;
        selectStreams.addActionListener(
                new El4xe1_selectStreams_actionAdapter());
        // Builds one vertical column of controls per port; each adapter gets the port index so its
        // handler touches only that port's widgets.
        for (int i = 0; i < 2; i++) {
            hdslBankPanes[i] = new JPanel();
            farmecasPane[i] = new JPanel();
            nfasPane[i] = new JPanel();
            masterPane[i] = new JPanel();
            loopPane[i] = new JPanel();
            hdslBankPanes[i].setLayout(new BoxLayout(hdslBankPanes[i], BoxLayout.Y_AXIS));
            portName[i] = new JTextField(8);
            portName[i].addFocusListener(new El4xe1_portName(i));
            hdslBankPanes[i].add(portName[i]);
            portOn[i] = new JCheckBox("Port On");
            portOn[i].addActionListener(new PortOn_actionAdapter(i));
            masterPane[i].add(portOn[i]);
            master[i] = new JCheckBox("Master");
            master[i].setSelected(masterCfg[i]);
            master[i].addActionListener(new MasterOn_actionAdapter(i));
            masterPane[i].add(master[i]);
            modem[i] = new JButton("Modem");
            modem[i].addActionListener(new Modem_actionAdapter(i));
            masterPane[i].add(modem[i]);
            hdslBankPanes[i].add(masterPane[i]);
            rmtCtrlOn[i] = new JCheckBox("Rmt Ctrl");
            rmtCtrlOn[i].addActionListener(new RmtCtrlOn_actionAdapter(i));
            rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
            farmecasPane[i].add(rmtCtrlOn[i]);
            casOn[i] = new JCheckBox("CAS");
            casOn[i].addActionListener(new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);
            hdslBankPanes[i].add(farmecasPane[i]);
            hdslBankPanes[i].add(Box.createVerticalStrut(-5));
            nfas[i] = new JFormattedTextField(nfasFormat);
            nfas[i].setValue("11111");
            nfasCheck[i] = new JCheckBox("NFAS");
            nfasPane[i].add(nfas[i]);
            nfasPane[i].add(nfasCheck[i]);
            // NFAS controls start disabled; processRmtCtrl and reloadFunction enable them only
            // while the port's remote-control box is selected.
            nfasCheck[i].setEnabled(false);
            nfas[i].setEnabled(false);
            hdslBankPanes[i].add(nfasPane[i]);
            lclLoop[i] = new JCheckBox("Local Loop");
            loopPane[i].add(lclLoop[i]);
            rmtLoop[i] = new JCheckBox("Remote Loop");
            loopPane[i].add(rmtLoop[i]);
            hdslBankPanes[i].add(loopPane[i]);
            hdslBankPane.add(hdslBankPanes[i], BorderLayout.CENTER);
            hdslBankPane.add(new JSeparator(SwingConstants.VERTICAL));
        }

        northButtonPane.setLayout(new BorderLayout());
        northButtonPane.add(selectStreams, BorderLayout.NORTH);
        northButtonPane.add(hdslBankPane, BorderLayout.CENTER);

        table.setModel(new HDSLModel(this, this));
        // Small screens get tighter table rows, button margins and border.
        if (Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            loop.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
        southButtonPane.add(loop);
        loop.addActionListener(new loop_actionAdapter());
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);

        // Widths for the Ch, Description, Strm and TS columns of port 1, then the same four for
        // port 2 at offset 4.
        for (int i = 0; i < 2; i++) {
            table.getColumnModel().getColumn(i * 4).setPreferredWidth(25);
            table.getColumnModel().getColumn(i * 4 + 1).setPreferredWidth(150);
            table.getColumnModel().getColumn(i * 4 + 2).setPreferredWidth(30);
            table.getColumnModel().getColumn(i * 4 + 3).setPreferredWidth(25);
        }
        // Port 2 renderers use the port 1 column constants plus 4; each BoardRender is told which
        // stream column belongs to its port.
        table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
        table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colChan+4).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription+4).setCellRenderer(new BoardRender(table, colStrm+4, false, false));
        table.getColumnModel().getColumn(colStrm+4).setCellRenderer(new BoardRender(table, colStrm+4, true, false));
        table.getColumnModel().getColumn(colTS+4).setCellRenderer(new BoardRender(table, colStrm+4, true, false));
        setMouseListener();
        setSelection();
        // Every cell update raises AnyBoard.needTrack.
        table.getModel().addTableModelListener(
                new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        int j;
                        if (e.getType() == TableModelEvent.UPDATE) {
                            AnyBoard.needTrack = true;
                            j = e.getColumn();
                            // A stream-column change in either port (tested with % 4) rescans all
                            // 62 channels and disables the pair selector while any channel is
                            // connected, so the pair can be changed only with the board empty; an
                            // all-columns event reports column -1, which never matches.
                            if (j % 4 == colStrm) {
                                boolean f = false;
                                for (int d = 0; d < 62; d++) {
                                    f = f | table.getValueAt(d % 31, colStrm+(d/31)*4).hashCode() != 0;
                                }
                                selectStreams.setEnabled(!f);
                            }
                        }
                    }
                });
        this.setLayout(new BorderLayout());
        this.add(northButtonPane, BorderLayout.NORTH);
        this.add(tableContainer, BorderLayout.CENTER);
        this.add(southButtonPane, BorderLayout.SOUTH);

        // Restores saved port names: description indexes from 128 hold port names (addDescriptions
        // writes 128 and 129), while indexes below 64 are channel descriptions that HDSLModel
        // loads.
        if (Mux.descriptions.boardId[slotNum-1] == boardId) {
            for (int i = 0; i < Mux.descriptions.list[slotNum-1].size(); i++) {
                int j = Mux.descriptions.getIndex(slotNum-1, i);
                if (j > 127 & j < 132) {
                    portName[j-128].setText(Mux.descriptions.getName(slotNum-1, i));
                }
            }
        }
        setComponentsListener(getComponents());
    }; // public HDSL()

    /**
     * One selector entry per stream pair from minDoubleStream to maxDoubleStream; entry i names
     * streams 2i+1 and 2i+2, so i = 2 gives "Streams 5-6".
     */
    public void streamsToAttachBoard() {
        for (int i = minDoubleStream; i <= maxDoubleStream; i++) {
            selectStreams.addItem("Streams " + (i * 2 + 1) + "-" + (i * 2 + 2));
        }
    } // public void streamsToAttachBoard()


    /**
     * Saves the given port's checkbox states, then writes every connected channel of both ports
     * into the cross table: 0-based stream strm-1 gets the channel's port CAS flag, and its
     * timeslot records this slot and channel index d (0-61). Stream 0 means unconnected and is
     * skipped. casOnCfg is refreshed here only for the port passed in, so the other port's flag
     * comes from its last saved value.
     */
    public void connectIF(int port) {
        int strm, ts;
        rmtCtrlOnCfg[port] = rmtCtrlOn[port].isSelected();
        casOnCfg[port] = casOn[port].isSelected();
        portOnCfg[port] = portOn[port].isSelected();
        masterCfg[port] = master[port].isSelected();

        for (int d = 0; d < 62; d++) {
            strm = table.getValueAt(d % 31, colStrm+(d/31)*4).hashCode();
            ts = table.getValueAt(d % 31, colTS+(d/31)*4).hashCode();
            if (strm != 0) {
                Mux.crossTable.cas[strm - 1] = casOnCfg[d/31];
                Mux.crossTable.slots[strm - 1][ts] = slotNum;
                Mux.crossTable.chans[strm - 1][ts] = d;
            }
        }
    }

    // put the descriptions of all connected channels into the cross table
    public void trackDescriptions() {
        int strm, ts;
        for (int d = 0; d < 62; d++) {
            strm = table.getValueAt(d % 31, colStrm+(d/31)*4).hashCode();
            ts = table.getValueAt(d % 31, colTS+(d/31)*4).hashCode();
            if (strm != 0) {
                Mux.crossTable.putIFdescription(strm - 1, ts);
            }
        }
    }

    public String toString() {
        return boardName;
    }

    /**
     * Reads the version byte of this slot's 128-byte configuration region; zero gives the plain
     * title, any other value is appended as the version.
     */
    public String getFrameName() {
        String st;
        st = Mux.cfgMem[2081+(slotNum-1)*128] == 0 ? "2 Ports HDSL in" : "2 Ports HDSL (ver. " + Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128]) + ") in ";
        return st;
    }

    public String getBoardName() {
        return boardName;
    }

    public ImageIcon getIcon() {
        return new ImageIcon("resources/hdsl.jpg");
    }

    /**
     * Label of the form HDSL-S<slot>-<port>-<channel>: the port part is the port name or P1/P2,
     * the channel part is the description unless it is empty or starts with a backtick, which
     * counts as no description. Slot 3, channel 33, no names gives HDSL-S3-P2-TS3 (33/31 = 1,
     * 33%31 = 2).
     */
    public String getIFDescription(int ch) {
        String str, st;
        st = "HDSL-S" + Integer.toString(slotNum);
        if (portName[ch/31].getText().length()>0)
            st += "-"+portName[ch/31].getText();
        else
            st += "-P"+Integer.toString(ch/31+1);
        str = table.getValueAt(ch % 31, colDescription+(ch/31)*4).toString();
        if ((str.length() > 0) && !str.substring(0, 1).equalsIgnoreCase("`"))
            st += "-" + str;
        else
            st += "-TS" + Integer.toString(ch % 31 + 1);
        return st;
    }

    /**
     * Sets, or clears with (0, 0), a channel's stream and timeslot from the cross side; channel ch
     * maps to row ch%31 in its port's columns.
     */
    public void setFromCross(int ch, int strm, int ts) {
        table.setValueAt(new Integer(strm), (ch % 31), colStrm+(ch/31)*4);
        table.setValueAt(new Integer(ts), (ch % 31), colTS+(ch/31)*4);
    }

    // change selection in IF table when selected ts in cross was changed
    public void changeSelection(int ch) {
        table.changeSelection(ch % 31, colChan+(ch/31)*4, false, false);
    }

    // take the given description when the channel has none of its own
    public void changeDescription(int ch, String des) {
        // A backtick-prefixed description is treated like an empty one, so it gets replaced while
        // a real description is kept.
        String str = table.getValueAt(ch % 31, colDescription+(ch/31)*4).toString();
        if ((str.length() == 0) || str.substring(0, 1).equalsIgnoreCase("`"))
            table.setValueAt(des, ch % 31, colDescription+(ch/31)*4);
    }

    //clear all lines on interface board, and lines used by this board on cross-board
    public void clearConnections() {
        // strm is the 0-based cross stream; the strm > 0 test skips unconnected channels, whose
        // stored 0 becomes -1.
        int strm, ts;
        for (int d = 0; d < 62; d++) {
            strm = table.getValueAt(d % 31, colStrm+(d/31)*4).hashCode()-1;
            ts = table.getValueAt(d % 31, colTS+(d/31)*4).hashCode();
            if (strm > 0) {
                Mux.crossTable.clearIFdescription(strm, ts);
                Mux.crossTable.slots[strm][ts] = 0;
                Mux.crossTable.chans[strm][ts] = 0;
                table.setValueAt(new Integer(0), d % 31, colStrm+(d/31)*4);
                table.setValueAt(new Integer(0), d % 31, colTS+(d/31)*4);
            }
        }
        // Releases the remote-control owner entries of both ports on the current pair; h is the
        // cross index selectedIndex*2+4+port that processRmtCtrl claims.
        int h;
        for (int i=0; i<2; i++) {
            h = selectStreams.getSelectedIndex()*2+4+i;
            if (rmtCtrlOn[i].isSelected())
                Mux.crossTable.rmtCtrl[h] = 0;
        }
        Mux.crossTable.updateIFDescriptions();
    }

    /**
     * Only a selection in a Ch column counts; the result is the row span minus one, so rows 3 to 7
     * give 4, and -1 means no usable selection.
     */
    public int getSelectedRange () {
        if (selectedCol%4 != colChan) {
            return -1;
        } else {
            return selectedMaxRow - selectedMinRow;
        }
    }

    /**
     * Maps the n-th selected row to a board channel, adding 31 for port 2: selectedCol 4,
     * selectedMinRow 2 and n 1 give 1 + 2 + 31 = 34.
     */
    public int getIfBoardChannel(int n) {
        return n + selectedMinRow + (selectedCol/4)*31;
    }

    public void showConnection() {
        // Does nothing unless the table holds focus.
        if (!table.isFocusOwner()) {
            return;
        }
        Rack.slotWhereMadeSelection = slotNum;
        Mux.crossTable.clearSel(0);
        Mux.crossTable.clearSel(1);
        if (selectedCol%4 == colChan) {
            int strm = table.getValueAt(selectedMinRow, colStrm+(selectedCol/4)*4).hashCode();

            if (strm != 0) {
                int ts = table.getValueAt(selectedMinRow, colTS+(selectedCol/4)*4).hashCode();
                // Odd 1-based streams show in cross table 0 and even ones in table 1, via (strm %
                // 2) ^ 1; the stream itself is displayed by its 0-based index strm-1.
                int tabl = (strm % 2) ^ 1;
                Mux.crossTable.displayStream(tabl, strm-1);
                Mux.crossTable.showConnectionFromIF(tabl, ts);
            }
        }
    }


    /* board configuration (offset relative to cfgBase)

            0      - Type
            1      - Version
            6      - Loops
            34     - number of channels
            46     - remote control flags
            48     - Stream Number in Cross
            53, 57 - b7 set when port is not master, rest is channel count
            54, 58 - 0x80
            60     - b0,b1 sync, b2,b3 CAS, b4,b5 remote control,
                     b6,b7 set when port is off
            64-127 - channel for each timeslot
*/

    public void applyFunction(int slot) {
        // Rebuilds this slot's block from the widgets following the offset map above; the NFAS
        // bytes from 3928 and the word at 3952/3953 lie outside the block, are indexed by cross
        // stream, and only this board's streams' entries or bits are changed.
        this.clearMuxCfg(slot);
        Mux.cfgMem[cfgBase] = (byte) boardId;
        Mux.cfgMem[cfgBase+1] = (byte) getRequiredVersion();
        Mux.cfgMem[cfgBase+34] = (byte) 62;
        Mux.cfgMem[cfgBase+48] = (byte) (selectStreams.getSelectedIndex());
        boolean[] neededCas;
        // CAS is decided per stream of the pair, not per port: starting from the two CAS boxes,
        // any CAS-enabled port with a channel on an odd stream forces entry 0 and on an even
        // stream entry 1, and the boxes are then set from those entries. Port 1 with CAS on and a
        // channel on stream 6 thus selects port 2's CAS box too.
        neededCas = isCASneeded(0, casOn[0].isSelected(), new boolean[]{casOn[0].isSelected(), casOn[1].isSelected()});
        neededCas = isCASneeded(1, casOn[1].isSelected(), neededCas);
        casOn[0].setSelected(neededCas[0]);
        casOn[1].setSelected(neededCas[1]);

        // The int constant truncates to 0x88, so bits 7 and 3 are always set and bits 0 and 1 flag
        // remote control for ports 1 and 2.
        Mux.cfgMem[cfgBase+46] = (byte)(0xffffff88 | (rmtCtrlOn[0].isSelected()?1:0) | (rmtCtrlOn[1].isSelected()?2:0));

        Mux.cfgMem[cfgBase+60] = (byte)(0 | (rmtCtrlOn[0].isSelected()?0x10:0) | (rmtCtrlOn[1].isSelected()?0x20:0) |
            (portOn[0].isSelected()?0:0x40) | (portOn[1].isSelected()?0:0x80) | (neededCas[0]?4:0) | (neededCas[1]?8:0));
        // Counts each port's channels up to its highest connected one: scanning down from channel
        // 61, unconnected channels are subtracted from 31 until the port's first connected channel
        // stops its count. Port 1 with rows 0-9 connected gives strmA = 10; a port with nothing
        // connected gives 0.
        int strmA = 31, strmB = 31;
        boolean stopA = false, stopB = false;
        int s;

        for (int i=61;i>-1;i--) {
            s = table.getValueAt(i % 31, colStrm+(i/31)*4).hashCode();
            if (s == 0) {
                if (i < 31) {
                    if (!stopA) {
                        strmA--;
                    }
                } else {
                    if (!stopB) {
                        strmB--;
                    }
                }
            }
            else {
                if (i < 31) {
                    stopA = true;
                } else {
                    stopB = true;
                }
            }
        }
        Mux.cfgMem[cfgBase+54] = (byte)0x80;
        // Bit 7 marks a non-master port; the low bits carry the count computed above.
        Mux.cfgMem[cfgBase+53] = (byte)((master[0].isSelected() ? 0 : 0x80) | strmA);
        Mux.cfgMem[cfgBase+58] = (byte)0x80;
        Mux.cfgMem[cfgBase+57] = (byte)((master[1].isSelected() ? 0 : 0x80) | strmB);
        IntStringClass[] syncChoiceArr;
        syncChoiceArr = getSync();
        int sh = 0;
        // Builds the two sync bits; the array is read backwards so element 0 (port 1) lands in bit
        // 0. A port's bit is set when its getSync value equals the word formed from cfgMem[3944]
        // (low) and cfgMem[3947] (high); for slot 3, port 2 that value is 50*256+16.
        for (s=0; s < syncChoiceArr.length; s++) {
            sh <<= 1;
            if (syncChoiceArr[syncChoiceArr.length-s-1].getData() == Mux.B2I(Mux.cfgMem[3944])+256*Mux.B2I(Mux.cfgMem[3947]))
                sh |= 1;
        }
        Mux.cfgMem[cfgBase+60] |= sh;
        String st, n;
        int i;
        int a, b, k;
        for (i=0; i<2; i++) {
            a = 0;
            // Parses the five digits as binary, most significant first, so "10110" gives 22; the
            // byte stored below is its inverse in five bits, 22 ^ 0x1F = 9.
            st = nfas[i].getValue().toString();
            for (int j=0; j<st.length(); j++) {
                n = st.substring(j,j+1);
                b = Integer.parseInt(n);
                a <<= 1;
                a |= b;
            }
            // Only a port that is on with remote control writes its NFAS byte and bit; the bit for
            // cross stream selectedIndex*2+4+port in the 16-bit word at 3952 (low) and 3953 (high)
            // is cleared when NFAS is checked and set otherwise, matching the test in
            // reloadFunction.
            if (portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
                Mux.cfgMem[3928+selectStreams.getSelectedIndex()*2+4+i] = (byte)(a^0x1F);
                k = 1 << (selectStreams.getSelectedIndex()*2+4+i);
                if (nfasCheck[i].isSelected()) {
                    k ^= 0xFFFF;
                    Mux.cfgMem[3952] &= (byte)k;
                    Mux.cfgMem[3953] &= (byte)(k >> 8);
                }
                else {
                    Mux.cfgMem[3952] |= (byte)k;
                    Mux.cfgMem[3953] |= (byte)(k >> 8);
                }
            }
        }

        // All 64 timeslot entries are zeroed before refilling, so disconnected channels leave no
        // stale entry.
        for (i = 0; i < 64; i++) {
            Mux.cfgMem[cfgBase+64+i] = 0;
        }

        for (int d = 0; d < 62; d++) {
            s = table.getValueAt(d % 31, colStrm+(d/31)*4).hashCode();
            int t = table.getValueAt(d % 31, colTS+(d/31)*4).hashCode();
            if (t != 0) {
                // Odd streams use entries 0-31 and even streams 32-63, indexed by timeslot. Port 1
                // channels are stored as 1-31 and port 2 as 33-63, so value >> 5 recovers the port
                // in reloadFunction. Channel 31 (port 2, row 0) on stream 6, timeslot 5 stores 33
                // at entry 37; channels with timeslot 0 are not stored.
                int ts = t % 32 + ((s ^ 1) & 1) * 32;
                if (d < 31) {
                    Mux.cfgMem[cfgBase+64+ts] = (byte)(d+1);
                } else {
                    Mux.cfgMem[cfgBase+64+ts] = (byte)(d+2);
                }
            }
        }
    }

    /**
     * Inverse of applyFunction: decodes the pair, flag, master and loop bits from the block,
     * rebuilds the table from the timeslot map, updates the widgets, then mirrors the connections
     * into the cross table.
     */
    public void reloadFunction() {
        int crossstrm = Mux.B2I(Mux.cfgMem[cfgBase+48]);
        selectedStrm = crossstrm;
        selectStreams.setSelectedIndex(crossstrm);
        rmtCtrlOnCfg[0] = (Mux.cfgMem[cfgBase+60]&0x10) != 0;
        rmtCtrlOnCfg[1] = (Mux.cfgMem[cfgBase+60]&0x20) != 0;
        casOnCfg[0] = (Mux.cfgMem[cfgBase+60]&0x04) != 0;
        casOnCfg[1] = (Mux.cfgMem[cfgBase+60]&0x08) != 0;
        portOnCfg[0] = (Mux.cfgMem[cfgBase+60]&0x40) == 0;
        portOnCfg[1] = (Mux.cfgMem[cfgBase+60]&0x80) == 0;
        masterCfg[0] = (Mux.cfgMem[cfgBase+53]&0x80) == 0;
        masterCfg[1] = (Mux.cfgMem[cfgBase+57]&0x80) == 0;
        lclLoop[0].setSelected((Mux.cfgMem[cfgBase+6]&1) != 0);
        rmtLoop[0].setSelected((Mux.cfgMem[cfgBase+6]&2) != 0);
        lclLoop[1].setSelected((Mux.cfgMem[cfgBase+6]&4) != 0);
        rmtLoop[1].setSelected((Mux.cfgMem[cfgBase+6]&8) != 0);
        int ch, prt;
        for (int ts = 0; ts < 64; ts++) {
            if (Mux.cfgMem[cfgBase+64+ts] != 0) {
                // Undoes the encoding of applyFunction: stored 33 gives 0-based port 1 and channel
                // 33-2 = 31, row 31 % 31 = 0; entries 32-63 select the even stream, so the stream
                // is (ts >> 5) + pair*2 + 5.
                prt = (Mux.cfgMem[cfgBase+64+ts] >> 5);
                ch = Mux.cfgMem[cfgBase+64+ts];
                if (prt == 1)
                    ch -= 2;
                else
                    ch -= 1;
                ch %= 31;
                table.setValueAt(new Integer((ts>>5)+crossstrm*2+5), ch, colStrm+prt*4);
                table.setValueAt(new Integer((ts & 31)), ch, colTS+prt*4);
            }
        }
        for (int i = 0; i < 2; i++) {
            rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
            casOn[i].setSelected(casOnCfg[i]);
            portOn[i].setSelected(portOnCfg[i]);
            master[i].setSelected(masterCfg[i]);
            String st = "11111";
            // Re-claims remote control on the cross stream for this slot and port and restores the
            // NFAS digits by inverting the stored five bits and left-padding to five: stored 9
            // gives "10110", a short "11" becomes "00011". The NFAS box is checked when this
            // stream's bit in the 3952/3953 word is clear.
            if (portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
                Mux.crossTable.rmtCtrl[selectStreams.getSelectedIndex()*2+4+i] = slotNum*16+i;
                st = Integer.toBinaryString(Mux.cfgMem[crossstrm*2+3928+4+i]&0x1F^0x1F);
                if (st.length() < 5) {
                    String ss = "00000".substring(st.length());
                    st = ss.concat(st);
                }
                int k = (Mux.B2I(Mux.cfgMem[3952]) + 256 * Mux.B2I(Mux.cfgMem[3953])) >> (crossstrm*2+4+i);
                nfasCheck[i].setSelected((k&1) == 0);
            }
            else {
                nfasCheck[i].setSelected(false);
            }
            nfas[i].setValue(st);
            nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
            nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
            // Row 15 (channel 16) of a CAS port is labelled CAS.
            if (casOnCfg[i]) {
                table.setValueAt("CAS", 15, colDescription+i*4);
            }
        }
        // Called with port 0 only: it stores port 0's settings and writes the cross entries for
        // both ports' channels.
        connectIF(0);

        processModemVis(0);
        processModemVis(1);
    }

    /**
     * The modem button is shown only for a master port without remote control.
     */
    void processModemVis(int i) {
        modem[i].setVisible(master[i].isSelected() & !rmtCtrlOn[i].isSelected());
    }

    /**
     * Five alarm rows with one narrow column per port plus a description column.
     */
    public void alarmInit () {
        alarmTable.setModel(new Alarm2xe1Model(this));
        for (int j = 0; j < 2; j++) {
            alarmTable.getColumnModel().getColumn(j).setPreferredWidth(35);
            alarmTable.getColumnModel().getColumn(j).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(2).setPreferredWidth(185);
        super.alarmInit();
    }


    public void processAlarms() {
        super.processAlarms();
        // Rows 0-2 are cleared and redrawn from this slot's 64-byte alarm region; rows 3 and 4 are
        // refilled for both ports whether or not a port is on.
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 3; i++) {
                alarmTable.setValueAt("", i, j);
            }
        }
        int b = (slotNum - 1) * 64;
        // Port 1: bit 0 clear means no link; only with link up and CAS on does bit 2 mark no
        // multiframe; bit 1 marks a loop. Port 2 uses bits 3, 5 and 4 the same way.
        if (portOn[0].isSelected()) {
            if ((Mux.alarmMem[b] & 1) == 0) {
                alarmTable.setValueAt("!", 0, 0);
            }
            else {
                if (casOn[0].isSelected() && (Mux.alarmMem[b] & 4) != 0) {
                    alarmTable.setValueAt("!", 2, 0);
                }
            }
            if ((Mux.alarmMem[b] & 2) != 0) {
                alarmTable.setValueAt("?", 1, 0);
            }
        }
        else {
            alarmTable.setValueAt("Off", 0, 0);
        }

        // Local and remote SES counters: bytes 14 and 15 for port 1, 30 and 31 for port 2.
        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+14])), 3, 0);
        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+15])), 4, 0);

        if (portOn[1].isSelected()) {
            if ((Mux.alarmMem[b] & 8) == 0) {
                alarmTable.setValueAt("!", 0, 1);
            }
            else {
                if (casOn[1].isSelected() && (Mux.alarmMem[b] & 32) != 0) {
                    alarmTable.setValueAt("!", 2, 1);
                }
            }
            if ((Mux.alarmMem[b] & 16) != 0) {
                alarmTable.setValueAt("?", 1, 1);
            }
        }
        else {
            alarmTable.setValueAt("Off", 0, 1);
        }

        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+30])), 3, 1);
        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+31])), 4, 1);
    }
    
    /**
     * Stores trimmed non-empty descriptions under indexes 0-61 and port names under 128 and 129,
     * the layout the constructor and HDSLModel read back.
     */
    public void addDescriptions() {
        Mux.descriptions.boardId[slotNum-1] = boardId;
        for (int i = 0; i < 62; i++) {
            String st = table.getValueAt(i % 31, colDescription+(i/31)*4).toString().trim();
            if (st.length() > 0) 
                Mux.descriptions.add(slotNum-1, i, st);
        }
        for (int i = 0; i < 2; i++) {
            String st = portName[i].getText().trim();
            if (st.length() > 0) 
                Mux.descriptions.add(slotNum-1, 128 + i, st);
        }
    }

    /**
     * Disconnects the selected rows of the selected port in both tables, then reruns processCas
     * since fewer channels may drop a stream's CAS need.
     */
    public void clearSelected() {
        int strm, ts;
        for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
            strm = table.getValueAt(i, colStrm+(selectedCol/4)*4).hashCode()-1;
            ts = table.getValueAt(i, colTS+(selectedCol/4)*4).hashCode();
            if (strm > 0) {
                Mux.crossTable.clearIFdescription(strm, ts);
                Mux.crossTable.slots[strm][ts] = 0;
                Mux.crossTable.chans[strm][ts] = 0;
                table.setValueAt(new Integer(0), i, colStrm+(selectedCol/4)*4);
                table.setValueAt(new Integer(0), i, colTS+(selectedCol/4)*4);
            }
        }
        processCas();
    }

    /**
     * Connect menu over a Ch column, fill menu over a Description column; other columns get none.
     */
    public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (selectedCol%4 == colChan) {
                popupConnect.show(e.getComponent(), e.getX(), e.getY());
            } else if (selectedCol%4 == colDescription) {
                popupFill.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
    /**
     * Copies the first selected row's value down through the selection in the same column; Ch
     * columns are left alone.
     */
    public void fillSelected() {
        if (selectedCol%4 != colChan) {
            Object o = table.getValueAt(selectedMinRow, selectedCol);
            for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
                    table.setValueAt(o, i, selectedCol);
            }
        }
    }

    public int getBoardId() {
        return boardId;
    }

    /**
     * Sync value per port is (slotNum*16 + port)*256 + 16 with a 1-based port, so slot 3 port 1
     * gives 49*256+16 = 12560; applyFunction compares these with cfgMem.
     */
    public IntStringClass[] getSync() {
        IntStringClass[] sb = new IntStringClass[2];
        for (int i=0; i<2; i++) {
            int prt = (slotNum*16+(i+1))*256+16;
            sb[i] = new IntStringClass (prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i+1));
        }
        return sb;
    }
    
    /**
     * Alarm type ids are (slotNum-1)*16 + 0-based port, so slot 3 port 2 gives 33.
     */
    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] sb = new IntStringClass[2];
        for (int i=0; i<2; i++) {
            int prt = (slotNum-1)*16+(i);
            sb[i] = new IntStringClass (prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i+1));
        }
        return sb;
    }

    /**
     * Only ever sets entries of the caller's array, which it returns: with CAS requested and the
     * port on, each connected channel marks entry 0 for an odd stream or 1 for an even one, since
     * % binds tighter than ^.
     */
    boolean[] isCASneeded(int prt, boolean prtCAS, boolean[] needed) {
        int stm;
        if (prtCAS & portOn[prt].isSelected()) {
            for (int ts = 0; ts < 31; ts++) {
                stm = table.getValueAt(ts, colStrm+prt*4).hashCode();
                if (stm != 0) {
                    needed[stm%2^1] = true;
                }
            }
        }
        return needed;
    }

    /**
     * Sets cross CAS flags for this pair's streams that need CAS and clears none.
     */
    public void setCasInCross() {
        boolean[] needed;
        needed = isCASneeded(0, casOn[0].isSelected(), new boolean[] {false, false});
        needed = isCASneeded(1, casOn[1].isSelected(), needed);
        for (int i=0; i < 2; i++) {
            if (needed[i]) {
                Mux.crossTable.cas[selectedStrm*2+4+i] = true;
            }
        }
    }

    /**
     * Keeps one remote-control owner per cross stream, stored as slotNum*16+port (slot 3 port 2
     * gives 49). A selected box is deselected if the stream has any owner, this port included; the
     * entry is then rewritten only when free or already this port's. Checking a free stream claims
     * it, unchecking releases it, a stream owned elsewhere keeps its owner with the box cleared,
     * and a call with the box already owning the stream releases it.
     */
    void processRmtCtrl(int i) {
        int h = selectStreams.getSelectedIndex()*2+4+i;
        if (rmtCtrlOn[i].isSelected() && Mux.crossTable.rmtCtrl[h] != 0) {
            rmtCtrlOn[i].setSelected(false);
        }
        int sl = slotNum*16+i;
        if (Mux.crossTable.rmtCtrl[h] == 0 | Mux.crossTable.rmtCtrl[h] == sl)
            Mux.crossTable.rmtCtrl[h] = rmtCtrlOn[i].isSelected() ? sl : 0;
        nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
        nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
    }

    /**
     * For each stream of the pair needing CAS, selects timeslot 16 in that cross table and calls
     * clearTimeslots; if another board's channel holds timeslot 16, that channel is cleared on its
     * own board and the slot entry freed. Rack.setCasInCross then runs and the CAS boxes are reset
     * as in applyFunction.
     */
    void processCas() {
        int strm;
        selectedStrm = selectStreams.getSelectedIndex();
        displayStrmsInCrossTable();
        strm = selectStreams.getSelectedIndex()*2+4;
        boolean[] needed;
        needed = isCASneeded(0, casOn[0].isSelected(), new boolean[] {false, false});
        needed = isCASneeded(1, casOn[1].isSelected(), needed);
        for (int i=0; i < 2; i++) {
            if (needed[i]) {
                Mux.crossTable.tables[i].changeSelection(16,1, false, false);
                Mux.crossTable.clearTimeslots(i);
                if (Mux.crossTable.slots[strm+i][16] > 0) {
                    AnyBoard ifBoard = Rack.sButton[Mux.crossTable.slots[strm+i][16] - 1].anyBoard;
                    if (ifBoard instanceof Board4M) {
                        ((Board4M)ifBoard).setFromCross(Mux.crossTable.chans[strm+i][16], 0, 0);
                    }
                    Mux.crossTable.slots[strm+i][16] = 0;
                }
            }
        }
        Rack.setCasInCross();
        boolean[] neededCas;
        neededCas = isCASneeded(0, casOn[0].isSelected(), new boolean[]{casOn[0].isSelected(), casOn[1].isSelected()});
        neededCas = isCASneeded(1, casOn[1].isSelected(), neededCas);
        casOn[0].setSelected(neededCas[0]);
        casOn[1].setSelected(neededCas[1]);
        Mux.crossTable.updateIFDescriptions();
    }

    public void finalSettings() {
        processCas();
    }

    /**
     * One entry per port: a port with remote control offers its 1-based cross stream
     * selectedIndex*2+5+port, the others are null, so callers must check each entry.
     */
    public StreamChoice[] getNFASstreams (){
        StreamChoice[] sb = new StreamChoice[2];
        int strm;
        for (int i=0; i<2; i++) {
            if (rmtCtrlOn[i].isSelected()) {
                strm = selectStreams.getSelectedIndex()*2+5+i;
                sb[i] = new StreamChoice (strm, "Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
            } else {
                sb[i] = null;
            }
        }
        return sb;
    }

    /**
     * Returns 1-based port, 1-based channel, port name and description, the last empty when blank
     * or backtick-prefixed; channel 33 gives port 2, channel 3.
     */
    public String[] getIFParams(int ch) {
        String[] param = new String[4];
        param[0] = Integer.toString((ch/31)+1);
        param[1] = Integer.toString((ch % 31)+1);
        param[2] = portName[ch/31].getText();
        param[3] = "";
        String str = table.getValueAt(ch % 31, colDescription+(ch/31)*4).toString();
        if ((str.length() > 0) && !str.substring(0, 1).equalsIgnoreCase("`"))
            param[3] = str;
        return param;
    }

    class El4xe1_selectStreams_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // This test must run before processCas, which overwrites selectedStrm with the combo
            // index; otherwise the old pair's remote-control owners could not be found and
            // released. On a real change both CAS boxes are cleared and both ports re-arbitrate
            // remote control on the new pair.
            if (selectedStrm != selectStreams.getSelectedIndex()) {
                casOn[0].setSelected(false);
                casOn[1].setSelected(false);
                for (int i = 0; i < 2; i++) // the old stream's remote control is free again
                    if (Mux.crossTable.rmtCtrl[selectedStrm*2+4+i] == slotNum*16+i)
                        Mux.crossTable.rmtCtrl[selectedStrm*2+4+i] = 0;
                processRmtCtrl(0);
                processRmtCtrl(1);
            }
            processCas();
            selectedStrm = selectStreams.getSelectedIndex();
            displayStrmsInCrossTable();
            // Row 15 of each port is labelled to match the CAS box as left by processCas.
            for (int i = 0; i < 2; i++) {
                if (casOn[i].isSelected()) {
                    table.setValueAt("CAS", 15, colDescription+i*4);
                }
                else {
                    table.setValueAt("", 15, colDescription+i*4);
                }
            }
        }
    }


    /**
     * Table model of 31 rows by 8 columns with channels 1-31 in columns 0 and 4; stored
     * description j below 64 goes to row j%31, column j/31*4+1, so j = 40 lands in row 9, column
     * 5.
     */
    static class HDSLModel extends InterfaceTableModel {
        HDSL parent;

        HDSLModel(HDSL owner, HDSL _parent) {
            super();
            parent = _parent;
            columnNames = new String[8];
            columnNames[0] = "Ch";
            columnNames[1] = "Description";
            columnNames[2] = "Strm";
            columnNames[3] = "TS";
            columnNames[4] = "Ch";
            columnNames[5] = "Description";
            columnNames[6] = "Strm";
            columnNames[7] = "TS";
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
            if (Mux.descriptions.boardId[parent.slotNum-1] == parent.boardId) {
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum-1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum-1,i);
                    if (j < 64) {
                        data[j%31][j/31*4+1] = Mux.descriptions.getName(parent.slotNum-1, i);
                    }
                }
            }
        }

        public boolean isReturnToolTip(int col) {
            return col % 4 == parent.colDescription;
        }

        /**
         * Only the description columns (1 and 5) are editable; stream and timeslot cells change
         * only through code.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex % 4 != 1) {
                return false;
            }
            return true;
        } //isCellEditable

    } //static class HDSLModel

    static class Alarm2xe1Model extends InterfaceTableModel {
        Alarm2xe1Model(HDSL owner) {
            super();
            data = new Object[5][3];
            columnNames = new String[3];
            columnNames[0] = "P1";
            columnNames[1] = "P2";
            columnNames[2] = "Description";
            for (int i = 0; i < 5; i++) {
                data[i][0] = "";
                data[i][1] = "";
            }
            data[0][2] = "No Link";
            data[1][2] = "Loop";
            data[2][2] = "No MultiFrame";
            data[3][2] = "Local SES";
            data[4][2] = "Remote SES";
        }
    }


    /**
     * Builds one command string per port, port 2 first with code 0d, then port 1 with 09. The loop
     * byte starts at 0xff and loses bit 6 for a local loop and bit 5 for a remote loop, so both
     * give 0x9f; the slot is two hex digits, so slot 10 gives 0a.
     */
    class loop_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd, st1, st2;
            String slot = Integer.toHexString(slotNum);
            if (slot.length() < 2) {
                slot = "0" + slot;
            }
            cmd = "0d";
            String loopsStr;
            int loops = (lclLoop[1].isSelected()?0xbf:0xff) & (rmtLoop[1].isSelected()?0xdf:0xff);
            loopsStr = Integer.toHexString(loops);
            if (loopsStr.length() < 2) {
                loopsStr = "0" + loopsStr;
            }
            st1 = "5901740506" + slot + cmd + loopsStr + "0300";

            cmd = "09";
            loops = (lclLoop[0].isSelected()?0xbf:0xff) & (rmtLoop[0].isSelected()?0xdf:0xff);
            loopsStr = Integer.toHexString(loops);
            if (loopsStr.length() < 2) {
                loopsStr = "0" + loopsStr;
            }
            st2 = "5901740506" + slot + cmd + loopsStr + "0300";

            ProgressBar.go(new SendCommand(new String[]{st1, st2}, false,
                            false), new Lopps_mark_actionAdapter());

        }
    } //loop_actionAdapter

    /**
     * An OK result records the checkboxes in the loop byte, bits 0-3 as reloadFunction reads them;
     * the Download of that byte runs in either case.
     */
    class Lopps_mark_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand() == "OK") {
                Mux.cfgMem[cfgBase+6]=(byte)(0 | (lclLoop[0].isSelected()?1:0) | (rmtLoop[0].isSelected()?2:0) |
                   (lclLoop[1].isSelected()?4:0) | (rmtLoop[1].isSelected()?8:0));
            }
            ProgressBar.go(new Download(cfgBase+6, 1, 4), null);
        }
    }
    
    class Modem_actionAdapter implements ActionListener {
        private int i;
        Modem_actionAdapter (int _i) {
            i = _i;
        }
        public void actionPerformed(ActionEvent e) {
            ModemControl.createAndShowGUI(slotNum, i);
        }
    }
    

    /**
     * Turning a port off also clears its remote control and CAS and releases its remote-control
     * owner entry; CAS is recomputed in every case.
     */
    class PortOn_actionAdapter implements ActionListener {
        private int i;
        PortOn_actionAdapter (int _i){
            i = _i;
        }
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
        CasOn_actionAdapter (int _i){
            i = _i;
        }
        /**
         * processCas may change the box from the pair's CAS needs, so the row-15 label follows the
         * box state after it runs.
         */
        public void actionPerformed(ActionEvent e) {
            processCas();
            if (casOn[i].isSelected()) {
                table.setValueAt("CAS", 15, colDescription+i*4);
            }
            else {
                table.setValueAt("", 15, colDescription+i*4);
            }
        }
    }

    class RmtCtrlOn_actionAdapter implements ActionListener {
        private int i;
        RmtCtrlOn_actionAdapter (int _i){
            i = _i;
        }
        public void actionPerformed(ActionEvent e) {
            processRmtCtrl(i);
            processModemVis(i);
        }
    }

    class MasterOn_actionAdapter implements ActionListener {
        private int i;
        MasterOn_actionAdapter (int _i){
            i = _i;
        }
        public void actionPerformed(ActionEvent e) {
            processModemVis(i);
        }
    }
    
    /**
     * Leaving a port-name field raises AnyBoard.needTrack, as table edits do, since port names
     * appear in channel labels.
     */
    class El4xe1_portName implements FocusListener {
        int id;
        El4xe1_portName (int _id) {
            id = _id;
        }
        public void focusGained(FocusEvent e) {
        }
        public void focusLost(FocusEvent e) {
            AnyBoard.needTrack = true;
        }
    }

}
