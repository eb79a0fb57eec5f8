package common;

// A value with the label shown for it in a combo box.
public class IntStringClass {
    int data;
    String label;

    public IntStringClass(int data, String label) {
        this.data = data;
        this.label = label;
    }

    public int getData() {
        return data;
    }

    public String toString() {
        return label;
    }
}
