/*
 * Polls one board's alarms, or every slot's, about once a second on a SwingWorker thread that the
 * constructor starts. Each pass builds a GetAlarms, which reads the alarm memory and lets the
 * target show it. stop sets the shared ExceptionMessage flags and the stopped field; the loop ends
 * after its current sleep and then calls the post action.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Polls the alarms of a board (or of all slots) every second until stopped (the twin of ModemTask).
public class AlarmTask {
        AlarmInterface target;
        GetAlarms ga;
        ActionListener postAction = null;
        /**
         * Volatile because stop writes it on another thread than the one running the polling loop.
         */
        volatile boolean stopped = false;

        public AlarmTask(AlarmInterface _target) {
                target = _target;
                new SwingWorker() {
                        public Object construct() {
                                ExceptionMessage.endlessDone = false;
                                ExceptionMessage.canceled = false;
                                while (!stopped) {
                                        if (!ExceptionMessage.endlessDone) // a kept message stops the polling
                                                ga = new GetAlarms(target);
                                        try {
                                                Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                        }
                                }
                                if (postAction != null)
                                        postAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "alarms"));
                                return null;
                        }
                }.start();
        }

        public void stop(ActionListener _postAction) {
                // Written before the volatile stopped, so the loop sees this listener, since it
                // reads postAction only after it sees stopped true.
                postAction = _postAction;
                ExceptionMessage.endlessDone = false;
                ExceptionMessage.canceled = true;
                stopped = true;
        }
}
