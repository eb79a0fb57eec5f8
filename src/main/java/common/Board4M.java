/*
 * Abstract MuxBoard subclass that adds a stream selector, a connect popup menu, and alarm display
 * driven by Mux.alarmMem. Subclasses supply setFromCross, getSelectedRange and clearSelected. The
 * popup's "Clear selected" item calls clearSelected, and "Get selected" calls getSelected, which
 * here only sets validSel. processAlarms reads a status byte for the board's slot to choose
 * between a board-mismatch message, a version message and the alarm table.
 */
package common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

  public abstract class Board4M extends MuxBoard {
  public JComboBox selectStreams;
  
  public abstract void setFromCross
      (int ch, int stm, int ts);
  public abstract int getSelectedRange();
  public abstract void clearSelected();
  
  public Board4M() {
    // When getNames is set, the constructor returns early, leaving selectStreams and the popup
    // menu unset.
    if (getNames) return;
    selectStreams=new JComboBox();
    createConnectPopupMenu();
  }
  
  
  
  // ----------------------------------------------------------------------------
  public void finalSettings(){
  }

  
  
//---------------------------------------------------------------------------------
  public void displayStrmsInCrossTable() {
    // Selected stream s maps to cross-table streams 2s+4 and 2s+5; for example, s = 1 displays
    // streams 6 and 7.
    Mux.crossTable.displayStream(0, selectedStrm * 2 + 4);
    Mux.crossTable.displayStream(1, selectedStrm * 2 + 5);
  }

  // ---------------------------------------------------------------------------------
  public int getRequiredVersion() {
    // Any stream selection beyond index 0 requires board version 3.
    if ((byte) selectStreams.getSelectedIndex() > 0)
      return 3;
    else
      return 0;
  }

  // ---------------------------------------------------------------------------------
  public void processAlarms() {
    if (!alarmNorthButtonPane.isVisible())
      alarmNorthButtonPane.setVisible(true);
    // Each slot has a 64-byte block in alarmMem, and slots are numbered from 1; for example, slot
    // 3 reads index 189. A status of 1 means board mismatch, 2 means the version is too low, and
    // anything else shows the alarm table.
    if (Mux.B2I(Mux.alarmMem[(slotNum - 1) * 64 + 61]) == 1) {
      mismatchedBoard.setVisible(true);
      mismatchedVersion.setVisible(false);
      alarmTable.setVisible(false);
      return;
    }
    if (Mux.B2I(Mux.alarmMem[(slotNum - 1) * 64 + 61]) == 2) {
      mismatchedVersion.setText("Board version must be ver."
          + Integer.toString(getRequiredVersion()) + " or greater");
      mismatchedVersion.setVisible(true);
      mismatchedBoard.setVisible(false);
      alarmTable.setVisible(false);
      return;
    }
    mismatchedBoard.setVisible(false);
    mismatchedVersion.setVisible(false);
    alarmTable.setVisible(true);
  }
  
  public void alarmInit(){
    alarmNorthButtonPane.add(alarmTable.getTableHeader(), java.awt.BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(mismatchedBoard, java.awt.BorderLayout.WEST);
    alarmNorthButtonPane.add(mismatchedVersion, java.awt.BorderLayout.EAST);
    alarmNorthButtonPane.add(alarmTable, java.awt.BorderLayout.CENTER);
  }
  
  public void getSelected() {
    validSel = true;
    
  }
  
  public ImageIcon getIcon(){
    return null;
  }

  /**
   * The listener tells the items apart by their mnemonic, VK_1 or VK_2. Cancel has no listener, so
   * choosing it only closes the menu.
   */
  public void createConnectPopupMenu() {
    popupConnect = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("Get selected", KeyEvent.VK_1);
    menuItem.addActionListener(new ConnectItemListener());
    popupConnect.add(menuItem);
    menuItem = new JMenuItem("Clear selected", KeyEvent.VK_2);
    menuItem.addActionListener(new ConnectItemListener());
    popupConnect.add(menuItem);
    popupConnect.addSeparator();
    popupConnect.addSeparator();
    menuItem = new JMenuItem("Cancel", KeyEvent.VK_3);
    popupConnect.add(menuItem);
  }

  class ConnectItemListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      int mn = ((JMenuItem) e.getSource()).getMnemonic();
      if (mn == KeyEvent.VK_1)
        getSelected();
      if (mn == KeyEvent.VK_2) {
        // Turns checking off and colors the rack send buttons green before the subclass clears its
        // selection.
        AnyBoard.needCheck = false;
        Mux.rack.changeSendButtonsColor(Color.GREEN);
        clearSelected();
      }
    }
  }
}
