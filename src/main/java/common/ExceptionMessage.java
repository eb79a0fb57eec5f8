package common;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

// Messages and flags shared by the running task and the window that shows it.
public class ExceptionMessage {
    public static volatile boolean endlessDone = false; // the task ended with a message: keep it until Close
    public static volatile boolean canceled = false;    // Cancel or Close was pressed
    public static JTextArea taskOutput = new JTextArea(4, 30);

    static {
        taskOutput.setEditable(false);
        taskOutput.setLineWrap(true);
    }

    public static void msg(final String st) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                taskOutput.setText(st);
            }
        });
    }

    public static void clearmsg() {
        msg("");
    }
}
