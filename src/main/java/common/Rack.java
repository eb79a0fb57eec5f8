/*
 * Builds the rack view of a multiplexer's card slots from the shared config memory and tracks
 * which board class is plugged into each slot. The constructor reads each slot's 128-byte block
 * starting at 2048 and picks a matching BoardChoice. setBoard then creates the interface panel by
 * reflection and hosts it in a hidden internal frame on Mux.desktopPane. The static slotId is the
 * slot every setBoard call acts on, so it must be set first, either by the constructor loop or by
 * the New-button adapter before its popup menu fires BrdAction. applyFunction later writes each
 * board's settings and a CAS bit mask back into Mux.cfgMem.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public
class Rack extends JPanel
{
/**
 * Per-slot widgets; the arrays are sized for 15 slots, and only indexes below totalSlots are
 * filled by the constructor.
 */
JPanel[] rSlot = new JPanel[15];
JLabel[] sLabel= new JLabel[15];
JButton[] newButton = new JButton[15];
/**
 * Static so the static helpers and the listener classes can reach the slot buttons; each
 * SlotButton carries its board instance and that board's frame.
 */
public static SlotButton[] sButton = new SlotButton[15];
public static int visibleSlot = 0; // index + 1 of interface opened
public static int slotWhereMadeSelection = 0;
public static JScrollPane boardView;
public static boolean makeNewDevice = true;
static Color idleCol;
JPopupMenu popupBrd;
JPopupMenu popupCtrl;
/**
 * Slot that the next setBoard call targets; it is set before the call by the constructor loop or
 * by the New-button adapter.
 */
static int slotId;
/**
 * False while the constructor loads boards from config; once true, every board change in setBoard
 * restarts Mux.synchronization.
 */
boolean ConfigureDone;

public static int totalSlots = 0;
/**
 * Chooses between two layouts: the common one, where the last slot is the control board, New
 * buttons are shown and a split pane is used, and the other one, where all slots share one scroll
 * view and take their labels from config.
 */
public static boolean commonBoard = true;
/**
 * Lowest and highest slot index below 14 that holds a board after loading, used to pick the first
 * scroll position; starting at 255 and 0 lets the first occupied slot replace both.
 */
int slotMin = 255;
int slotMax = 0;

/**
 * Per-slot fixed flag from byte 4 of the slot's config block; a fixed slot has its New button
 * disabled, and applyFunction writes the flag back.
 */
boolean[] fixedBoards=new boolean[15];
/**
 * Board id read from byte 0 of each slot's config block and matched against BoardChoice.boardId.
 */
int[] boardsInSlots = new int[15];

SlotButton slotButton;

final static String[] userBoards =
	{
null,"FXO","FXS","EM","E1x2","IsdnNT","IsdnLT","Lan","V35_4M","HDSL"
	};
final static String[] crossBoards =
	{"El4xe1"};
final static String[] ctrlBoards =
	{"Com4xE1","Com4xE1oLAN",
    "Com4xE1oOpt", "Com8xE1oOpt",
                                 "Com8xE1oOptx2"};

/**
 * Line-board choices for the popup, taken from Mux.boardChoiceM or Mux.boardChoiceC depending on
 * commonBoard.
 */
BoardChoice[] boardChoice;

