/*
 * Runs the alarm windows against a live device after receiving a configuration, adding a 2xE1 in
 * slot 2 and sending it. The tests run in name order because each relies on the windows, pollers
 * and device left by the one before. Together they follow one board's alarm window and its reset,
 * the overview of all slots with its hand-off to a board window, what polling reports once the
 * device has changed, and when a poller is stopped.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The alarms of one board and of all slots, polled from the device.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlarmsTest {
    /**
     * The board in slot 15, index 14, whose alarm window most tests open.
     */
    static AnyBoard ctrl;

    @BeforeClass
    public static void start() throws Exception {
        Program.startReceived();
        Program.putBoard(2, "2xE1");
        // Sends the configuration so the device holds the added 2xE1 before any alarms are polled.
        Program.task(() -> SendCfg.jButton1.doClick());
        ctrl = Rack.sButton[14].anyBoard;
    }

    /**
     * Reads, on the event thread, the counter in row 10 of the control board's alarm table; it
     * rises while polling runs and falls after Reset.
     */
    static int localSes() {
        return Program.get(() -> (Integer) ctrl.alarmTable.getValueAt(10, 0));
    }

    @Test
    public void a_aBoardsAlarmWindowShowsItsAlarmsWhileTheProgramWaits() throws Exception {
        Program.onEdt(() -> ctrl.alarmButton.doClick());
        Program.waitFor(() -> Program.get(() -> ctrl.alarmNorthButtonPane.isVisible()));
        assertEquals("!", ctrl.alarmTable.getValueAt(0, 0)); // port 1 is on: no signal
        assertEquals("Off", ctrl.alarmTable.getValueAt(0, 1));
        // While a board's alarm window is polling, the New and Send buttons stay disabled.
        assertFalse(Mux.rack.newButton[0].isEnabled());
        assertFalse(SendCfg.jButton1.isEnabled());

        // Reset clears the counters
        Program.waitFor(() -> localSes() >= 3);
        // Waits until the counter reaches at least 3 so that a drop after Reset can be seen.
        int before = localSes();
        Program.onEdt(() -> ctrl.resetAlarmButton.doClick());
        Program.waitFor(() -> localSes() < before);
        assertTrue(localSes() < before);

        Program.onEdt(() -> ctrl.closeAlarmButton.doClick());
        // An empty event-thread task lets the window's closing steps finish before the buttons are
        // checked.
        Program.onEdt(() -> {}); // the program is enabled again after the window is gone
        assertNull(ctrl.alarmFrame);
        assertTrue(Mux.rack.newButton[0].isEnabled());
        assertTrue(SendCfg.jButton1.isEnabled());
    }

    @Test
    public void b_theOverviewShowsEverySlotAndOpensABoardsWindow() throws Exception {
        assertTrue(ReceiveAlarms.jButton1.isEnabled());
        Program.onEdt(() -> ReceiveAlarms.jButton1.doClick());
        CommonAlarms common = CommonAlarms.mainPanel;
        Program.waitFor(() -> Program.get(() -> !"".equals(common.model.getValueAt(1, 2))));
        // Row 0 holds slot 2 with the 2xE1 added in setup, and row 1 holds the 4xE1; the wait
        // above makes sure the poller has already filled row 1's state.
        assertEquals(2, common.model.getValueAt(0, 0));
        assertEquals("2xE1", common.model.getValueAt(0, 1));
        assertEquals("Board Mismatched!", common.model.getValueAt(0, 2));
        assertEquals("4xE1", common.model.getValueAt(1, 1));
        assertEquals("Alarm!", common.model.getValueAt(1, 2));

        // The 2xE1 of slot 2; the Board button opens its window from the selected overview row.
        AnyBoard e1 = Rack.sButton[1].anyBoard;
        Program.onEdt(() -> {
            common.table.setRowSelectionInterval(0, 0);
            common.boardButton.doClick();
        });
        Program.waitFor(() -> Program.get(() -> e1.mismatchedBoard.isVisible()));
        assertNotNull(e1.alarmFrame);
        assertTrue(e1.mismatchedBoard.isVisible());
        // While the board window is open, the overview's poll is held. Closing the window sets a
        // new task in its place, and that task is not stopped.
        AlarmTask paused = common.task;
        Program.onEdt(() -> e1.closeAlarmButton.doClick());
        Program.waitFor(() -> common.task != paused);
        assertFalse(common.task.stopped); // the overview polls again
        Program.onEdt(() -> common.closeButton.doClick());
        assertNull(CommonAlarms.alarmFrame);
    }

    @Test
    public void c_pollingADeviceThatChangedSinceTheReceiveStops() throws Exception {
        // Switches to a freshly started device whose configuration differs from the one received,
        // so the poll ends with a message instead of alarms.
        Program.connectLan(Program.startDevice("2"));
        Program.onEdt(() -> ctrl.alarmButton.doClick());
        Program.waitFor(() -> ExceptionMessage.endlessDone);
        assertEquals("Receive configuration at first!", Program.get(() -> ExceptionMessage.taskOutput.getText()));
        Program.onEdt(() -> ctrl.closeAlarmButton.doClick());
    }

    @Test
    public void d_theOverviewsPollerStopsWhenItIsOpenedAgainOrANewConfigurationComes() throws Exception {
        Program.onEdt(() -> ReceiveAlarms.jButton1.doClick());
        // Opening the overview a second time stops the first window's poller, and a new receive
        // stops the current one.
        AlarmTask first = CommonAlarms.mainPanel.task;
        Program.onEdt(() -> ReceiveAlarms.jButton1.doClick());
        assertTrue(first.stopped);
        AlarmTask second = CommonAlarms.mainPanel.task;
        Program.receive();
        assertTrue(second.stopped);
    }

    @Test
    public void e_eachIsdnPortShowsItsOwnDChannel() throws Exception {
        Program.putBoard(3, "ISDN-NT");
        Program.putBoard(4, "ISDN-LT");
        for (int slot = 3; slot <= 4; slot++) {
            AnyBoard isdn = Rack.sButton[slot - 1].anyBoard;
            // A slot's alarm block starts at (slot-1)*64, the same offset El4xe1.processAlarms
            // reads; for slot 3 this byte is 128+16+4 = 148.
            Mux.alarmMem[(slot - 1) * 64 + 16 + 4] = 8; // port 2's D channel is up
            Program.onEdt(() -> CommonAlarms.state(isdn));
            // Both the NT and the LT board must show the same three cells for port 2.
            assertEquals("", isdn.alarmTable.getValueAt(1, 0));
            assertEquals("ok", isdn.alarmTable.getValueAt(1, 1));
            assertEquals("", isdn.alarmTable.getValueAt(1, 2));
        }
    }
}
