/*
 * Opens the modem terminal of a 2xHDSL board put in slot 2 after a receive from a new device,
 * types commands into it and checks what it prints. It then executes a local loop and checks that
 * the loop is stored and read back. Tests run in name order on shared static state.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The HDSL board's modem terminal and loops.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HdslTest {
    static AnyBoard hdsl;

    @BeforeClass
    public static void start() throws Exception {
        Program.startReceived();
        Program.putBoard(2, "2xHDSL");
        Program.task(() -> SendCfg.jButton1.doClick());
        // The board in slot 2 sits at index 1 of sButton.
        hdsl = Rack.sButton[1].anyBoard;
    }

    // types a command line into the modem terminal and returns what it printed
    static String type(String line) throws Exception {
        // Each character, plus a closing newline, reaches the text area as a KEY_TYPED event, as
        // typing would; waitFor then polls until the terminal clears commandReceived.
        Program.onEdt(() -> {
            for (char c : (line + "\n").toCharArray())
                ModemControl.textArea.dispatchEvent(new KeyEvent(ModemControl.textArea, KeyEvent.KEY_TYPED, 0, 0,
                        KeyEvent.VK_UNDEFINED, c));
        });
        Program.waitFor(() -> !ModemControl.commandReceived);
        return Program.get(() -> ModemControl.textArea.getText());
    }

    @Test
    public void a_theModemTerminalAnswersItsCommands() throws Exception {
        Program.onEdt(() -> Program.button(hdsl, "Modem").doClick());
        assertTrue(type("Z").endsWith("Command >"));
        String g = type("G");
        assertTrue(g, g.matches("(?s)\\s*ES 0\nUAS 0\n.*Command >"));
        assertTrue(type("G-").contains("UAS "));
        assertTrue(type("T").matches("(?s)\\s*TIME \\d+:\\d+\n.*"));
        String p = type("P0");
        // split gives one more piece than there are matches, so subtracting one counts the 48
        // time-stamped entries.
        assertEquals(48, p.split("\\d\\d:\\d\\d-\\d+/\\d+").length - 1);
        assertTrue(p.contains("CURRENT TIME "));
        String ati = type("ATI");
        assertTrue(ati, ati.contains("FMXM HDSL modem, port 1\n") && ati.contains("\nOK\n"));

        Program.onEdt(() -> Program.button(ModemControl.modemControl, "Help").doClick());
        assertTrue(ModemControl.modemControl.frame.isVisible());
        // While the terminal is open, the rack's first New button is disabled; the empty onEdt
        // lets the events queued by Exit run before the button is checked again.
        assertFalse(Mux.rack.newButton[0].isEnabled());
        Program.onEdt(() -> Program.button(ModemControl.modemControl, "Exit").doClick());
        Program.onEdt(() -> {});
        assertTrue(Mux.rack.newButton[0].isEnabled());
    }

    @Test
    public void b_executeLoopsSendsTheLoopsAndStoresThemInTheDevice() throws Exception {
        Program.onEdt(() -> Program.button(hdsl, "Local Loop").doClick());
        assertEquals("", Program.task(() -> Program.button(hdsl, "Execute Loops").doClick()));
        assertEquals(1, Mux.cfgMem[hdsl.cfgBase + 6]);
        // After the receive, the board is looked up from the slot again, so the loop buttons show
        // what the device returned.
        Program.receive();
        assertTrue(Program.button(Rack.sButton[1].anyBoard, "Local Loop").isSelected());
        assertFalse(Program.button(Rack.sButton[1].anyBoard, "Remote Loop").isSelected());
    }
}