//-----------------------------------------------------------------------------
public void createBrdPopupMenu ()
{
    popupBrd = new JPopupMenu ();
    for (int i = 0; i < boardChoice.length; i++)
    {
        // Each action stores its BoardChoice under a key equal to its own name, so actionPerformed
        // can recover the choice from the clicked item's text.
        Action action = new BrdAction (this, boardChoice[i].toString ());
        action.putValue (boardChoice[i].toString (), boardChoice[i]);
        JMenuItem menuItem = new JMenuItem (action);
        popupBrd.add (menuItem);
    }
    popupBrd.addSeparator ();
    popupBrd.addSeparator ();
    // Cancel has no action attached, so choosing it closes the menu and leaves the slot unchanged.
    JMenuItem menuItem = new JMenuItem ("Cancel");
    popupBrd.add (menuItem);
}
public void createCtrlPopupMenu ()
{
    popupCtrl = new JPopupMenu ();
    // Built the same way as createBrdPopupMenu, but from the control-board list.
    for (int i = 0; i < Mux.boardChoiceCtrl.length; i++)
    {
        Action action = new BrdAction (this, Mux.boardChoiceCtrl[i].toString ());
        action.putValue (Mux.boardChoiceCtrl[i].toString (),
                         Mux.boardChoiceCtrl[i]);
        JMenuItem menuItem = new JMenuItem (action);
        popupCtrl.add (menuItem);
    }
    popupCtrl.addSeparator ();
    popupCtrl.addSeparator ();
    JMenuItem menuItem = new JMenuItem ("Cancel");
    popupCtrl.add (menuItem);
    makeNewDevice = false;
}

//---------------------------------------------------------------------
// menu action
static
class BrdAction extends AbstractAction
{
    private final Rack rack;

    BrdAction (Rack rack, String st)
    {
        super (st);
        this.rack = rack;
    }

    //-----------------------------
    public void actionPerformed (ActionEvent e)
    {
        // The menu item text equals the action name, which is the key the BoardChoice was stored
        // under when the popup menu was built.
        String st = ((JMenuItem) e.getSource ()).getText ();
        BoardChoice boardChoice = (BoardChoice) getValue (st);
        // setBoard acts on the static slotId, which the New-button adapter set before showing this
        // menu.
        rack.setBoard (boardChoice);
        AnyBoard.needCheck = false;
        rack.changeSendButtonsColor (Color.GREEN);

    }

    //-----------------------------
}

//---------------------------------------------------------------------
public void setBoard (BoardChoice boardChoice)
{
    // The slot button is relabelled for the chosen board before any old board is removed; the icon
    // is cleared here and set again only if the new board supplies one.
    sButton[slotId].setClassName (boardChoice.getClassName ());
    sButton[slotId].setBorder (BorderFactory.createTitledBorder (null,
        boardChoice.toString (), TitledBorder.CENTER, TitledBorder.BELOW_TOP, new Font (
        null, Font.PLAIN, Mux.fontHeight)));

    sButton[slotId].setBoardName (boardChoice.toString ());
    sButton[slotId].setText (boardChoice.toString ());
    sButton[slotId].setIcon (null);
    sButton[slotId].setBackground (idleCol);

    // An existing board is torn down first: its connections are cleared and its frame is disposed,
    // so the desktop no longer holds it.
    if (sButton[slotId].anyBoard != null)
    {
        sButton[slotId].anyBoard.clearConnections ();
        sButton[slotId].boardFrame.dispose (); // erase it from desktopPane
        sButton[slotId].boardFrame = null;
        sButton[slotId].anyBoard = null;

        // Skipped during the constructor, where ConfigureDone is still false.
        if (ConfigureDone)
        {
            Mux.synchronization.start ();
        }
    }

    if (sButton[slotId].getBoardName () != "Empty")
    {
        String className = sButton[slotId].getClassName ();
        if (className != null)
        {
            try
            {
                // The board class is loaded by name from the interfaces package (a class name X
                // gives interfaces.X) and needs a public no-argument constructor.
                sButton[slotId].anyBoard = (AnyBoard) Class.forName ("interfaces." +
                    className).newInstance ();

                ImageIcon imageIcon = null;
                if (sButton[slotId].anyBoard != null)
                {
                    imageIcon = sButton[slotId].anyBoard.getIcon ();
                }
                // When there is an icon, the text is removed and the margins shrink to 1 px so the
                // image fills the button.
                if (imageIcon != null)
                {
                    sButton[slotId].setText (null);
                    sButton[slotId].setMargin (new Insets (1, 1, 1, 1));
                    sButton[slotId].setIcon (imageIcon);
                }
                // Each board lives in its own internal frame, which hides rather than disposes on
                // close, so reopening the slot reuses the same frame and its state.
                sButton[slotId].boardFrame = new JInternalFrame ();
                sButton[slotId].boardFrame.setTitle (sButton[slotId].anyBoard.
                    getFrameName () + " Slot " + (slotId + 1));
                sButton[slotId].boardFrame.addInternalFrameListener (new
                    HideInterface (sButton[slotId].anyBoard));
                sButton[slotId].boardFrame.setFrameIcon (null);
                sButton[slotId].boardFrame.getContentPane ().add (sButton[slotId].
                    anyBoard);
                sButton[slotId].boardFrame.setClosable (true);
                sButton[slotId].boardFrame.setDefaultCloseOperation (
                    JInternalFrame.HIDE_ON_CLOSE);
                sButton[slotId].boardFrame.pack ();
                // Places the frame at the bottom-left of the desktop: y is the desktop height
                // minus the packed frame height, e.g. 600 - 250 = 350.
                sButton[slotId].boardFrame.setLocation (1,
                    Mux.desktopFrameSize.height -
                    sButton[slotId].boardFrame.getSize ().height);
                Mux.desktopPane.add (sButton[slotId].boardFrame);
                // Frames start hidden; Rack_sButton_actionAdapter shows one when its slot button
                // is clicked.
                sButton[slotId].boardFrame.setVisible (false);
                if (ConfigureDone)
                {
                    Mux.synchronization.start ();
                }
            }
            catch (ClassNotFoundException ex)
            {
                // If loading fails, the slot keeps its new label but has no frame, so loops that
                // test boardFrame skip it.
                System.out.println (ex);
            }
            catch (IllegalAccessException ex)
            {
                System.out.println (ex);
            }
            catch (InstantiationException ex)
            {
                System.out.println (ex);
            }
        }
    }
}

