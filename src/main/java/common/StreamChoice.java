package common;

// A stream (1-based) with the label shown for it in the NFAS/HDLC combo box.
public class StreamChoice extends IntStringClass {

    public StreamChoice(int stream, String label) {
        super(stream, label);
    }
}
