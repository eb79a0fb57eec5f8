/*
 * Runs ModemTask's work on a SwingWorker thread: construct clears the cancel flags and resets
 * doneCount, then builds ActualMTask, which loops until stop cancels it.
 */
package common;

    class ModemTaskWorker extends SwingWorker {
            private final ModemTask modemTask;

            ModemTaskWorker(ModemTask task) {
                    modemTask = task;
            }

            public Object construct() {
                    ExceptionMessage.endlessDone = false;
                    modemTask.doneCount = ModemTask.STAY_DONE;
                    ExceptionMessage.canceled = false;
                    return modemTask.new ActualMTask();
            }
    }
