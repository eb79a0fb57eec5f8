/*
 * Builds the modem-control panel: a terminal-like text area, an error pane, Help and Exit buttons,
 * and a hidden help frame listing the commands. GetCommandAction collects uppercased keystrokes
 * into the static command and raises commandReceived on newline; ModemCommunication polls that
 * flag and clears it in finalAction. createAndShowGUI stores slot and port, replaces any earlier
 * frame and builds the panel, whose constructor starts a ModemTask. Exit stops that task, restores
 * the original key action and re-enables the rest of the UI.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class ModemControl extends JPanel{

    final static int textAreaRows = 20;
    /**
     * Static so ModemCommunication can write replies and the prompt into it directly.
     */
    static JTextArea textArea = new JTextArea(textAreaRows, 40);
    static ModemControl modemControl;
    JButton exitButton = new JButton();
    JButton helpButton = new JButton();
    static JInternalFrame modemControlFrame = null;
    static int modemControlFrameX;
    static int modemControlFrameY;


    public static class GetCommandAction
	extends AbstractAction {
		Action defAction;
            private final ModemControl modemControl;

            public GetCommandAction(ModemControl control, Action defaultTypedAction) {
                    super("Get Command Action");
                    modemControl = control;
                    defAction = defaultTypedAction;
            }

	    /**
	     * Each typed key is uppercased and passed on in a rebuilt event, so the text area shows
	     * uppercase. Keys are added to command only until a newline arrives, and while a command
	     * is pending they are shown but not recorded.
	     */
	    public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() != null) {
                    String commandKey = e.getActionCommand();
                    if (commandKey != null)
	   			commandKey = commandKey.toUpperCase();

		    e = new ActionEvent(e.getSource(), e.getID(), commandKey,
				e.getModifiers());

		    if (!commandReceived) {
		       	command = command + commandKey;
		    	if (commandKey.equalsIgnoreCase("\n"))
		    		commandReceived = true;
		    }
                }
		if (defAction != null)
		    defAction.actionPerformed(e);
	    }
	}

    /**
     * Read by ModemCommunication when it builds each command array.
     */
    static int slot;
    static int port;

    /**
     * Volatile because the event thread sets it while the worker thread polls it.
     */
    static volatile boolean commandReceived = false;
    static String command = "";
    ModemTask task;
    Action defAction;


    JInternalFrame frame = new JInternalFrame("Modem control commands");
    JButton closeButton = new JButton("Close");
    JTextArea helpArea = new JTextArea(10,30);
    JPanel closePanel = new JPanel();


    public ModemControl() {


        helpArea.setFont(new Font(null, Font.PLAIN, 12));
        helpArea.setMargin(new Insets(5, 5, 5, 5));
        helpArea.setEditable(false);
        helpArea.setCursor(null); //turn off text cursor
        helpArea.append(
	"<Enter>\tRemote Configuration\n"+
	"<S><Enter>\tRemote Alarm Status\n"+
	"<G><Enter>\tCurrent 15 minute Performance\n"+
	"<G><-><Enter>\tPrevious 15 minute Performance\n"+
	"<G>n<Enter>\t(n=0..95) Index to 15-minute table\n"+
	"<Z><Enter>\tClear Performance\n"+
	"<T><Enter>\tGet Time\n"+
	"<P0><Enter>\tFirst halh of Performance table\n"+
	"<P1><Enter>\tSecond halh of Performance table"
        );

        closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
				textArea.requestFocus();
			}
        });

        closePanel.add(closeButton);
        closePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel contentPane = new JPanel(new BorderLayout());

        contentPane.add(helpArea, BorderLayout.CENTER);
        contentPane.add(closePanel, BorderLayout.PAGE_END);

        contentPane.setOpaque(true);
        frame.setFrameIcon(null);
        frame.setOpaque(true); //content panes must be opaque
        frame.setContentPane(contentPane);
        frame.pack();
        frame.setLocation(0,0);
        Mux.desktopPane.add(frame);


        frame.setVisible(false);

        // Resets the handshake so a leftover line from an earlier session is not executed.
        command = "";
        commandReceived = false;

        setLayout(new BorderLayout());
        textArea.setFont(new Font(null, Font.PLAIN, 12));
        textArea.setMargin(new Insets(5, 5, 5, 5));
        textArea.setEditable(true);
        textArea.setCursor(null); //turn off text cursor

        textArea.replaceRange("",0,textArea.getDocument().getLength());
        // Same padding as finalAction: the cleared area has one line, so 19 newlines come before
        // the prompt.
        int r = ModemControl.textAreaRows;
        if (r > textArea.getLineCount()) {
               r -= textArea.getLineCount();
        }
        for (int i = 0; i < r; i++)textArea.append("\n");
        textArea.append("Command >");
        textArea.setCaretPosition(textArea.getDocument().getLength());

        // The previous default action is kept so the wrapper can still insert text and Exit can
        // restore it.
        defAction = findDefaultAction(textArea);
        textArea.getKeymap().setDefaultAction(new GetCommandAction(this, defAction));

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout());
        textPanel.add(textArea);
        textPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

	    helpButton.setText("Help");
        helpButton.addActionListener(new HelpButton_actionAdapter());
        exitButton.setText("Exit");
        exitButton.addActionListener(new ExitButton_actionAdapter());

        JPanel buttonArea = new JPanel();
        buttonArea.add(helpButton);
        buttonArea.add(exitButton);

        JScrollPane errorsPanel = new JScrollPane(ExceptionMessage.taskOutput);
        ExceptionMessage.taskOutput.replaceRange("", 0, ExceptionMessage.taskOutput.getDocument().getLength());

        this.add(textPanel, BorderLayout.NORTH);
        this.add(errorsPanel, BorderLayout.CENTER);
        this.add(buttonArea, BorderLayout.SOUTH);

        // Disables the other frames on the event thread; visibleSlot is 1-based, with 0 meaning no
        // board frame.
        Mux.components.clear();
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			if (Mux.crossFrame != null) Mux.setDisabledAll(Mux.crossTable.getComponents());
    			if (Mux.rackFrame != null) Mux.setDisabledAll(Mux.rack.getComponents());
    			Mux.setDisabledAll(Mux.splitPane.getComponents());
    			if (Rack.visibleSlot != 0) {
    				if (Rack.sButton[Rack.visibleSlot - 1].boardFrame != null) {
    					Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot - 1].anyBoard.getComponents());
    				}
    			}
    		}
    	});
        
        // Started last, once the text area and the command flags are ready for the worker thread.
        task = new ModemTask();
    }

    public static void createAndShowGUI(int _slot, int _port) {
            slot = _slot;
            port = _port;
            if (ModemControl.modemControl != null) ModemControl.modemControl.removeAll();
            if (ModemControl.modemControlFrame != null) {
                    ModemControl.modemControlFrame.removeAll();
                    ModemControl.modemControlFrame.dispose();
            }
            ModemControl.modemControl = null;
            ModemControl.modemControlFrame = null;
            // The port is shown 1-based, so port 0 appears as "Port 1".
            ModemControl.modemControlFrame = new JInternalFrame("HDSL Slot " + Integer.toString(_slot) + " Port " + Integer.toString(_port + 1));
            ModemControl.modemControl = new ModemControl();
            ModemControl.modemControlFrame.setFrameIcon(null);
            ModemControl.modemControl.setOpaque(true); //content panes must be opaque
            ModemControl.modemControlFrame.setContentPane(ModemControl.modemControl);
            ModemControl.modemControlFrame.pack();
            // With the default size the frame is centered; otherwise the last stored coordinates
            // are reused.
            if (Mux.defaultSize) {
                    modemControlFrameX = (Mux.desktopFrameSize.width - modemControlFrame.getSize().width) / 2;
                    modemControlFrameY = (Mux.desktopFrameSize.height - modemControlFrame.getSize().height) / 2;
            }
            ModemControl.modemControlFrame.setLocation(modemControlFrameX, modemControlFrameY);

            Mux.desktopPane.add(ModemControl.modemControlFrame);
            ModemControl.modemControlFrame.setVisible(true);
    }

    /**
     * Walks the keymap and its resolve parents and returns the first default action found, or
     * null.
     */
    public Action findDefaultAction(JTextComponent c) {
        Keymap kmap = c.getKeymap();

        if(kmap.getDefaultAction()!=null) return kmap.getDefaultAction();
        kmap = kmap.getResolveParent();
	    while(kmap != null) {
            if(kmap.getDefaultAction()!=null) return kmap.getDefaultAction();
            kmap = kmap.getResolveParent();
        }
        return null;
    }

  class ExitButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Sets the cancel and done flags that end the ModemCommunication loops and ActualMTask; null
      // means no action runs after stopping.
      task.stop(null);
      ModemControl.textArea.getKeymap().setDefaultAction(defAction);
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			Mux.setEnabledAll();
    		}
    	});

      if (modemControl != null){
          ClearCfg.removeComp(modemControl.getComponents());
          modemControl.removeAll();
          modemControl = null;
      }
      if (modemControlFrame != null){
          ClearCfg.removeComp(modemControlFrame.getComponents());
          modemControlFrame.removeAll();
          modemControlFrame.dispose();
          modemControlFrame = null;
      }

      frame.dispose();
      System.gc();

    }
  }

  class HelpButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      frame.setVisible(true);
    }
  }
}
