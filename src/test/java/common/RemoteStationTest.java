/*
 * Works with a device that holds stations 1 and 7. The tests find station 7 as the opposite
 * station, receive from it and send to it, list the archived stations and run a route file. Tests
 * run in name order and build on each other: b_ leaves 7.mcf in the archive that c_ lists.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A remote station behind the local one: found, received, sent to, listed and routed to.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteStationTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.startReceived("1", "7"); // the local station's boards offer the NFAS streams
    }

    /**
     * Sets the station number field on the event thread, as typing into it would.
     */
    static void station(int number) throws Exception {
        Program.onEdt(() -> Mux.recCfg.fStationNum.setValue(number));
    }

    @Test
    public void a_theOppositeStationOfTheChosenStreamGoesIntoTheStationField() throws Exception {
        // Index 0 of the stream list sets txrxHDLC to 1.
        Program.onEdt(() -> Mux.recCfg.ftxrxHDLC.setSelectedIndex(0));
        assertEquals(1, Mux.txrxHDLC);
        Program.task(() -> Mux.recCfg.opposite.doClick());
        // The field is filled only after the kept message is closed.
        assertEquals(0, ((Number) Mux.recCfg.fStationNum.getValue()).intValue());
        Program.closeKept();
        assertEquals(7, ((Number) Mux.recCfg.fStationNum.getValue()).intValue());
        assertEquals(7, Mux.calledStationNum);
    }

    @Test
    public void b_receiveAndSendReachTheCalledStationOnly() throws Exception {
        station(7);
        assertEquals("", Program.receive());
        assertEquals(7, Upload.selfStationNumber);
        assertEquals("Station 7", InitRack.sationName);
        assertEquals(1, Mux.stationData[4]); // the local station
        assertTrue(new File(Mux.dirForCfgFiles, "7.mcf").exists());
        Program.putBoard(1, "2xE1");
        assertEquals("", Program.task(() -> SendCfg.jButton1.doClick()));
        // deviceStore reads through the called station, 7 here; with calledStationNum 0 it reads
        // the local station, where the same byte is still 0, so the send reached station 7 only.
        assertEquals((byte) 0x92, Program.deviceStore(0)[2048]);
        Mux.calledStationNum = 0;
        assertEquals(0, Program.deviceStore(0)[2048]);

        station(9);
        // Nothing answers for 9, so the receive ends in a kept message.
        assertEquals("Station 9 does not answer", Program.receive());
        Program.closeKept();
    }

    @Test
    public void c_theListOffersTheArchivedStations() throws Exception {
        station(0);
        Program.onEdt(() -> Mux.recCfg.getFromListButton.doClick());
        Program.waitFor(() -> StationList.frame != null);
        StationList list = (StationList) StationList.frame.getContentPane();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.list.getModel().getSize(); i++)
            items.add(list.list.getModel().getElementAt(i).toString());
        // Each entry is the number and name of an archived station: 1 from the start and 7 from
        // b_.
        assertEquals(List.of("1  Station 1", "7  Station 7"), items);
        Program.onEdt(() -> {
            list.list.setSelectedIndex(1);
            Program.button(list, "Select").doClick();
        });
        assertEquals(7, ((Number) Mux.recCfg.fStationNum.getValue()).intValue());
    }

    @Test
    public void d_aRouteFileEnablesSetUpRouteWhichSendsItsCommands() throws Exception {
        // Passing through 0 makes the later 7 a real change, because setValue fires no change for
        // an equal value, so the state of the Set up route button is worked out again.
        station(0);
        station(7);
        assertFalse(Mux.recCfg.fConnect.isEnabled());
        // Each line is one route command; the progress value of 2 checked below matches the two
        // lines.
        java.nio.file.Files.writeString(new File(Mux.dirForRouFiles, "7.rou").toPath(),
                "59017405060109000000\n59017405060109000000\n");
        station(0);
        station(7);
        assertTrue(Mux.recCfg.fConnect.isEnabled());
        assertEquals("Command executed", Program.task(() -> Mux.recCfg.fConnect.doClick()));
        assertEquals(2, ProgressBar.progress.getValue());
        Program.closeKept();
    }
}
