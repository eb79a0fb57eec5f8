package common;

// "Get opposite station": asks the local station which station is at the far end of the
// selected HDLC stream and keeps it in Mux.calledStationNum.
public class GetOpposite implements NeedProgress {

    public int progressLenght() {
        return 1;
    }

    public String titleName() {
        return "Get opposite station";
    }

    public void start() {
        LocalSession lcl = new LocalSession();
        try {
            new CommonDeviceCommands(lcl).startLocalCommandSequence(true);
            short[] ans = lcl.higherLayer((short) 0x11, new short[] {(short) (Mux.txrxHDLC - 1)});
            Mux.calledStationNum = ans[4] + 256 * ans[5];
            ExceptionMessage.msg("Opposite station: " + Mux.calledStationNum);
        } catch (CommunicationError ex) {
            ExceptionMessage.msg(ex.toString());
        }
        ExceptionMessage.endlessDone = true;
        ProgressBar.incCurrent(1);
    }
}
