package common;

// A line board of the multiplexer: it owns the 128-byte block of its slot.
public abstract class MuxBoard extends AnyBoard {

    public MuxBoard() {
    }

    // Clears the slot's block before the board writes it again. Bytes +5..+9 (kept by the
    // device, skipped by check4Send) and +33 (board version, written by the device) stay.
    public void clearMuxCfg(int fromSlot) {
        for (int i = 0; i < 128; i++) {
            if ((i < 5 || i > 9) && i != 33)
                Mux.cfgMem[cfgBase + i] = 0;
        }
    }
}
