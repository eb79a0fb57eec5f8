/*
 * Runs one interactive modem session. It first retries until a command sequence to the local unit,
 * or to the called remote station, succeeds. It then reads a download check and stops with a
 * message if the configuration id differs from the uploaded one. While inModemCom stays set, it
 * polls for a finished line typed into ModemControl, turns it into slot commands and appends the
 * decoded replies to the shared text area. executeCommand and readAnswer share tries and ans with
 * the constructor, so each reply must be read from ans before the next call overwrites it.
 */
package common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ModemCommunication {
	static boolean resetAlarm = false;
	int selfStationNumber;
    LocalSession lcl;
    short ans[];
	int tries;
	/**
	 * Set when a pass-through reply line reads OK or ERROR, or by ModemTask.stop; either way it
	 * ends the character loop in the constructor.
	 */
	static volatile boolean alldone = false;
	/**
	 * Cleared by ModemTask.stop to end the command loop; volatile because the worker thread polls
	 * it while another thread clears it.
	 */
	static volatile boolean inModemCom = true;
	/**
	 * Reused by getTimeString for every conversion; its time zone is set once in the constructor.
	 */
	Calendar cal = new GregorianCalendar();

	public ModemCommunication() {
        cal.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
        ModemCommunication.inModemCom = true;
        lcl = new LocalSession(); 
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
        // A failed attempt never decrements tries, so 20 only marks "not done yet": the loop
        // repeats until a call succeeds (tries = 0) or the session is canceled.
        tries = 20;

        do {
            if (ExceptionMessage.canceled) return;
            // Station number 0 selects the local sequence; any other number goes to that remote
            // station through HDLC channel txrxHDLC - 1.
            if (Mux.calledStationNum == 0) {
                try {
                    selfStationNumber =
                        cmd.startLocalCommandSequence(true);
                    ExceptionMessage.clearmsg();
                    tries = 0;
                }
                catch (CommunicationError ex) {
                    ExceptionMessage.msg(ex.toString());
                }
            }
            else {
                try {
                    selfStationNumber =
                        cmd.startRemoteCommandSequence(Mux.
                                                       calledStationNum,
                                                       Mux.txrxHDLC - 1, true);
                    ExceptionMessage.clearmsg();
                    tries = 0;
                }
                catch (CommunicationError ex) {
                    ExceptionMessage.msg(ex.toString());
                }
            }
        }
        while (tries != 0);

        tries = 20;

        do {
            if (ExceptionMessage.canceled) return;
            try {
                ans = lcl.downloadCheck();
                // Id is the low byte xored with Mux.xorId plus 256 times the high byte, e.g.
                // ans[4]=0x12, xorId=0x10, ans[5]=3 gives 2 + 768 = 770.
                Download.muxId = (ans[4] ^ Mux.xorId) + 256 * ans[5];
                ExceptionMessage.clearmsg();
                tries = 0;
                // Unless ignorePass is set, a mismatch ends the session; if the ids differ only by
                // an inverted low byte (xor 0xFF) the main/backup message is shown, otherwise the
                // user is asked to fetch the configuration first.
                if (!Mux.ignorePass & (Download.muxId != Upload.muxId)) {
                    ExceptionMessage.endlessDone = true;
                    if ( (Download.muxId ^ 0xFF) != Upload.muxId) {
                        ExceptionMessage.msg(
                            "Receive configuration at first!");
                    }
                    else {
                        ExceptionMessage.msg(
                            "Configuration was changed to " +
                            (Mux.backupCfg ? "MAIN" : "BACKUP") +
                            ". Upload " +
                            (Mux.backupCfg ? "MAIN" : "BACKUP") +
                            " configuration at first!");
                    }
                    return;
                }
            }
            catch (CommunicationError ex2) {
                ExceptionMessage.msg(ex2.toString());
            }
        }
        while (tries != 0);

        // Both checks passed, so the error pane is cleared before command entry starts.
        ExceptionMessage.taskOutput.replaceRange("", 0,
                                                 ExceptionMessage.taskOutput.
                                                 getDocument().getLength());
        ModemControl.textArea.requestFocus();
        // Busy-polls the flag that GetCommandAction raises when Enter is typed; the typed line
        // always ends with "\n".
        while (ModemCommunication.inModemCom) {
			if (ModemControl.commandReceived) {

                Mux.rb.delay(100);
                ModemControl.textArea.replaceRange("", 0,
                        ModemControl.textArea.getDocument().getLength());

                if (ModemControl.command.substring(0, 1).equalsIgnoreCase("G")) {
                	// Table index: plain "G" keeps 255, "G-" gives 254, "Gn" parses n and caps it
                	// at 95 (e.g. "G200" gives 95), and unparseable text keeps 255; substring(1,
                	// length - 1) drops the trailing newline.
                	short mm = 255;
                	if (!ModemControl.command.substring(1, 2).equalsIgnoreCase("\n")) {
                		if (ModemControl.command.substring(1, 2).equalsIgnoreCase("-")) {
                			mm = 254;
                		}
                		else {
                			String st = ModemControl.command.substring(1, ModemControl.command.length() - 1);
                			try{
                				mm = (short)Integer.parseInt(st.trim());
                				if (mm > 95) mm = 95;
                			}
                			catch(NumberFormatException nfe){               				
                			}
                		}
                	}

                    // Every command first sends the port selector 48 + port, then the request,
                    // then waits in readAnswer for the reply code it expects.
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, (short) (48 + ModemControl.port), 5}))
                        return;
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, mm, 6, 5}))
                        return;
                    if (!readAnswer((short) (0xF9)))
                        return;
                    // Counters come back little-endian in bytes 6 and 7, e.g. ans[6]=10, ans[7]=1
                    // prints 266.
                    ModemControl.textArea.append("ES " + (ans[6] + 256 * ans[7]) + "\n");
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, mm, 4, 5}))
                        return;
                    if (!readAnswer((short) (0xFB)))
                        return;
                    ModemControl.textArea.append("UAS " + (ans[6] + 256 * ans[7]) + "\n");
                 }
                 else if (ModemControl.command.substring(0, 1).equalsIgnoreCase("Z")) {
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, (short) (48 + ModemControl.port), 5}))
                        return;
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 19, 19, 5}))
                        return;
                }
                 else if (ModemControl.command.substring(0, 1).equalsIgnoreCase("T")) {
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, (short) (48 + ModemControl.port), 5}))
                        return;
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 20, 20, 5}))
                        return;
                    if (!readAnswer((short) (0xEB)))
                        return;
                    // Hours are in byte 7 and minutes in byte 6, printed without zero padding.
                    ModemControl.textArea.append("TIME " + ans[7] + ":" + ans[6] + "\n");
                 }
                 else if (ModemControl.command.substring(0, 1).equalsIgnoreCase("P")) {
                	// "P0" reads entries 0..47; anything else, including a bare "P", reads 48..95.
                	int w = 1;
                	if (ModemControl.command.substring(1, 2).equalsIgnoreCase("0")) w = 0;
                	if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, (short) (48 + ModemControl.port), 5}))
                	return;
                	if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 20, 20, 5}))
                	return;
                	if (!readAnswer((short) (0xEB)))
                	return;
                	ModemControl.textArea.append("TIME-ES/UAS");

                    long curTime = System.currentTimeMillis();
                    // Modem time is turned into elapsed milliseconds and subtracted from now to
                    // get the table's start, e.g. 2:30 gives 9000 s, so the start is 9,000,000 ms
                    // before now.
                    long hdslTime = ans[7] * 3600 + ans[6] * 60;
                    hdslTime *= 1000;
                	long startMeasTime = curTime - hdslTime;
                	int b2, b3;
                	// Each entry i is labelled start + i quarter-hours (i=4 is one hour later),
                	// showing its two counters as first/second, three entries per row.
                	for (int i = w * 48; i <= w * 48 + 47; i++) {
                	    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, (short)i, 6, 5}))
                	        return;
                	    if (!readAnswer((short) (0xF9)))
                	        return;
                	    b2 = ans[6];
                	    b3 = ans[7];
                	    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, (short)i, 4, 5}))
                	        return;
                	    if (!readAnswer((short) (0xFB)))
                	        return;
                	    if ((i % 3) == 0) 
                	    	ModemControl.textArea.append("\n");
                	    ModemControl.textArea.append(getTimeString(startMeasTime + 15 * 60 * 1000 * i) + "-" + (b2 + 256 * b3) + "/" + (ans[6] + 256 * ans[7]) + "\t");
                	}
                	ModemControl.textArea.append("\nCURRENT TIME " + getTimeString(curTime));
                }
                else {
                    // Any other line is sent one character per round: code 1, then the typed text
                    // without its newline, then a carriage return.
                    String cmdstr = "\001" + ModemControl.command.substring(0, ModemControl.command.length() - 1) + "\r"; 
                    String line = "";
                    ModemCommunication.alldone = false;
                    String newLine = "";
                    boolean first = true;
                    int b = 0;
                    int chk = 0;
                	int key = 0;
                	int inv = 0;

                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, (short) (48 + ModemControl.port), 5}))
                        return;

                	if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 20, 20, 5}))
                		return;
                	if (!readAnswer((short) (0xEB)))
                		return;
                    Mux.rb.delay(200);
                    if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, (short) (48 + ModemControl.port), 5}))
                        return;
                	if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, 1, 5}))
                		return;
                    Mux.rb.delay(200);

                		// Each round polls the slot; a character in ans[6] counts as new only when
                		// the marker in ans[7] differs from the previous round's and this is not
                		// the first round. Line feeds are dropped, a carriage return closes the
                		// line, and other non-zero bytes are echoed.
                		do 
                		{
                			tries = 10;
                			do {
                				if (ExceptionMessage.canceled) return;
                				try {
                					ans = lcl.higherLayer((short) 7, new short[] {(short) ModemControl.slot});
                					ExceptionMessage.clearmsg();
                					tries = 0;
                				}
                				catch (CommunicationError ex1) {
                					ExceptionMessage.msg(ex1.toString());
                				}
                			}
                			while (tries != 0);
                			if ((b != ans[7]) & !first) {
                				if (ans[6] == 0x0A) ans[6] = 0;
                				// A carriage return bumps the counter and sets the key to 0x07;
                				// once cmdstr is used up, that key, or else the last character
                				// sent, is resent each round.
                				if (ans[6] == 0x0D) {
                					chk++;
                					key = 0x07;
                					// The session ends on the first reply line reading OK or
                					// ERROR; the loop still sends this round's key before exiting.
                					if (line.equalsIgnoreCase("OK") | line.equalsIgnoreCase("ERROR"))
                						{
                							ModemCommunication.alldone = true;
                							ModemControl.textArea.append("\n");
                						}
                					newLine = "\n";
                					line = "";
                				}
                				else if(ans[6] != 0) {
                					ModemControl.textArea.append(newLine + (char)ans[6]);
                					newLine = "";
                					line = line + (char)ans[6];
                				}
                			} 
                			b = ans[7];
                			first = false;
                			if (cmdstr.length() != 0) {
                				key = cmdstr.charAt(0);
                				chk++;
                				cmdstr = cmdstr.substring(1);
                			}

                			// The counter is kept to 7 bits and bit 7 alternates each round, e.g.
                			// chk 5 with inv 0x80 is sent as 0x85.
                			chk = (chk & 0x7f) | inv;
                			
                			if (!executeCommand(new short[] {(short) ModemControl.slot, 10, (short) chk, (short) key, 5}))
                				return;
                			Mux.rb.delay(50);
                			inv = inv ^ 0x80;
                		}

                	while (!ModemCommunication.alldone);
                	if (!executeCommand(new short[] {(short) ModemControl.slot, 9, 0, 2, 0}))
                		return;

                }
                
                // Reached after every command branch; the early returns on cancel skip it.
                finalAction();

			} 
		}
	}

    /**
     * Sends dat through layer 6, retrying until it succeeds; returns false only when canceled, and
     * the reply stays in ans.
     */
    boolean executeCommand(short dat[]) {
        tries = 10;
        do {
            if (ExceptionMessage.canceled) return false;
            try {
                ans = lcl.higherLayer((short) 6,
                                      dat);
                ExceptionMessage.clearmsg();
                tries = 0;
            }
            catch (CommunicationError ex2) {
                ExceptionMessage.msg(ex2.toString());
            }
        }
        while (tries != 0);
        return true;
    }

    /**
     * Formats the hour and minute in cal's time zone with two digits each, e.g. 9:05 becomes
     * "09:05".
     */
    public String getTimeString(long tm) {
        cal.setTimeInMillis(tm);
        int hour24 = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        String sth = Integer.toString(hour24);
        if (sth.length() < 2)sth = "0" + sth;
        String stm = Integer.toString(min);
        if (stm.length() < 2) stm = "0" + stm;
        return sth + ":" + stm;
    }


    /**
     * Pads the text area so the prompt sits at the bottom: with 5 lines it appends 15 newlines,
     * and once the line count reaches 20 it appends the full 20. Clearing command and
     * commandReceived lets GetCommandAction collect the next line.
     */
    void finalAction() {

        int r = ModemControl.textAreaRows;
        if (r > ModemControl.textArea.getLineCount()) {
               r -= ModemControl.textArea.getLineCount();
        }
        for (int i = 0; i < r; i++)ModemControl.textArea.append("\n");
        ModemControl.textArea.append("Command >");
        ModemControl.textArea.setCaretPosition(ModemControl.textArea.getDocument().getLength());

        ModemControl.command = "";
        ModemControl.commandReceived = false;
    }
    
    
    // polls the slot until an answer with the given code arrives ("Protocol error" after each 10 s without it)
    boolean readAnswer(short cond) {
    	tries = 10;
        do {
            if (ExceptionMessage.canceled) return false;
            // Each outer attempt restarts the 10 s window; a timeout leaves tries non-zero, so
            // waiting goes on until the code in ans[5] matches or the session is canceled, and
            // cancel returns false at the top.
            long startTime = System.currentTimeMillis();
            try {
            	boolean timeout;
            	do {	                    
            		ans = lcl.higherLayer((short) 7, new short[] {(short) ModemControl.slot});
            		long curTime = System.currentTimeMillis();
            		timeout = ((curTime - startTime > 10000) |  ExceptionMessage.canceled);
            	}
            	while ((ans[5] != cond) & !timeout);
            	if (timeout) ExceptionMessage.msg("Protocol error");
                else tries = 0;
            }
            catch (CommunicationError ex2) {
                ExceptionMessage.msg(ex2.toString());
            }
        }
        while (tries != 0);
        return true;
    }
}
