/*
 * Opens and closes one TCP connection held in static fields shared by the whole program.
 * itemStateChanged closes any existing socket and connects on a new thread, so the caller returns
 * at once. The streams are published only after the connection succeeds. Status changes go to
 * socketStatus and, when a panel is set, to the display panel.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

// LAN link to the multiplexer: a TCP connection to hostName:socketDstPort.
public class SocketIF {
    public static String socketStatus = "";
    public static String hostName = "0.0.0.0";
    public static int socketDstPort = 0;
    public static int socketSrcPort = 0;
    static Socket socket;
    static InputStream in;
    static OutputStream out;
    static DisplaySocketStatus displayPanel;

    public static void setDisplayPanel(DisplaySocketStatus panel) {
        displayPanel = panel;
    }

    static void setStatus(String stat) {
        socketStatus = stat;
        if (displayPanel != null)
            displayPanel.setSocStatus(stat);
    }

    // (re)connects with the current host and ports
    public static void itemStateChanged() {
        stopSocket();
        setStatus("Trying " + hostName + ":" + socketDstPort);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Socket s = new Socket();
                    // With ReceiveCfg.withSourcePort set, the local end is bound to socketSrcPort
                    // before connecting.
                    if (ReceiveCfg.withSourcePort)
                        s.bind(new InetSocketAddress(socketSrcPort));
                    s.connect(new InetSocketAddress(hostName, socketDstPort), 3000);
                    // Connecting gives up after 3 seconds; each read then blocks for at most 100
                    // ms.
                    s.setSoTimeout(100);
                    socket = s;
                    in = s.getInputStream();
                    out = s.getOutputStream();
                    setStatus("Status <OK>");
                }
                catch (IOException | IllegalArgumentException ex) {
                    setStatus("Error: " + ex.getMessage());
                }
            }
        }).start();
    }

    public static void stopSocket() {
        try {
            if (socket != null)
                socket.close();
        }
        catch (IOException ex) {
        }
        socket = null;
        in = null;
        out = null;
        setStatus("Closed");
    }
}
