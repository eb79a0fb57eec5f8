package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs ModemCommunication sessions through a SwingWorker until stop is called.
 */
public class ModemTask {
        final static int STAY_DONE = 10;
        int doneCount = STAY_DONE;
        ModemCommunication modemCommunication;
        ActionListener postAction = null;

        /**
        * Create and start the modem task.
        */
        public ModemTask() {
                SwingWorker worker = new ModemTaskWorker(this);
                worker.start();
        }

        /**
        * Stop the Task.
        * Always call this method on end
        * @param _postAction action to execute on stop
        */
        public void stop(ActionListener _postAction) {
                // postAction is stored before canceled is raised, and ActualMTask reads it only
                // after its loop sees canceled. The flags below end, in turn, the retry loops, the
                // character exchange and the command loop.
                postAction = _postAction;
                ExceptionMessage.endlessDone = false;
                ExceptionMessage.canceled = true;
                ModemCommunication.alldone = true;
                ModemCommunication.inModemCom = false;
        }

        /**
        * Worker thread that communicate with SwingWorker.
        */
        class ActualMTask {
                /**
                * Run the modem communication until canceled.
                */
                ActualMTask() {
                        // Nothing here changes doneCount, so each pass starts a new session once
                        // the previous constructor has returned.
                        while (!ExceptionMessage.canceled) { // done in stop method
                                try {
                                        Thread.sleep(100);
                                        if (doneCount == STAY_DONE) {
                                                modemCommunication = new ModemCommunication();
                                        }
                                } catch (InterruptedException e) {
                                        System.out.println("ActualTask interrupted");
                                }
                        }
                        if (postAction != null) {
                                postAction.actionPerformed(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED, "modem"));
                        }
                }
        }
}
