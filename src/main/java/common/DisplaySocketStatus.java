/*
 * Lets a component show a text status for the socket connection.
 */
package common;

public interface DisplaySocketStatus {
    void setSocStatus(String stat);
}
