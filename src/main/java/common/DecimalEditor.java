/*
 * Edits a dB level. stopCellEditing parses the text, rejects a value out of range and keeps it
 * rounded to 0.1, which getCellEditorValue returns.
 */
package common;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

// Editor of a level in dB: accepts only a number in [min, max], kept in 0.1 steps.
public class DecimalEditor extends DefaultCellEditor {
    float min, max;
    Double value;

    public DecimalEditor(float min, float max) {
        super(new JTextField());
        this.min = min;
        this.max = max;
        ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
    }

    public boolean stopCellEditing() {
        try {
            double v = Double.parseDouble(((JTextField) getComponent()).getText().trim().replace(',', '.'));
            // Returning false keeps the editor open with the rejected text.
            if ((float) v < min || (float) v > max)
                return false;
            // "-3,47" becomes -3.47, then Math.round(-34.7) gives -35, and the stored value is
            // -3.5.
            value = new Double(Math.round(v * 10) / 10.0);
        }
        catch (NumberFormatException ex) {
            return false;
        }
        return super.stopCellEditing();
    }

    public Object getCellEditorValue() {
        return value;
    }
}
