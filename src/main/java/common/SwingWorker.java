package common;

import javax.swing.SwingUtilities;

// The classic worker: construct() runs on a new thread, finished() afterwards on the event thread.
public abstract class SwingWorker {
    Object value;

    public abstract Object construct();

    public void finished() {
    }

    public void start() {
        new Thread(new Runnable() {
            public void run() {
                value = construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }).start();
    }
}
