/*
 * Panel with two stacked buttons: one loads a saved configuration file into Mux.cfgMem along with
 * its companion description file, and the other opens a chosen CSV file in the system's default
 * application. Both use one JFileChooser, created on first use and started at
 * Mux.lastAbsolutePath. An accepted load marks the configuration as not uploaded and flags every
 * board and the cross table for sending.
 */
package common;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReadCfg extends JPanel
{
JButton jButton1 = new JButton();
JButton jButton2 = new JButton();
private JPanel buttonPane = new JPanel();
/**
 * Created on first use and then reused, so its filters are reset on each use.
 */
JFileChooser fc;


public
ReadCfg()
{
	try
	{
		jbInit();
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
}

private
void jbInit() throws Exception
{
	this.setLayout(new FlowLayout(FlowLayout.CENTER, 10,10));

	buttonPane.setLayout( new BoxLayout(buttonPane,BoxLayout.Y_AXIS));

	jButton1.setText("Read Configuration");
	jButton1.addActionListener(new ReadCfg_jButton1_actionAdapter(this));
    jButton2.setText(" Read & view Connections ");
    jButton2.addActionListener(new ReadCfg_jButton2_actionAdapter(this));
	// The view button is enabled only when the platform Desktop supports opening files.
	jButton2. setEnabled (false);
	if (Mux. desktop != null && Mux. desktop.isSupported(Desktop.Action.OPEN))
	{
		jButton2.setEnabled (true);
	}

	   buttonPane.add( jButton1);
	   buttonPane.add(Box.createVerticalStrut(30));
	   buttonPane.add( jButton2);

	   add(buttonPane);
}

//******************************************************************************

public
void jButton1_actionPerformed(ActionEvent e)
{
	if (fc == null)
	{
		fc = new JFileChooser ();
	}
	File lastFile = new File (Mux.lastAbsolutePath);
	fc.setCurrentDirectory(lastFile);

	fc.getCurrentDirectory();
	fc.resetChoosableFileFilters();
	fc.addChoosableFileFilter(new MuxFilter());
	fc.setAcceptAllFileFilterUsed(false);

	fc.setSelectedFile(lastFile);
	int returnVal = fc.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION)
	{
		lastFile = fc.getSelectedFile();
		Mux. lastAbsolutePath = lastFile.getAbsolutePath ();

		// The description file shares the config file's path with its extension replaced by .dsc,
		// e.g. /data/site.cfg gives /data/site.dsc; a path without a dot gives error.dsc.
		String filePathDescr = "error";
		int dot = Mux. lastAbsolutePath. lastIndexOf (".");
		if (dot != -1)
		{
			filePathDescr = Mux. lastAbsolutePath. substring (0, dot);
		}
		filePathDescr = filePathDescr.concat (".dsc");
		try (FileInputStream file = new FileInputStream(lastFile))
		{
			DataInputStream input;
			input = new DataInputStream(file);
			// At most 4096 bytes are kept: the rest of a longer file is read and dropped, and a
			// shorter file leaves the tail zero.
			int count = 0; // counter of bytes read from config file
			byte[] bytes = new byte[4096];
			while (input.available() != 0)
			{
				byte b = input.readByte();
				if (count < 4096)
				{
					bytes[count++] = b;
				}
			}
			input.close();
			// The checksum is checked before ClearCfg runs, so a rejected file leaves the current
			// configuration untouched.
			if (!Mux. compareChecksum (bytes, 3964, bytes))
			{
				JOptionPane.showMessageDialog ( new JFrame (), "Invalid format");
				return;
			}
			ClearCfg.run();
			// Without ignorePass, the last 128 bytes (3968 to 4095) keep whatever ClearCfg left
			// instead of the file's contents.
			if (Mux.ignorePass)
			{
				// copy config from file to cfgMem
				for (int i = 0; i < 4096; i++)
				{
					Mux.cfgMem[i] = bytes[i];
				}
			}
			else
			{
				// copy config from file to cfgMem except last 128 bytes
				for (int i = 0; i < 3968; i++)
				{
					Mux.cfgMem[i] = bytes[i];
				}
			}
			// The loaded data is marked as not yet uploaded, and every board and the cross table
			// are flagged for sending.
			Mux.uploaded = false;
			for (int i = 0; i < Mux. allowSendingBrdVar. length; i++)
			{
				Mux. allowSendingBrdVar [i] = true;
			}
			Mux. allowSendingCross (true);
		}
		catch (IOException IOE)
		{
			JOptionPane.showMessageDialog (this, IOE.getMessage ());
			return;
		}
		// Reached only when the file was read and accepted, since both failure paths return first.
		Mux.descriptions.readFromFile (filePathDescr);
		fc.setSelectedFile (null);
	}
}

//******************************************************************************

public
void jButton2_actionPerformed(ActionEvent e)
{
	if (fc == null)
	{
		fc = new JFileChooser ();
	}
	File lastFile = new File (Mux.lastAbsolutePath);
	fc.setCurrentDirectory(lastFile);

	fc.getCurrentDirectory();
	fc.resetChoosableFileFilters();
	fc.addChoosableFileFilter(new CsvFilter());
	fc.setAcceptAllFileFilterUsed(false);

	fc.setSelectedFile(lastFile);
	int returnVal = fc.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION)
	{
		lastFile = fc.getSelectedFile();

		try
		{
			// Hands the file to the platform's default application for its type.
			Mux. desktop. open (lastFile);
		}
		catch (IOException IOE)
		{
			JOptionPane.showMessageDialog (this, IOE.getMessage ());
		}
	}
}

}
