/*
 * Opens and closes one serial connection held in static fields shared by the whole program.
 * itemStateChanged closes any open port, then opens the port named at currentItem in ports and
 * publishes its streams; stopRS232 clears them again. Each status change goes to serialStatus and,
 * once setDisplayPanel has been called, to that panel.
 */
package common;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import com.fazecast.jSerialComm.SerialPort;

// RS232 link to the multiplexer: the chosen serial port at 19200 8N1.
public class RS232IF {
    /**
     * Filled once when the class loads; itemStateChanged scans again only if it is empty.
     */
    public static Vector ports = listPorts();
    public static int currentItem = 0;
    public static String serialStatus = "";
    static SerialPort port;
    static InputStream in;
    static OutputStream out;
    static DisplayRS232Status displayPanel;

    static Vector listPorts() {
        Vector v = new Vector();
        SerialPort[] sp = SerialPort.getCommPorts();
        for (int i = 0; i < sp.length; i++)
            v.add(sp[i].getSystemPortName());
        return v;
    }

    public static void setDisplayPanel(DisplayRS232Status panel) {
        displayPanel = panel;
    }

    static void setStatus(String stat) {
        serialStatus = stat;
        if (displayPanel != null)
            displayPanel.setRS232Status(stat);
    }

    // opens the port at currentItem
    public static void itemStateChanged() {
        // Closing first means a failed open leaves no port open rather than the previous one.
        stopRS232();
        if (ports.size() == 0)
            ports = listPorts();
        if (currentItem < 0 || currentItem >= ports.size()) {
            setStatus("Error: no serial port");
            return;
        }
        String name = ports.get(currentItem).toString();
        setStatus("Trying " + name);
        SerialPort sp = SerialPort.getCommPort(name);
        sp.setComPortParameters(19200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        // Reads wait up to 100 ms for data and then return whatever has arrived.
        sp.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!sp.openPort()) {
            setStatus("Error: cannot open " + name);
            return;
        }
        port = sp;
        in = sp.getInputStream();
        out = sp.getOutputStream();
        setStatus("Status <OK>");
    }

    public static void stopRS232() {
        if (port != null)
            port.closePort();
        port = null;
        in = null;
        out = null;
        setStatus("Closed");
    }
}
