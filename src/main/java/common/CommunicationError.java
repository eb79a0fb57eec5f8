package common;

// A missing or malformed answer from the multiplexer.
public class CommunicationError extends Exception {
    public CommunicationError(String message) {
        super(message);
    }

    public String toString() {
        return getMessage();
    }
}