public void changeSendButtonsColor(Color color)
{
	// Only slots with a board instance have a send button to recolor.
	for (int i = 0; i < totalSlots; i++)
	{
		if (sButton[i].anyBoard != null)
		{
			sButton[i].anyBoard.sendButton.setBackground(color);
		}
	}
}

//---------------------------------------------------------------------
// Fill panel for 15 slots

public Rack()
{
	// Copies the whole 4096-byte config memory into AnyBoard.checkMem before any board loads; it
	// is kept together with the needCheck flag.
	for (int i=0; i<4096; i++)
	{
		AnyBoard.checkMem[i] = Mux.cfgMem[i];
	}
	AnyBoard.needCheck=true;
	if (commonBoard) // if common board
		boardChoice = Mux.boardChoiceM;
	else
		boardChoice = Mux.boardChoiceC;

	// The alarm button is usable only when there is at least one slot.
	if (totalSlots > 0)
	{
		ReceiveAlarms.jButton1.setEnabled (true);
	}
	else
	{
		ReceiveAlarms.jButton1.setEnabled (false);
	}

	JPanel boardPanel = new JPanel();
	boardPanel.setLayout(new GridLayout(1, 0));

	for (int i = 0; i < totalSlots; i++)
	{
		// setBoard reads slotId, so it must point at this slot before the detection below calls
		// it.
		slotId = i;
		// reading board type from config
		int base = 2048+128*i;
		// Slot i owns 128 bytes starting at 2048 + 128*i, e.g. slot index 2 starts at 2304; byte 0
		// is the board id and byte 4 is the fixed flag.
		boardsInSlots[i] = Mux.B2I(Mux.cfgMem[base]);
		fixedBoards[i] = Mux.cfgMem[base+4]!=0;

		rSlot[i] = new JPanel();
		sLabel[i] = new JLabel();
		sButton[i] = new SlotButton (i);
		newButton[i] = new JButton ("      New      ");
		newButton[i].addActionListener(new Rack_newButton_actionAdapter());
		newButton[i].setBorder(BorderFactory.createBevelBorder(BevelBorder.
			RAISED));

		sLabel[i].setFont(new Font(null, Font.PLAIN, Mux.fontHeight));
		sButton[i].setFont(new Font(null, Font.PLAIN, Mux.fontHeight));
		newButton[i].setFont(new Font(null, Font.PLAIN, Mux.fontHeight));
		rSlot[i].setLayout(new BorderLayout());
		rSlot[i].add(sLabel[i], BorderLayout.NORTH);
		if (commonBoard)
			rSlot[i].add(newButton[i], BorderLayout.SOUTH);
		rSlot[i].add(sButton[i], BorderLayout.CENTER);

		sLabel[i].setHorizontalAlignment(SwingConstants.CENTER);
		sButton[i].setText("Empty");

		// In the common layout the last slot is the control board: it gets the control popup and
		// is not added to the scrolling board panel, but is shown on the right of the split pane
		// instead.
		if ((i >= (totalSlots - 1)) && commonBoard)
		{ // control board
			createCtrlPopupMenu();
			sLabel[i].setText("Slot 15");
			// detecting board from config
			for (int j=0; j<Mux.boardChoiceCtrl.length; j++)
				if (Mux.boardChoiceCtrl[j].boardId==boardsInSlots[i])
				{ // found
					// The first matching id wins; with no match the slot stays Empty.
					setBoard(Mux.boardChoiceCtrl[j]);
					break;
				}
		}
		else
		{ // line board
			createBrdPopupMenu ();
			if (!commonBoard)
			{
				// Without a common board, the slot label is a string stored at offset 19 of the
				// slot's block.
				String st = Mux.getStringFromCfg(base + 19);
				sLabel[i].setText(st);
			}
			else
			{
				sLabel[i].setText("Slot " + String.valueOf(i + 1));
			}
			boardPanel.add(rSlot[i]);
			// detecting board from config
			for (int j=0; j<boardChoice.length; j++)
				if (boardChoice[j].boardId==boardsInSlots[i])
				{ // found
					setBoard(boardChoice[j]);
					break;
				}

		}

		// A fixed slot's board can't be replaced from its New button.
		if (fixedBoards[i]) newButton [i].setEnabled(false);
		sButton[i].addActionListener(new Rack_sButton_actionAdapter());
	}

	boardView = new JScrollPane(boardPanel);
	boardView.setLayout( new RackScrollPaneLayout());

	Dimension minimumSize = new Dimension(400, 50);
	boardView.setMinimumSize(minimumSize);

	if (commonBoard)
	{
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(boardView);
		// The control slot's panel sits beside the scrolling line boards.
		splitPane.setRightComponent(rSlot[totalSlots - 1]);
		splitPane.setDividerLocation(400);
		splitPane.setPreferredSize(new Dimension(480, 335));
		add(splitPane);
	}
	else
	{
        if (commonBoard)
        {
            boardView. setPreferredSize(new Dimension(525, 335));
        }
        else
        {
            boardView. setPreferredSize(new Dimension(560, 100));
        }
		add(boardView);
	}

	// loading configuration to interfaces
	for (int i = 0; i < totalSlots; i++)
	{
		// Boards restore their settings from cfgMem only after every slot has been created.
		if (sButton[i].anyBoard != null)
		{
			// Index 14 is left out of the range that sets the first scroll position.
			if (i < 14)
			{
				if (i < slotMin) slotMin = i;
				if (i > slotMax) slotMax = i;
			}
			sButton[i].anyBoard.reloadFunction();
		}
	}
	// The idle color is taken from the first slot button's default background and is used whenever
	// a slot is deselected.
	idleCol = sButton[0].getBackground();
	Mux.crossTable.updateIFDescriptions(); // for interfaces that are coded in configuration
	Mux.crossTable.jComboBox[0].setSelectedIndex(0);
	Mux.crossTable.jComboBox[1].setSelectedIndex(1);

	// CAS flags are rebuilt now that every board has loaded its configuration.
	setCasInCross();

	for (int i = 0; i < totalSlots; i++) {
		if (sButton[i].boardFrame != null &&
			( (sButton[i].anyBoard != null)))
		{
			sButton[i].anyBoard.trackDescriptions();
		}
	}
	// From here on, setBoard restarts synchronization after every board change.
	ConfigureDone = true;

	Mux.recCfg.setNFASstreams ();
	JViewport jvp = boardView.getViewport();
	Point p = jvp.getViewPosition();
	int slot;
	// When every occupied slot is below index 6 the view stays at the left edge; otherwise it
	// scrolls 64 px per slot to the first occupied one, e.g. slotMin 3 and slotMax 8 give x = 192.
	if (slotMax < 6)
		slot = 0;
	else
		slot = slotMin;
	p.move(64 * slot, 0);
	jvp.setViewPosition(p);

	boardView.setViewport(jvp);

}

