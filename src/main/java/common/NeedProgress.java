package common;

// A task run by ProgressBar on a worker thread.
public interface NeedProgress {
    int progressLenght();
    String titleName();
    void start();
}
