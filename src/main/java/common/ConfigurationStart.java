package common;

// A panel of the main window that refreshes itself when it is shown.
public interface ConfigurationStart {
    void start();
}
