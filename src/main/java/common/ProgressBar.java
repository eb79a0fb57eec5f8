/*
 * Shows a progress window on the desktop's modal layer and runs the task's start on a SwingWorker
 * thread. The task advances the bar with incCurrent and reports through the shared
 * ExceptionMessage flags and text area. When start returns, finished reads those flags to decide
 * whether to close the window and call the post action, or to wait for Close.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// Runs a task on a worker thread in a progress window. When the task ends the post action
// gets "OK"; after Cancel it gets "Cancel"; a task that ends with a kept message
// (ExceptionMessage.endlessDone) leaves the window open until Close, then "Close".
public class ProgressBar {
    static ActionListener postAction;
    static JInternalFrame frame;
    static JProgressBar progress;
    static JButton button;

    public static void go(final NeedProgress task, ActionListener _postAction) {
        postAction = _postAction;
        // Reset before the task starts, so flags left by an earlier task do not decide how this
        // one ends.
        ExceptionMessage.canceled = false;
        ExceptionMessage.endlessDone = false;
        ExceptionMessage.taskOutput.setText("");

        // progressLenght is the maximum, so a task that calls incCurrent(1) that many times fills
        // the bar.
        progress = new JProgressBar(0, task.progressLenght());
        progress.setStringPainted(true);
        button = new JButton("Cancel");
        button.addActionListener(new ProgressBar_button_actionAdapter());
        JPanel buttonPane = new JPanel();
        buttonPane.add(button);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(progress, BorderLayout.NORTH);
        panel.add(new JScrollPane(ExceptionMessage.taskOutput), BorderLayout.CENTER);
        panel.add(buttonPane, BorderLayout.SOUTH);

        frame = new JInternalFrame(task.titleName());
        frame.setFrameIcon(null);
        frame.setContentPane(panel);
        frame.pack();
        // Centred using the desktop size last recorded in desktopFrameSize.
        frame.setLocation((Mux.desktopFrameSize.width - frame.getWidth()) / 2,
                (Mux.desktopFrameSize.height - frame.getHeight()) / 2);
        Mux.desktopPane.add(frame, JLayeredPane.MODAL_LAYER);
        frame.setVisible(true);

        new SwingWorker() {
            public Object construct() {
                task.start();
                return null;
            }

            public void finished() {
                // A task that set endlessDone and was not canceled keeps the window open with its
                // message and a Close button. Otherwise the window closes with "Cancel" if Cancel
                // was pressed, or with "OK".
                if (ExceptionMessage.endlessDone && !ExceptionMessage.canceled)
                    button.setText("Close");
                else
                    close(ExceptionMessage.canceled ? "Cancel" : "OK");
            }
        }.start();
    }

    static void incCurrent(final int n) {
        // Taken before posting, so the update goes to the bar that is current when incCurrent is
        // called.
        final JProgressBar bar = progress;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bar.setValue(bar.getValue() + n);
            }
        });
    }

    static void close(String command) {
        frame.dispose();
        // Removed from the desktop and repainted, so no image of the window stays behind.
        Mux.desktopPane.remove(frame);
        Mux.desktopPane.repaint();
        if (postAction != null)
            postAction.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, command));
    }

    static class ProgressBar_button_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (button.getText() == "Close")
                close("Close");
            else {
                // Cancel only sets the flag and disables the button; the window closes once the
                // task returns and finished sees canceled.
                ExceptionMessage.canceled = true;
                button.setEnabled(false);
            }
        }
    }
}