//---------------------------------------------------------------------
public static void setBoardsPos (int slot)
{
    // Slots below 7 show the left edge; other slots move the view to x = 37 * slot, e.g. slot 10
    // gives 370; slot 15 and above leave the view unchanged.
    JViewport jvp = boardView.getViewport ();
    Point p = jvp.getViewPosition();
    if (slot < 15)
    {
        if (slot < 7)
        {
            slot = 0;
        }

			p.move(37 * slot, 0);

        jvp.setViewPosition(p);
        boardView.setViewport(jvp);
    }
}

//---------------------------------------------------------------------

public static void setCasInCross()
{
    // All CAS flags are cleared first, so each board only has to set the streams it uses.
    for (int i = 0; i < Mux.maxStreams; i++)
    {
        Mux.crossTable.cas[i] = false;
    }

    for (int i = 0; i < totalSlots; i++)
    {
        if (sButton[i].boardFrame != null && sButton[i].anyBoard != null)
        {
            sButton[i].anyBoard.setCasInCross ();
        }
    }
}
//---------------------------------------------------------------------

// changing in memory and sending basic configuration parameters
// for whole system to MUX (stage 1)


public void applyFunction (int fromSlot)
{
	// A slot with a board writes its own settings and an empty slot has its 128-byte block zeroed;
	// the fixed flag at byte 4 is then written over either result.
	for (int i = 0; i < totalSlots; i++)
	{
		int base = 2048+128*i;
		if (sButton[i].anyBoard != null)
		{
			sButton[i].anyBoard.applyFunction(fromSlot);
		}
		else
		{
			for (int j = 0; j < 128; j++)
			{
				Mux.cfgMem[base+j] = 0;
			}
		}
    // filling "fixed" type byte
		Mux.cfgMem[base+4] = (byte)(fixedBoards[i]?1:0);
		Mux.allowSendingBrdVar[i] = true;
	}
	// CAS flags are rebuilt from the boards' new settings before the mask is packed.
	setCasInCross ();
	int casBits = 0;
	// Packs the first 16 CAS flags into a 16-bit mask: each step shifts right and then sets bit
	// 15, so after 16 steps flag j sits at bit j; e.g. only cas[0] set gives 0x0001, and only
	// cas[15] set gives 0x8000.
	for (int j = 0; j < 16; j++)
	{
	    casBits >>= 1;
	    casBits |= (Mux.crossTable.cas [j]) ? 32768 : 0;
	}
	// The mask is stored little-endian: low byte at 3950, high byte at 3951.
	Mux.cfgMem[3950] = (byte) casBits;
	Mux.cfgMem[3950+1] = (byte) (casBits >> 8);
}

