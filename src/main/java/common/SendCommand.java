/*
 * Sends a list of hexadecimal command strings to the device and reports each reply. start opens a
 * local or remote session, then refuses to continue without write access when stop is set. Each
 * string is parsed into bytes and sent with up to 20 retries, and ProgressBar advances once per
 * command, matching progressLenght.
 */
package common;

import java.util.HexFormat;

public class SendCommand implements NeedProgress {
    byte[] hexByte;
    int selfStationNumber;
    /**
     * When true, the full reply is shown; otherwise a message appears only for a reply of the
     * recognised form.
     */
    boolean detailed;
    /**
     * Requires write access and is copied into ExceptionMessage.endlessDone after each reply.
     */
    boolean stop;
    String[] commands;
    public SendCommand(String[] commands, boolean detailed, boolean stop) {
        this.commands = commands;
        this.detailed = detailed;
        this.stop = stop;
    }
    public int progressLenght() {
        return commands.length;
    }
    public String titleName() {
        return "Sending & receiving commands";
    }
    public void start() {
        selfStationNumber = 0;
        LocalSession lcl = new LocalSession();
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
        short[] ans;
        int tries;
        if(Mux.calledStationNum==0) {
            try {
                selfStationNumber = cmd.startLocalCommandSequence(true);
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch(CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg(ex.toString());
                return;
            }
        } else {
            try {
                selfStationNumber = cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch(CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg(ex.toString());
                return;
            }
        }
        // The write-access check applies only when stop is true; & evaluates both sides.
        if(!Mux.writeAccess&stop) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("This function requires full access password");
            return;
        }
        // Set once before the loop, so every command in the list uses the 3000 timeout.
        LocalSession.timeoutDelay = 3000;
        for(int s=0; s < commands.length; s++) {
            // HexFormat.parseHex needs an even number of hex digits, e.g. "0a1B" gives bytes 0x0a,
            // 0x1b; a malformed string throws IllegalArgumentException, which the retry loop does
            // not catch.
            hexByte = HexFormat.of().parseHex(commands[s]);
            tries = 20;
            do {
                try {
                    ans = lcl.sendManualCommand(hexByte);
                    ExceptionMessage.clearmsg();
                    tries = 0;
                    ExceptionMessage.endlessDone = stop;
                    String st = "";
                    // Each reply value is written in hex without zero padding, followed by a
                    // space.
                    for(int i=0; i<ans.length; i++)
                        st = st.concat(Integer.toHexString(ans[i]))+" ";
                    // The short form reports success only when "73 4" begins at index 6. For
                    // example, reply values 0x10, 0x20, 0x73, 0x4 give "10 20 73 4 ", which
                    // requires the first two values to print as two digits each.
                    if(detailed)
                        ExceptionMessage.msg(st);
                    else if(st.indexOf("73 4")==6)
                        ExceptionMessage.msg("Command executed");
                } catch(CommunicationError e) {
                    if((--tries == 0)|ExceptionMessage.canceled) {
                        ExceptionMessage.endlessDone = true;
                        ExceptionMessage.msg("Communication error");
                        return;
                    } else
                        ExceptionMessage.msg(e.toString() + " (Remain " + tries + " tries)");
                }
            } while(tries != 0);
            ProgressBar.incCurrent(1);
        }
    }
}
