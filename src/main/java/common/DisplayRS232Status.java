/*
 * Lets a component show a text status for the RS-232 link.
 */
package common;

public interface DisplayRS232Status {
    void setRS232Status(String stat);
}