//---------------------------------------------------------------------
public void MakeBoardChoice (BoardBox brdChoice)
{
	// Fills the given box with the same line-board choices used by the popup menu.
	for (int i = 0; i < boardChoice.length; i++)
		brdChoice.addItem(boardChoice[i]);


}

//*************************************************************************
public
void fillDesctiptions()
{
	// Descriptions are rebuilt from scratch, with each board adding its own.
	Mux.descriptions.clearAll();
	for (int i = 0; i < totalSlots; i++)
	{
		if (sButton[i].anyBoard != null)
		{
			sButton[i].anyBoard.addDescriptions ();
		}
	}
}

public void sButton_actionPerformed (ActionEvent e)
{
}

//*************************************************************************
public
	void choice_itemStateChanged (ItemEvent e)
{
}

//*************************************************************************
// catching direct clicking on board (showing device interface)

class Rack_sButton_actionAdapter
	implements ActionListener
{

	// ***********************************************************************
	public
	void actionPerformed(ActionEvent e)
	{
		// Reset here, so a click on a slot without a board leaves visibleSlot at 0.
		visibleSlot = 0;
		// Kept in a field so the deferred Runnable can compare each slot button against it.
		slotButton = (SlotButton) e.getSource();

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Mux.hideIF = false;
				for (int i = 0; i < sButton.length; i++)
				{
					if (sButton[i] != null)
					{
						if (sButton[i].anyBoard != null)
						{
							// Only the clicked slot's frame is shown and its button turned cyan;
							// every other board frame is hidden, so at most one interface is
							// visible at a time.
							if (sButton[i] == slotButton)
							{ // clicked slot has active interface
								sButton[i].setBackground(Color.CYAN);
								sButton[i].boardFrame.setVisible(true);
								// visibleSlot is one-based, and 0 means no interface is open.
								visibleSlot = i + 1;
							}
							else
							{
								sButton[i].setBackground(idleCol);
								sButton[i].boardFrame.setVisible(false);
							}
						}
						else
						{ // slot has no active interface
							sButton[i].setBackground(idleCol);
						}

						//creating list of channels with CAS
						setCasInCross();
						// CAS flags and cross-table descriptions are refreshed once for each
						// non-null slot button.
						Mux.crossTable.updateIFDescriptions();
					}
				}
			}
		});

	} // end method
} // end class

