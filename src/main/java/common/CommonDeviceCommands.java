package common;

// Session start: identifies the user to the local station (and routes to a remote one).
public class CommonDeviceCommands {
    LocalSession lcl;

    public CommonDeviceCommands(LocalSession lcl) {
        this.lcl = lcl;
    }

    // IDENT with Mux.password; returns the local station number
    public int startLocalCommandSequence(boolean login) throws CommunicationError {
        short[] ans = lcl.higherLayer((short) 1,
                new short[] {(short) (Mux.password & 0xff), (short) ((Mux.password >> 8) & 0xff)});
        Mux.writeAccess = ans[6] == 1;
        Mux.stationData = ans;
        return ans[4] + 256 * ans[5];
    }

    // IDENT, then ROUTE to the station over the 0-based HDLC stream; returns the station number
    public int startRemoteCommandSequence(int station, int hdlc, boolean login) throws CommunicationError {
        startLocalCommandSequence(login);
        short[] ans = lcl.higherLayer((short) 0x10,
                new short[] {(short) (station & 0xff), (short) (station >> 8), (short) hdlc});
        if (ans[4] + 256 * ans[5] != station)
            throw new CommunicationError("Station " + station + " does not answer");
        Mux.writeAccess = ans[6] == 1;
        return station;
    }

    // the local station, or the remote one in Mux.calledStationNum
    int startCommandSequence() throws CommunicationError {
        if (Mux.calledStationNum == 0)
            return startLocalCommandSequence(true);
        return startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
    }
}
