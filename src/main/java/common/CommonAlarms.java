/*
 * Shows one row per occupied rack slot with a one-word summary of that board's alarms, refreshed
 * through processAlarms by an AlarmTask. createAndShowGUI replaces any overview that is already
 * open, stopping its task first, and starts a new task on the new panel. Board alarms stops
 * polling and opens the selected board's own alarm window. Row i of the table and element i of
 * boards refer to the same board, because the constructor fills both in the same loop step.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Alarm overview of all occupied slots, polled until closed. A board's own alarm window opens
// from here; when it closes, sa resumes the overview.
public class CommonAlarms extends JPanel implements AlarmInterface {
    static JInternalFrame alarmFrame = null;
    static CommonAlarms mainPanel;
    /**
     * It acts only while alarmFrame is open: it stops the current task and starts a fresh one on
     * this panel.
     */
    ActionListener sa = new CommonAlarms_sa_actionAdapter();
    AlarmTask task;
    Vector boards = new Vector();
    DefaultTableModel model = new DefaultTableModel(new Object[] {"Slot", "Board", "State"}, 0) {
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };
    JTable table = new JTable(model);
    JButton boardButton = new JButton("Board alarms");
    JButton closeButton = new JButton("Close");
    JScrollPane messagePane = new JScrollPane(ExceptionMessage.taskOutput);

    public CommonAlarms() {
        for (int i = 0; i < Rack.totalSlots; i++) {
            // Each slot below totalSlots must have a button here; slots whose button has no board
            // get no row.
            if (Rack.sButton[i].anyBoard != null) {
                boards.add(Rack.sButton[i].anyBoard);
                model.addRow(new Object[] {new Integer(i + 1), Rack.sButton[i].anyBoard.getBoardName(), ""});
            }
        }
        table.getColumnModel().getColumn(2).setCellRenderer(new AlarmRender(table));
        // The viewport is sized to one row per board, with at least one row, so an empty rack
        // still gets some table height.
        table.setPreferredScrollableViewportSize(new Dimension(300, table.getRowHeight() * Math.max(boards.size(), 1)));
        boardButton.addActionListener(new CommonAlarms_boardButton_actionAdapter());
        closeButton.addActionListener(new CommonAlarms_closeButton_actionAdapter());
        JPanel buttonPane = new JPanel();
        buttonPane.add(boardButton);
        buttonPane.add(closeButton);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.NORTH);
        add(messagePane, BorderLayout.CENTER);
        add(buttonPane, BorderLayout.SOUTH);
    }

    public static void createAndShowGUI() {
        if (alarmFrame != null) {
            mainPanel.task.stop(null);
            alarmFrame.dispose();
        }
        mainPanel = new CommonAlarms();
        ExceptionMessage.taskOutput.setText("");
        alarmFrame = new JInternalFrame("Alarms of all slots");
        alarmFrame.setFrameIcon(null);
        alarmFrame.setContentPane(mainPanel);
        alarmFrame.pack();
        alarmFrame.setLocation((Mux.desktopFrameSize.width - alarmFrame.getWidth()) / 2,
                (Mux.desktopFrameSize.height - alarmFrame.getHeight()) / 2);
        Mux.desktopPane.add(alarmFrame);
        alarmFrame.setVisible(true);
        mainPanel.task = new AlarmTask(mainPanel);
    }

    // the state of each board whose alarm window is closed, from the board's own alarm table
    public void processAlarms() {
        for (int i = 0; i < boards.size(); i++)
            if (((AnyBoard) boards.get(i)).alarmFrame == null)
                model.setValueAt(state((AnyBoard) boards.get(i)), i, 2);
    }

    /**
     * Gives the board a new alarm table and lets it fill that table, then reduces it to one word.
     * Either mismatch flag wins first. Otherwise the first cell ending in '!' returns Alarm! at
     * once, and any cell ending in '?' gives Warning?. With no such cell the result is ok. For
     * cells "Low?" then "Loss!", st becomes Warning? and then Alarm! is returned.
     */
    static String state(AnyBoard board) {
        board.alarmTable = new JTable();
        board.alarmNorthButtonPane = new JPanel(new BorderLayout());
        board.alarmInit();
        board.processAlarms();
        if (board.mismatchedBoard.isVisible())
            return "Board Mismatched!";
        if (board.mismatchedVersion.isVisible())
            return "Version Mismatched!";
        String st = "ok";
        for (int r = 0; r < board.alarmTable.getRowCount(); r++) {
            for (int c = 0; c < board.alarmTable.getColumnCount(); c++) {
                String v = board.alarmTable.getValueAt(r, c).toString();
                if (v.endsWith("!"))
                    return "Alarm!";
                if (v.endsWith("?"))
                    st = "Warning?";
            }
        }
        return st;
    }

    class CommonAlarms_boardButton_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int row = table.getSelectedRow();
            // If no row is selected, polling simply keeps running.
            if (row < 0)
                return;
            // Polling stops before the board's window opens, and the sa listener starts it again.
            task.stop(null);
            ((AnyBoard) boards.get(row)).alarmButton_actionAdapter.actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "common"));
        }
    }

    class CommonAlarms_closeButton_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            task.stop(null);
            alarmFrame.dispose();
            // Clearing the static lets createAndShowGUI, ClearCfg and sa see that the overview is
            // closed.
            alarmFrame = null;
        }
    }

    class CommonAlarms_sa_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (alarmFrame != null) {
                // The shared message area is put back into this pane, because a Swing component
                // can sit in only one container at a time.
                messagePane.setViewportView(ExceptionMessage.taskOutput);
                task.stop(null);
                task = new AlarmTask(CommonAlarms.this);
            }
        }
    }
}