//*************************************************************************
// adapter for "new" buttons
class Rack_newButton_actionAdapter
	implements ActionListener
{
	// ***********************************************************************

	public
	void actionPerformed(ActionEvent e)
	{
		// The slot is found by comparing button identity; if nothing matches, slotId keeps its
		// previous value.
		JButton nb = (JButton) e.getSource();
		// find slot for newButton
		for (int i = 0; i < sButton.length; i++)
		{
			if (newButton[i] == nb)
			{
				slotId = i;
				break;
			}
		}

		// show popup menu
		if (slotId == sButton.length - 1) // if the last slot - control
		{
			// The popup is shown 335 px above the button's position, the same height as the rack
			// view's preferred size.
			popupCtrl.show(nb, nb.getX(), nb.getY() - 335);
		}
		else
		{
			popupBrd.show(nb, nb.getX(), nb.getY() - 335);
		}
	}
}

//*************************************************************************
// adapter for activation/deactivation interface
class HideInterface
	implements InternalFrameListener
{
	/**
	 * Board whose frame this listener watches.
	 */
	AnyBoard anyBoard;
	
	// ************************************************************************
	
	public
	HideInterface (AnyBoard anyBoard)
	{
		this. anyBoard = anyBoard;
	}
	
	// ************************************************************************
	
	public
	void internalFrameOpened(InternalFrameEvent e)
	{
	}
	
	// ************************************************************************
	
	public
	void internalFrameClosing(InternalFrameEvent e)
	{
		// Closing, like a finished close, sets Mux.hideIF; a slot click resets it to false.
		Mux.hideIF = true;
	}
	
	// ************************************************************************
	
	public
	void internalFrameClosed(InternalFrameEvent e)
	{
		Mux.hideIF = true;
	}
	
	// ************************************************************************
	
	public
	void internalFrameIconified(InternalFrameEvent e)
	{
	}
	
	// ************************************************************************
	
	public
	void internalFrameDeiconified(InternalFrameEvent e)
	{
	}
	
	// ************************************************************************
	
	public
	void internalFrameActivated(InternalFrameEvent e)
	{
	}
	
	// ************************************************************************
	
	public
	void internalFrameDeactivated(InternalFrameEvent e)
	{
		// When tracking was requested, only this frame's board is rescanned, and the flag is
		// cleared so the scan runs once.
		if (AnyBoard.needTrack)
		{
			anyBoard.trackDescriptions(); // scans current board only!
			AnyBoard.needTrack=false;
		}
		// Cross-table descriptions are refreshed on every deactivation.
		Mux.crossTable.updateIFDescriptions();
	}
}
}
