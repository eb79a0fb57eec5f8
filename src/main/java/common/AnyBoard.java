/*
 * Shared base for slot board panels. Subclasses supply board-specific behaviour through the
 * abstract methods, while this class builds the interface table, the send and alarm buttons, the
 * fill popup and the alarm window. Each board owns a 128-byte block of Mux.cfgMem derived from its
 * slot number. Selection and focus listeners call check4Send, which applies the user configuration
 * and compares cfgMem with the static checkMem snapshot; the first difference turns the rack send
 * buttons green. The alarm window disables the rest of the interface and hands the board to an
 * AlarmTask, and closing it stops the task and re-enables everything.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AnyBoard extends JPanel implements AlarmInterface {

	public abstract String getFrameName(); //Board name displayed in the title of the slot board window.
	public abstract String getBoardName(); //Board name.  
	public abstract String getIFDescription(int ifId); //Return a description name of either Digital interface or Analog interface.
	public abstract void changeSelection(int row); //Use "selectedMinRow" and "selectedMaxRow" to display properly connection to particular digital interface.
	public abstract void clearConnections(); //Clear the stored connections.
	public abstract int getIfBoardChannel(int ifId); //Return a channel number of either Digital or Analog interface.
	public abstract void displayStrmsInCrossTable(); //Called when the board table gains focus.
	public abstract void showConnection(); //Display connection to all selected streams.
	public abstract void applyFunction(int slot); //Copy a user configuration into cfgMem.
	public abstract void reloadFunction(); //Copy the cfgMem into the user configuration.
	public abstract void alarmInit(); //Prepare the display of the alarms in a new window.
	public abstract void addDescriptions();
	public abstract void maybeShowPopup(MouseEvent e); //Called on mouse press and release in the board table.
	public abstract void setCasInCross(); //Show the CAS signaling of the selected stream in the cross table.
	public abstract void changeDescription(int ifId, String dis); //This call means that user change a description of a digital interface.
	public abstract void trackDescriptions(); //Save all digital interfaces if any change of their description occures.
	public abstract String[] getIFParams(int ifId); //Return a table of string describing the parameters(but not description name) of either digital interface or analog interface.
	public abstract void fillSelected(); 
	public abstract int getBoardId();
	public abstract IntStringClass[] getSync();
	public abstract IntStringClass[] getAlarmTypes();
	
	public abstract ImageIcon getIcon();
	public abstract void connectIF(int ifId);
	
	/**
	 * Set to this in startDisplayAlarms and passed to the new AlarmTask.
	 */
	AnyBoard anyBoard;
	
	public InterfaceJTable table = new InterfaceJTable();
	public  JButton sendButton = new JButton();
	public JButton alarmButton = new JButton();
	public  JButton resetAlarmButton, closeAlarmButton;
	public JPanel southButtonPane, northButtonPane;
	public JPanel tableContainer = new JPanel();
	
	public JPanel alarmPanel, alarmNorthButtonPane, alarmSouthButtonPane;
	public JScrollPane alarmCenterButtonPane;
	public JInternalFrame alarmFrame;
	public JTable alarmTable;
	
	AlarmTask task;

	public int selectedStrm = 0;
	public int colChan = 0, colDescription=1, colStrm=2, colTS=3, colTxLev=4, colRxLev=5, colLoop=6;
	public int minDoubleStream = 2;
	public int maxDoubleStream = 7;
	/**
	 * Set from Rack.slotId + 1 in the constructor, so it is one-based, and Rack.slotId must
	 * already point at this board's slot when the board is built.
	 */
	public int slotNum = 0;
	
	Color selColorInFocus;	
	public int cfgBase;
	/**
	 * Static, so all boards share it. When false, the next focus gain on any board table skips the
	 * refresh and sets it back to true; while it is false, check4Send does nothing.
	 */
	static boolean dsplStrms = true;
	
	public JPopupMenu popupConnect, popupFill;
	public boolean validSel = false;
	/**
	 * Updated by the listeners in setSelection: the rows hold the single selected interval, and
	 * the column holds its lowest selected index.
	 */
	public int selectedMinRow, selectedMaxRow, selectedCol;
	
	public JTextField mismatchedBoard, mismatchedVersion;
	public String boardName = "Empty";
	public int boardId = 0;
	/**
	 * Static and shared by all boards. It is written here only when Mux.defaultSize is set;
	 * otherwise the stored values are reused.
	 */
	static int alarmFrameX = 0, alarmFrameY = 0;
	/**
	 * Snapshot of the 4096-byte configuration that check4Send compares with Mux.cfgMem; nothing in
	 * this class writes to it.
	 */
	public static byte[] checkMem = new byte[4096];
	/**
	 * needCheck gates check4Send and is cleared on the first difference found. needTrack is raised
	 * by AnyBoardTableModelListener on cell updates. getNames makes the constructor skip all
	 * setup.
	 */
	public static boolean needCheck = true, needTrack = true, getNames = true;

	ActionListener alarmButton_actionAdapter;
	/**
	 * Handed to task.stop when the alarm window closes; the alarm button handler sets it.
	 */
	ActionListener back = null;
	
	public AnyBoard() {
		
		// While getNames is set, the instance keeps only its field initialisers: it gets no
		// listeners or panes, and cfgBase stays 0.
		if(getNames) return; 
		
		slotNum = Rack.slotId + 1;
		createFillPopupMenu();		
		
		sendButton.addActionListener(new AnyBoard_sendButton_actionAdapter());
		alarmButton_actionAdapter = new AnyBoard_alarmButton_actionAdapter(); 
		alarmButton.addActionListener(alarmButton_actionAdapter);
		selColorInFocus = table.getSelectionBackground();
		table.getTableHeader().setReorderingAllowed(false);
		// Only the focus listener is added here; the selection and mouse listeners come from
		// setSelection and setMouseListener.
		displayCorrectStrmsInCrossTableWhenFocusBoard();

		sendButton.setText("Send");
		alarmButton.setText("Alarms");
				
		tableContainer.setLayout(new BorderLayout());
	
		
		mismatchedBoard = new JTextField("Board Mismatched");
		mismatchedBoard.setEditable(false);
		mismatchedBoard.setBackground(Color.RED);
		mismatchedBoard.setVisible(false);
		
		mismatchedVersion = new JTextField("Version Mismatched");
		mismatchedVersion.setEditable(false);
		mismatchedVersion.setBackground(Color.RED);
		mismatchedVersion.setVisible(false);
		
		southButtonPane = new JPanel();
		southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.LINE_AXIS));
		southButtonPane.add(sendButton);
		southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(alarmButton);
		southButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		northButtonPane = new JPanel();
		northButtonPane.setLayout(new BoxLayout(northButtonPane, BoxLayout.LINE_AXIS));
		northButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		setBaseInCfgFile();
	}
	
	public void hideAlarms() {
		alarmNorthButtonPane.setVisible(false);
	}
	
	public void clearSelection() {
		table.clearSelection();
	}
	
	/**
	 * Slot 1 gives 2048, slot 3 gives 2304 and slot 15 gives 3840. This must run after slotNum is
	 * set, which is why the constructor calls it last.
	 */
	public void setBaseInCfgFile() {
		// each slot owns a 128-byte block starting at 2048
		cfgBase = 2048 + (slotNum-1) * 128;
	}
	
	public void displayCorrectStrmsInCrossTableWhenFocusBoard() {
		table.addFocusListener(
				new java.awt.event.FocusListener() {
					public void focusGained(FocusEvent e) {
						// A false flag swallows exactly one focus gain and resets itself, so the
						// cross table is not refreshed for that focus change.
						if (dsplStrms){
							displayStrmsInCrossTable();
							table.setSelectionBackground(selColorInFocus);
							showConnection();
						} else dsplStrms = true;
					}
					public void focusLost(FocusEvent e) {
						// Grey selection shows that the table has lost focus; focusGained restores
						// the colour saved in the constructor.
						table.setSelectionBackground(Color.GRAY);
					}
				}
		);	
	}
	
	public void setSelection() {
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		ListSelectionModel rowSM = table.getSelectionModel();
		ListSelectionModel colSM = table.getColumnModel().getSelectionModel();
		
		rowSM.addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Adjusting events during a drag and empty selections are ignored, so
						// clearing the selection keeps the last stored row range.
						if (e.getValueIsAdjusting())
							return;

						ListSelectionModel lsm = (ListSelectionModel) e.getSource();
						if (!lsm.isSelectionEmpty()) {
							// Runs while selectedMinRow and selectedMaxRow still hold the previous
							// range, before the new range is stored and shown.
							check4Send();

							selectedMinRow = lsm.getMinSelectionIndex();
							selectedMaxRow = lsm.getMaxSelectionIndex();

							showConnection();
							validSel = false;
							Mux.crossTable.streamChanged = false;
						}
					}
				}
		);
		
		table.setCellSelectionEnabled(true);
		table.setColumnSelectionAllowed(true);
		
		colSM.addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (e.getValueIsAdjusting())
							return;

						ListSelectionModel lsm = (ListSelectionModel) e.getSource();
						if (!lsm.isSelectionEmpty()) {
							check4Send();

							selectedCol = lsm.getMinSelectionIndex();
							showConnection();
							validSel = false;
							Mux.crossTable.streamChanged = false;
						}
					}
				}
		);
	}

	public void createFillPopupMenu() {
		popupFill = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Fill selected", KeyEvent.VK_1);

		menuItem.addActionListener(new FillItemListener());
		popupFill.add(menuItem);

		popupFill.addSeparator();
		popupFill.addSeparator();

		menuItem = new JMenuItem("Cancel", KeyEvent.VK_2);
		popupFill.add(menuItem);
	}
	
	class FillItemListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The two menu items are told apart by mnemonic. Cancel has no listener, so choosing
			// it only closes the popup.
			int mn = ((JMenuItem) e.getSource()).getMnemonic();
			if(mn == KeyEvent.VK_1)
				fillSelected();
		}
	}
	
	public void setMouseListener() {
		
		table.addMouseListener(new MouseListener() {
																		
			public void mouseClicked(MouseEvent e) {}
			
			public void mouseEntered(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {}
				
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}
													
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
		});
		
	}
	
	void check4Send()	{
		
		// Both static flags must be set. Nothing in this method sets needCheck back to true, so
		// once a difference has been found, later calls return at once.
		if (needCheck & dsplStrms){ 
			applyFunction(slotNum);
			// Offsets 5 to 9 of the board block are left out of the comparison: for slot 3, bytes
			// 2309 to 2313 may differ without turning the buttons green.
			int res = cfgBase + 5;
			int loopHigh = cfgBase + 9;
			// The common range runs from 0xF58 up to but not including 0xF72, which is 26 bytes.
			for (int i = 0xF58; i < 0xF72; i++) { 	//check common
				if(checkMem[i] != Mux.cfgMem[i]) {
					needCheck = false;
					Mux.rack.changeSendButtonsColor(Color.GREEN);
					return;
				}
			}
			int e = 128;
			// The block at 3840 (slot 15) is compared over only 124 bytes, ending at 3963.
			if (cfgBase == 3840) e = 124;
			for (int i = cfgBase; i < cfgBase + e; i++) { //check board, skipping bytes res..loopHigh
				if((checkMem[i] != Mux.cfgMem[i]) & ((i < res)|(i >loopHigh))) {
					needCheck = false;
					Mux.rack.changeSendButtonsColor(Color.GREEN);
					return;
				}
			}
		}
	}
	
	public void setComponentsListener(Component[] comp) {
		int y = comp.length;
		
		for(int x = 0; x < y; x++) {
			// Recurses depth-first, so every nested component also gets the listener. Each call
			// adds new listeners, so running it twice on the same tree calls check4Send twice per
			// focus loss.
			if(comp[x] instanceof Container) setComponentsListener(((Container)comp[x]).getComponents());
			comp[x].addFocusListener (new java.awt.event.FocusListener() {
				public void focusGained(FocusEvent e) {}
				public void focusLost(FocusEvent e) {
					check4Send();
				}
			});
		}
	}	
			
	public void startDisplayAlarms() {
		
		// invokeLater queues the disabling on the event thread. When this method is called from an
		// event handler, as the alarm button does, the disabling happens after the alarm window
		// has been built.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { 
				Mux.setDisabledAll(Mux.crossTable.getComponents()); 
				Mux.setDisabledAll(Mux.rack.getComponents());
				Mux.setDisabledAll(Mux.splitPane.getComponents());
				if (CommonAlarms.alarmFrame != null) Mux.setDisabledAll(CommonAlarms.alarmFrame.getComponents());
				// Board components are disabled only when a slot is visible and its board frame
				// exists; the board is found at Rack.sButton index visibleSlot - 1.
				if(Rack.visibleSlot != 0) 
					if(Rack.sButton[Rack.visibleSlot-1].boardFrame != null) Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
			}
		});
		
		anyBoard = this;
		alarmPanel = new JPanel();
		
		resetAlarmButton = new JButton("Reset");
		closeAlarmButton = new JButton("Close");
		alarmSouthButtonPane = new JPanel();
		alarmNorthButtonPane = new JPanel();
		alarmTable = new JTable();
		
		alarmTable.getTableHeader().setReorderingAllowed(false);
		alarmNorthButtonPane.setLayout(new BorderLayout());
		alarmSouthButtonPane.setLayout(new BoxLayout(alarmSouthButtonPane, BoxLayout.LINE_AXIS));
		alarmSouthButtonPane.add(resetAlarmButton);
		alarmSouthButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		alarmSouthButtonPane.add(closeAlarmButton);
		alarmSouthButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		closeAlarmButton.addActionListener(new AnyBoard_closeAlarmButton_actionAdapter());
		resetAlarmButton.addActionListener(new AnyBoard_resetAlarmButton_actionAdapter());
		
		alarmCenterButtonPane = new JScrollPane(ExceptionMessage.taskOutput);
		// ExceptionMessage.taskOutput is shared: it is emptied here and placed in this window's
		// centre pane.
		ExceptionMessage.taskOutput.replaceRange("", 0, ExceptionMessage.taskOutput.getDocument().getLength());
    	
		alarmFrame = new JInternalFrame();
		alarmFrame.setTitle("Alarms from " + getFrameName() + " Slot " + slotNum );
		alarmFrame.setFrameIcon(null);
		
		// Called once the buttons, panes and alarmTable exist but before the panel is assembled,
		// so the subclass can fill alarmNorthButtonPane and alarmTable first.
		alarmInit();

		alarmPanel.setLayout(new BorderLayout());
		alarmPanel.add(alarmNorthButtonPane, BorderLayout.NORTH);
		alarmPanel.add(alarmCenterButtonPane, BorderLayout.CENTER);
		alarmPanel.add(alarmSouthButtonPane, BorderLayout.SOUTH);
		
		alarmFrame.getContentPane().add(alarmPanel);
		alarmFrame.pack();
		if (Mux.defaultSize) {
			// Centres the packed frame: on a 1000 by 700 desktop, a 400 by 300 frame is placed at
			// 300, 200.
			alarmFrameX = (Mux.desktopFrameSize.width  - alarmFrame.getSize().width) / 2;
			alarmFrameY = (Mux.desktopFrameSize.height - alarmFrame.getSize().height) / 2;
		}
		
		alarmFrame.setLocation(alarmFrameX,alarmFrameY);
		Mux.desktopPane.add(alarmFrame);
		alarmFrame.setVisible(true);
		// The north pane is hidden only after pack, so its size still counts in the frame size and
		// in the centring above.
		alarmNorthButtonPane.setVisible(false);
		
		task = new AlarmTask(anyBoard);				       		
	}

	class AnyBoard_sendButton_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			Mux.rack.applyFunction(slotNum);
			ProgressBar.go(new Download(2048, 15, 128), new PostSendBoard_Adapter());
		}
	}

	class AnyBoard_alarmButton_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			// With the command "common", back is set to CommonAlarms.mainPanel.sa for task.stop on
			// close; any other command clears Mux.components and leaves back null.
			if(e.getActionCommand() == "common") {
				back = CommonAlarms.mainPanel.sa;
			} else {
				Mux.components.clear();
				back = null;
			}
			startDisplayAlarms();
		}
	}

	class AnyBoard_closeAlarmButton_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Stops the task first, then re-enables the interface on the event thread and
			// dismantles the window. alarmPanel and alarmFrame stay null until startDisplayAlarms
			// runs again.
			task.stop(back);
 			SwingUtilities.invokeLater(new Runnable() {
 				public void run() { Mux.setEnabledAll(); }
 			});
			ClearCfg.removeComp(alarmPanel.getComponents());
			alarmPanel.removeAll();
			alarmPanel = null;
			ClearCfg.removeComp(alarmFrame.getComponents());
			alarmFrame.removeAll();
			alarmFrame.dispose();
			alarmFrame = null;
	    	alarmFrame = null;
	    	System.gc();
		}
	}
	
	class AnyBoard_resetAlarmButton_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Only raises the static GetAlarms.resetAlarm flag; this handler sends nothing itself.
			GetAlarms.resetAlarm = true;
		}
	}

}
