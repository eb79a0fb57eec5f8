package common;

import javax.swing.JTextField;

// IPv4 address field of the LAN link.
public class IPfield extends JTextField {

    public IPfield(String address) {
        super(address, 12);
        setMaximumSize(getPreferredSize());
    }
}
