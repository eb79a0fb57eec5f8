package common;

// A stream (1-based) with the label shown for it in the NFAS/HDLC combo box.
public class StreamChoice {
    int stream;
    String label;

    public StreamChoice(int stream, String label) {
        this.stream = stream;
        this.label = label;
    }

    public int getData() {
        return stream;
    }

    public String toString() {
        return label;
    }
}
