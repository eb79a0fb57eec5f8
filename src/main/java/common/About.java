/*
 * Builds a vertical panel of centred labels and three buttons, spaced by fixed struts. The web and
 * mail buttons are enabled once, in the constructor, and only when Mux.desktop exists and supports
 * the matching action. The Device Info button is enabled or disabled again on every start() call,
 * depending on Upload.muxId. Its handler reads identity fields straight from Mux.cfgMem and shows
 * them in a message dialog.
 */
package common;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class About extends JPanel implements ConfigurationStart
{
	/**
	 * These buttons are kept as fields, unlike the labels, because their enabled state changes
	 * after construction.
	 */
	JButton lb4, lb5, lb6;

	public About() {
		setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
	
		// In a Y-axis BoxLayout each strut adds a fixed vertical gap, and CENTER_ALIGNMENT centres
		// each child horizontally.
		add(Box.createVerticalStrut(3));
		JLabel lb1 = new JLabel("Vendor Ltd.", Mux.loadResources("resources/res2.r"), SwingConstants.CENTER);
		lb1.setFont(new Font(null, Font.BOLD, 18));
		lb1.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(lb1);
		
		add(Box.createVerticalStrut(20));
		JLabel lb2 = new JLabel("EcoMux ver. " + Mux.versionToString(Mux.version), Mux.loadResources("resources/res1.r"),SwingConstants.CENTER);
		lb2.setFont(new Font(null, Font.PLAIN, 14));
		lb2.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(lb2);

		add(Box.createVerticalStrut(3));
		JLabel lb3 = new JLabel("2006-2008");
		lb3.setFont(new Font(null, Font.PLAIN, 12));
		lb3.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(Box.createVerticalStrut(3));
		add(lb3);
		
		lb4 = new JButton("www.vendor.example");
		lb4.addActionListener(new About_URL_actionAdapter());
		lb4.setMargin(new Insets(1,1,1,1));
		lb4.setFont(new Font(null, Font.PLAIN, 12));
		lb4.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(Box.createVerticalStrut(10));
		// The button starts disabled and is enabled at the end of the constructor only if browsing
		// is supported. A disabled JButton fires no action events, so the handler never runs while
		// Mux.desktop is null.
		lb4.setEnabled(false);
		add(lb4);
		
		lb5 = new JButton("support@vendor.example");
		lb5.addActionListener(new About_Mail_actionAdapter());
		lb5.setMargin(new Insets(1,1,1,1));
		lb5.setFont(new Font(null, Font.PLAIN, 12));
		lb5.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(Box.createVerticalStrut(5));
		lb5.setEnabled(false);
		add(lb5);
		
		lb6 = new JButton("Device Info");
		lb6.addActionListener( new About_Device_actionAdapter() );
		lb6.setMargin(new Insets(1,1,1,1));
		lb6.setFont(new Font(null, Font.PLAIN, 12));
		lb6.setAlignmentX(Component.CENTER_ALIGNMENT);
		add( Box.createVerticalStrut(5) );
		add(lb6);
		
		if (Mux.desktop != null) {
			if (Mux.desktop.isSupported(Desktop.Action.BROWSE))
				lb4.setEnabled(true);
			if (Mux.desktop.isSupported(Desktop.Action.MAIL))
				lb5.setEnabled(true);
		}	
	}

	public void start() {
		// Device Info stays disabled while Upload.muxId is 0, and this is checked again every time
		// start() runs.
		if (Upload.muxId == 0)
			lb6.setEnabled(false);
		else
			lb6.setEnabled(true);
	}

	
	class About_URL_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			URI uri = null;

			try {
				uri = new URI("http://www.vendor.example");
				Mux.desktop.browse(uri);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (URISyntaxException use) {
				use.printStackTrace();
			}
		}
	}
	
	class About_Mail_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			String mailTo = "support@vendor.example";
			URI uriMailTo = null;
			
			try {
				if (mailTo.length() > 0) {
					// The three-argument URI constructor takes the scheme, the scheme-specific
					// part and the fragment, and quotes any illegal characters, giving a mailto
					// URI for the constant address.
					uriMailTo = new URI("mailto", mailTo, null);
					Mux.desktop.mail(uriMailTo);
				}else
					Mux.desktop.mail();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (URISyntaxException use) {
				use.printStackTrace();
			}
		}	
	}
	
	class About_Device_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			// This array is indexed directly by the byte at 0xF42 of the configuration memory;
			// entries 0 and 8 to 11 read Unknown.
			String type[] = {"Unknown","ECoDXX-32E1","FMXM-16","FMXM-16/L",
					"FMXM-16/OB","FMXM-16/O","FMXM-16/2xO","FMXM-16/H","Unknown","Unknown","Unknown","Unknown",};
			String st = "";
			String tmp;
			
			// unit ID is stored in reverse byte order
			for (int i = 0; i < 6; i++) {
				// Each byte becomes two hex digits: a value of 10 gives "a", which is padded to
				// "0a" and shown as "0A" after upper-casing. Six bytes give twelve digits.
				tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[0xFAC-i]));
				if (tmp.length() == 1) tmp = "0" + tmp;
				st += tmp;
			}
			// Lines are joined with CRLF. Type ID prints the bytes at 0xF42 and 0xF43 as signed
			// numbers with a dot between them. The SW version is the byte at 0xF44 plus 256 times
			// the byte at 0xF45, so B2I results 5 and 1 give 261.
			JOptionPane.showMessageDialog(new JFrame(),
					"Device type: " + type[Mux.cfgMem[0xF42]]+"\r\n" +
					"Type ID: " + Integer.toString(Mux.cfgMem[0xF42]) + "." + Integer.toString(Mux.cfgMem[0xF43]) +"\r\n" +
					"Unit ID: " + st.toUpperCase()+ "\r\n" +
					"Firmware date: " + Mux.getStringFromCfg(0xFBC) + "\r\n" +
					"Number of streams: " + Integer.toString(Mux.cfgMem[0xF48]) + "\r\n" +
					"Configuration created with SW ver. " + Mux.versionToString(Mux.B2I(Mux.cfgMem[0xF44]) + (Mux.B2I(Mux.cfgMem[0xF45])*256)));
		}
	}

}
