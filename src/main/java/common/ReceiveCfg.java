/*
 * A Swing panel where the user picks the local link (a serial port or a LAN socket) and the called
 * station number, then starts a configuration upload, a route setup or an opposite-station lookup.
 * jbInit builds the widgets once. start() refills them from static state held in Mux, RS232IF and
 * SocketIF. RS232IF and SocketIF report status through setRS232Status and setSocStatus. Those
 * calls are moved onto the event thread, where changeReceiveColor enables the receive button only
 * while the active link reports "Status <OK>". The listeners write their choices straight back
 * into that shared static state.
 */
package common;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * ItemListener serves the port combo box, and PropertyChangeListener serves the "value" property
 * of the formatted fields. The two display interfaces receive status text from the serial and
 * socket links.
 */
public class ReceiveCfg extends JPanel implements ItemListener,
  PropertyChangeListener, ConfigurationStart, DisplaySocketStatus, DisplayRS232Status {
  JButton receiveButton = new JButton();
  JButton getFromListButton = new JButton();
  JButton reconnectButton = new JButton();
  JButton fConnect = new JButton("Set up route");
  JButton opposite = new JButton("Get opposite station");

  JComboBox ports = new JComboBox();
  JLabel   serialStatus = new JLabel();
  JRadioButton rs232 = new JRadioButton("RS232");
  JRadioButton socket = new JRadioButton("LAN");

  ButtonGroup group = new ButtonGroup();
  JFormattedTextField fStationNum;
  JComboBox ftxrxHDLC = new JComboBox();
  JLabel station = new JLabel("Station");

  /**
   * Default background of the receive button, captured in jbInit before the button is painted red
   * and restored after a successful upload.
   */
  static Color idleCol;

  /**
   * These LAN widgets and the source-port flag are static, so they are shared by every instance of
   * the panel.
   */
  static IPfield fAddress = new IPfield("0.0.0.0");
  static JFormattedTextField fDstPort;
  static JFormattedTextField fSrcPort;
  JLabel ipAddress = new JLabel("IP address");
  JLabel ipDstPort = new JLabel("Dest. Port");
  static JCheckBox ipSrcPort = new JCheckBox("Source Port");
  JLabel   socketStatus = new JLabel("");

  /**
   * Route file name, resolved under Mux.dirForRouFiles. It is derived from the station number
   * while autorouFileName is true.
   */
  String rouFileName = "";
  boolean autorouFileName = true;
  static ReceiveCfg receiveCfg;

  JPanel allPane = new JPanel();
  ActionListener reconnect;
  static boolean withSourcePort = false;

  public ReceiveCfg() {
    // The panel is registered in Mux before jbInit runs. Any exception from jbInit is only
    // printed, so a half-built panel can still be registered.
    Mux.recCfg = this;
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception {
    setLayout(new FlowLayout(FlowLayout.CENTER));
    allPane.setLayout(new BoxLayout(allPane, BoxLayout.Y_AXIS));

    receiveButton.setText("Receive configuration");
    idleCol = receiveButton.getBackground();
    receiveButton.addActionListener(new ReceiveCfg_receiveButton_actionAdapter(this));
    receiveCfg = this;
    // The button starts red and disabled until changeReceiveColor sees an OK status for the active
    // link.
    receiveButton.setBackground(Color.RED);
    receiveButton.setEnabled(false);

    // Registering here lets RS232IF and SocketIF push status strings to this panel.
    SocketIF.setDisplayPanel(this);
    RS232IF.setDisplayPanel(this);

    //Create a combo box with entries for Available COM ports
    if(RS232IF.ports.size() == 0) {
      ports.addItem("none");
    }
    else {
      for (int i = 0; i < RS232IF.ports.size(); i++) {
        ports.addItem(RS232IF.ports.get(i));
      }
    }
    // Selects the entry whose name matches the remembered port, ignoring case, and tells RS232IF.
    // If nothing matches, RS232IF is not notified.
    if(Mux.CommPort != null) {
      for (int i = 0; i < RS232IF.ports.size(); i++) {
        if(RS232IF.ports.get(i).toString().equalsIgnoreCase(Mux.CommPort)) {
          ports.setSelectedIndex(i);
          RS232IF.currentItem = i;
          RS232IF.itemStateChanged();
        }
      }
    }
    else if(RS232IF.ports.size() != 0) {
      Mux.CommPort = ports.getSelectedItem().toString();
      RS232IF.currentItem = 0;
      RS232IF.itemStateChanged();
    }
    // The listener is added only after the preselection above, so that setSelectedIndex does not
    // trigger itemStateChanged a second time.
    ports.addItemListener(this);
    ftxrxHDLC.addItemListener(new ReceiveCfg_NFAS_itemAdapter());

    // localComm 0 means serial and 1 means LAN, matching the values set by rs232_actionPerformed
    // and socket_actionPerformed.
    if(Mux.localComm == 0)
      rs232.setSelected(true);
    else
      socket.setSelected(true);
    group.add(rs232);
    group.add(socket);

    rs232.addActionListener(new ReceiveCfg_rs232_actionAdapter(this));
    socket.addActionListener(new ReceiveCfg_socket_actionAdapter(this));

    NumberFormat stationFormat = NumberFormat.getNumberInstance();
    fStationNum = new JFormattedTextField(stationFormat);
    NumberFormatter stationFormatter = new NumberFormatter(stationFormat);
    stationFormatter.setFormat(stationFormat);
    stationFormatter.setMinimum(new Integer(0));
    // Station numbers are limited to 0..511, the same 9-bit range that AfterUploadAdapter keeps
    // with the mask 0x1ff.
    stationFormatter.setMaximum(new Integer(511));
    stationFormatter.setOverwriteMode(true);
    fStationNum.setFormatterFactory(new DefaultFormatterFactory(stationFormatter));
    fStationNum.setColumns(3);
    // Only "value" changes are observed, and these fire when the field commits a number the
    // formatter accepts.
    fStationNum.addPropertyChangeListener("value", this);

    // The stream combo stays disabled until fillNFASstreams adds at least one stream.
    ftxrxHDLC.setEnabled(false);

    NumberFormat fPortFormat = NumberFormat.getNumberInstance();
    fDstPort = new JFormattedTextField(fPortFormat);
    fSrcPort = new JFormattedTextField(fPortFormat);
    NumberFormatter fPortFormatter = new NumberFormatter(fPortFormat);
    fPortFormatter.setFormat(fPortFormat);
    fPortFormatter.setMinimum(new Integer(0));
    // Both port fields share this formatter, so each accepts 0..65535.
    fPortFormatter.setMaximum(new Integer(65535));
    fPortFormatter.setOverwriteMode(true);
    fDstPort.setFormatterFactory(new DefaultFormatterFactory(fPortFormatter));
    fDstPort.setColumns(5);
    fDstPort.addPropertyChangeListener("value", this);
    fSrcPort.setFormatterFactory(new DefaultFormatterFactory(fPortFormatter));
    fSrcPort.setColumns(5);
    fSrcPort.addPropertyChangeListener("value", this);

    getFromListButton.setText("From list");
    getFromListButton.addActionListener(
        new ReceiveCfg_getFromListButton_actionAdapter(this));

    reconnectButton.setText("Reconnect");
    reconnect = new ReceiveCfg_reconnectButton_actionAdapter();
    reconnectButton.addActionListener(reconnect);
    fConnect.addActionListener(new ReceiveCfg_fConnect_actionAdapter(this));

    opposite.addActionListener(new ReceiveCfg_opposite_actionAdapter());
    ipSrcPort.addItemListener(new ReceiveCfg_ipSrcPort_actionAdapter());

    JPanel line1Pane = new JPanel();
    line1Pane.setLayout(new BoxLayout(line1Pane, BoxLayout.X_AXIS));
    JPanel line2Pane = new JPanel();
    line2Pane.setLayout(new BoxLayout(line2Pane, BoxLayout.X_AXIS));
    JPanel line3Pane = new JPanel();
    line3Pane.setLayout(new BoxLayout(line3Pane, BoxLayout.X_AXIS));
    JPanel line4Pane = new JPanel();
    line4Pane.setLayout(new BoxLayout(line4Pane, BoxLayout.X_AXIS));
    JPanel line5Pane = new JPanel();
    line5Pane.setLayout(new BoxLayout(line5Pane, BoxLayout.X_AXIS));
    JPanel line6Pane = new JPanel();
    line6Pane.setLayout(new BoxLayout(line6Pane, BoxLayout.X_AXIS));
    JPanel line7Pane = new JPanel();
    line7Pane.setLayout(new BoxLayout(line7Pane, BoxLayout.X_AXIS));

    line1Pane.add(receiveButton);
    line1Pane.add(Box.createHorizontalStrut(20));
    line1Pane.add(getFromListButton);
    line2Pane.add(station);
    line2Pane.add(fStationNum);
    line2Pane.add(Box.createHorizontalStrut(10));
    line2Pane.add(ftxrxHDLC);
    line2Pane.add(Box.createHorizontalStrut(10));
    line2Pane.add(Box.createHorizontalStrut(10));
    line3Pane.add(rs232);
    line3Pane.add(socket);
    line3Pane.add(Box.createHorizontalStrut(10));
    line3Pane.add(serialStatus);
    line3Pane.add(socketStatus);
    line4Pane.add(ports);
    line4Pane.add(Box.createHorizontalStrut(10));
    line4Pane.add(ipAddress);
    line4Pane.add(fAddress);
    line5Pane.add(ipDstPort);
    line5Pane.add(fDstPort);
    line5Pane.add(Box.createHorizontalStrut(20));
    line5Pane.add(ipSrcPort);
    line5Pane.add(fSrcPort);
    line7Pane.add(fConnect);
    line7Pane.add(Box.createHorizontalStrut(10));
    line7Pane.add(opposite);
    line6Pane.add(reconnectButton);

    allPane.add(line1Pane);
    allPane.add(Box.createVerticalStrut(6));
    allPane.add(line2Pane);
    allPane.add(Box.createVerticalStrut(3));
    allPane.add(line7Pane);
    allPane.add(Box.createVerticalStrut(8));
    allPane.add(line3Pane);
    allPane.add(line4Pane);
    allPane.add(line5Pane);
    allPane.add(line6Pane);

    add(allPane);
    // The LAN widgets start hidden. start() later calls enableedRS232 to show whichever set
    // matches Mux.localComm.
    fAddress.setVisible(false);
    ipAddress.setVisible(false);
    fDstPort.setVisible(false);
    fSrcPort.setVisible(false);
    ipDstPort.setVisible(false);
    ipSrcPort.setVisible(false);
    reconnectButton.setVisible(false);
    socketStatus.setVisible(false);
  }

  /**
   * The test uses the status of the link chosen by Mux.localComm. The button turns green only from
   * red, so a button that is already enabled keeps its current colour.
   */
  void changeReceiveColor() {
    if((Mux.localComm == 0 && RS232IF.serialStatus == "Status <OK>") ||
       (Mux.localComm == 1 && SocketIF.socketStatus == "Status <OK>")){
      receiveButton.setEnabled(true);
      if(receiveButton.getBackground() == Color.RED)
        receiveButton.setBackground(Color.GREEN);
    }
    else {
      receiveButton.setBackground(Color.RED);
      receiveButton.setEnabled(false);
    }
  }

  /**
   * The existing configuration is cleared before the upload runs under the progress bar.
   * AfterUploadAdapter acts on the result.
   */
  public void receiveButton_actionPerformed(ActionEvent e) {
    ClearCfg.run();
    ProgressBar.go(new Upload(0, 32, 128),
                   new AfterUploadAdapter());
  }
  public void getFromListButton_actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                StationList.createAndShowGUI();
            }
        });
  }
  /**
   * The route is set up only if rouFileName names an existing regular file. Otherwise the click
   * does nothing.
   */
  public void fConnect_actionPerformed(ActionEvent e) {
    File fl = new File(Mux.dirForRouFiles + File.separatorChar + rouFileName);
    if(fl.exists() & fl.isFile())
      ProgressBar.go(new MakeRoute(fl), null);
  }


  /**
   * Shows the serial widgets when e is true and the LAN widgets when it is false, so the two sets
   * are never visible together.
   */
  void enableedRS232(boolean e) {
    ports.setVisible(e);
    serialStatus.setVisible(e);
    fAddress.setVisible(!e);
    ipAddress.setVisible(!e);
    fDstPort.setVisible(!e);
    ipDstPort.setVisible(!e);
    fSrcPort.setVisible(!e);
    ipSrcPort.setVisible(!e);
    reconnectButton.setVisible(!e);
    socketStatus.setVisible(!e);
  }
  public void rs232_actionPerformed(ActionEvent e) {
    enableedRS232(true);
    Mux.localComm = 0;

    RS232IF.itemStateChanged();

    // The list is rebuilt only when it holds the "none" placeholder, because ports may have
    // appeared since jbInit.
    if(ports.getItemAt(0).toString() ==  "none") {
      ports.removeAllItems();
      if(RS232IF.ports.size() == 0) {
        ports.addItem("none");
      }
      else {
        for (int i = 0; i < RS232IF.ports.size(); i++)
          ports.addItem(RS232IF.ports.get(i));
      }
    }
    // The socket is stopped after the serial link is re-notified, leaving one link active.
    SocketIF.stopSocket();
  }
  public void socket_actionPerformed(ActionEvent e) {
    enableedRS232(false);

    Mux.localComm = 1;
    // Serial is stopped before the socket starts, so the two links are not open at the same time.
    RS232IF.stopRS232();
    SocketIF.itemStateChanged();
  }

  public void itemStateChanged(ItemEvent e) {
    // Changing the selection fires a DESELECTED event for the old item and a SELECTED event for
    // the new one. Only the selection is acted on.
    if (e.getStateChange() == ItemEvent.DESELECTED)
      return;
    RS232IF.currentItem = ports.getSelectedIndex();
    Mux.CommPort = ports.getSelectedItem().toString();
    RS232IF.itemStateChanged();
  }

  /**
   * Rebuilds every control from static state. autorouFileName is set first so that setting the
   * station value below derives rouFileName again.
   */
  public void start() {
    autorouFileName = true;
    ports.setSelectedIndex(RS232IF.currentItem);
    serialStatus.setText(RS232IF.serialStatus);
    fStationNum.setValue(new Integer(Mux.calledStationNum));
    socketStatus.setText(SocketIF.socketStatus);
    SocketIF.setDisplayPanel(this);
    RS232IF.setDisplayPanel(this);
    fDstPort.setValue(new Integer(SocketIF.socketDstPort));
    fSrcPort.setValue(new Integer(SocketIF.socketSrcPort));
    fAddress.setText(SocketIF.hostName);
    enableedRS232(Mux.localComm == 0);
    fSrcPort.setEnabled(withSourcePort);
    ipSrcPort.setSelected(withSourcePort);

    // Both buttons stay disabled while the socket status begins with "Try".
    reconnectButton.setEnabled(!SocketIF.socketStatus.startsWith("Try"));
    getFromListButton.setEnabled(!SocketIF.socketStatus.startsWith("Try"));

    changeReceiveColor();
  }

  /**
   * Only the station field is handled here. Changes to the port fields take effect when Reconnect
   * copies them into SocketIF.
   */
  public void propertyChange(PropertyChangeEvent e) {
    Object source = e.getSource();
    if (source == fStationNum) {
      Mux.calledStationNum = ((Number) fStationNum.getValue()).intValue();
      if(autorouFileName) {
        // Example: station 12 gives "12.rou". Station 0 gives an empty name, so the path is the
        // directory itself, isFile is false and route setup is disabled.
        if(Mux.calledStationNum > 0)
          rouFileName = String.valueOf(Mux.calledStationNum) + ".rou";
        else
          rouFileName = "";
      }
      File fl = new File(Mux.dirForRouFiles + File.separatorChar + rouFileName);
      if(fl.exists() & fl.isFile())
        fConnect.setEnabled(true);
      else
        fConnect.setEnabled(false);

      // Reset so that the next station change recomputes the file name.
      autorouFileName = true;
    }
  }

  /**
   * Holds the newest status for the queued Runnable. A later call made before the Runnable runs
   * overwrites it, so the label shows the latest text.
   */
  String socStatus = "";
  public void setSocStatus(String stat) {
    socStatus = stat;
    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              socketStatus.setText(socStatus);
              reconnectButton.setEnabled(!socStatus.startsWith("Try"));
              getFromListButton.setEnabled(!SocketIF.socketStatus.startsWith("Try"));
              changeReceiveColor();
            }
    });
  }

  String rs232Status = "";
  /**
   * Same pattern as setSocStatus: the text is stored, then applied and the button state refreshed
   * on the event thread.
   */
  public void setRS232Status(String stat) {
    rs232Status = stat;
    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              serialStatus.setText(rs232Status);
              changeReceiveColor();
            }
    });
  }

  /**
   * Adds each non-null stream from the board in slot i, but only when that board is an
   * NFASconnect. Adding a stream also enables the combo.
   */
  void fillNFASstreams(int i) {
    if((Rack.sButton[i].anyBoard != null) && (Rack.sButton[i].anyBoard instanceof NFASconnect)) {
      StreamChoice  sb[] =((NFASconnect)Rack.sButton[i].anyBoard).getNFASstreams();
      for(int j=0; j < sb.length; j++) {
        if(sb[j] != null) {
          ftxrxHDLC.addItem(sb[j]);
          ftxrxHDLC.setEnabled(true);
        }
      }
    }
  }

  public void setNFASstreams() {
    // The list is rebuilt only when calledStationNum is 0. For any other station the combo is left
    // as it is.
    if(Mux.calledStationNum != 0)
      return;

    // Saved first because clearing and refilling the combo can fire its item listener, which
    // overwrites Mux.txrxHDLC. The saved value is restored only if a stream with the same data is
    // found.
    int tmp = Mux.txrxHDLC;
    ftxrxHDLC.removeAllItems();
    ftxrxHDLC.setEnabled(false);

    for(int i=0; i < Rack.totalSlots; i++) {
      fillNFASstreams(i);
    }
    for(int i=0; i < ftxrxHDLC.getItemCount(); i++) {
      if(((StreamChoice )ftxrxHDLC.getItemAt(i)).getData() == tmp) {
        ftxrxHDLC.setSelectedIndex(i);
        Mux.txrxHDLC = tmp;
        break;
      }
    }
  }

  /**
   * Runs when the upload ends. Only the "OK" command acts: it restores the button colour, reads
   * the station name and type, allows sending for every board and for the cross connection, and
   * loads the descriptions file.
   */
  class AfterUploadAdapter implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand() == "OK") {
          receiveButton.setBackground(idleCol);
          // station name and type are read from fixed configuration offsets
          InitRack.sationName = Mux.getStringFromCfg(3991);
          InitRack.sationType = Mux.getStringFromCfg(3913);
          for(int ii=0; ii< Mux.allowSendingBrdVar.length; ii++)
            Mux.allowSendingBrdVar[ii] = true;
          Mux.allowSendingCross(true);
          String ss;
          if(Mux.backupCfg)
            ss = "b";
          else
            ss = "";
          String filePathDescr = "";
          // Example: selfStationNumber 0x20C masks to 12, giving "12.dsc", or "12b.dsc" when
          // backupCfg is set. A value of 0 leaves the name empty.
          if(Upload.selfStationNumber != 0)
            filePathDescr = Integer.toString(Upload.selfStationNumber & 0x1ff) + ss + ".dsc";
          Mux.descriptions.readFromFile(Mux.dirForCfgFiles + File.separatorChar +
                                        filePathDescr);
        }
      }
    }

  /**
   * Copies the data of the newly selected stream into Mux.txrxHDLC. Deselection events are
   * ignored.
   */
  class ReceiveCfg_NFAS_itemAdapter implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.DESELECTED)
        return;
      Mux.txrxHDLC = ((StreamChoice)ftxrxHDLC.getSelectedItem()).getData();

    }
  }
  class ReceiveCfg_opposite_actionAdapter
      implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // The opposite station is fetched under the progress bar, and LoadStationNum_Adapter handles
      // the result.
      ProgressBar.go(new GetOpposite(), new LoadStationNum_Adapter());
    }
  }

  class LoadStationNum_Adapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String st = e.getActionCommand();
      // On "Close", the field is reloaded from Mux.calledStationNum on the event thread. If the
      // value differs, propertyChange fires and updates rouFileName and the route button.
      if(st == "Close") {
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                fStationNum.setValue(new Integer(Mux.calledStationNum));
            }
          });
      }
    }
  }

  class ReceiveCfg_reconnectButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Status is cleared and the address and port fields are copied into SocketIF before the
      // socket link is restarted.
      SocketIF.socketStatus = "";
      SocketIF.hostName = fAddress.getText();
      SocketIF.socketDstPort = ((Number) fDstPort.getValue()).intValue();
      SocketIF.socketSrcPort = ((Number) fSrcPort.getValue()).intValue();
      SocketIF.itemStateChanged();
    }
  }
  class ReceiveCfg_ipSrcPort_actionAdapter
      implements ItemListener {

    public void itemStateChanged(ItemEvent itemEvent) {
      // Any state other than DESELECTED counts as on. The static flag lets start() restore both
      // the checkbox and the field's enabled state.
      withSourcePort = (itemEvent.getStateChange() != ItemEvent.DESELECTED);
      fSrcPort.setEnabled(withSourcePort);
    }
  }
}
