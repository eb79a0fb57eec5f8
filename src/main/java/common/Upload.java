/*
 * Reads a range of configuration memory from the multiplexer into Mux.cfgMem block by block,
 * advancing the progress bar once per block. start first runs the command sequence and download
 * check. It then fetches the blocks, normalises an erased image, derives the device id and backup
 * flag, reads the access data and archives the result. A communication error or cancellation ends
 * it early.
 */
package common;

import java.awt.event.ActionEvent;

// "Receive configuration": reads the active configuration of the station into Mux.cfgMem
// (the plain sibling of ReceiveMainBackup).
public class Upload implements NeedProgress {
    int startAddr;
    int numBlocks;
    int blockLenght;
    public static int muxId = 0;
    static int selfStationNumber;

    public Upload(int _startAddr, int _numBlocks, int _blockLenght) {
        startAddr = _startAddr;
        numBlocks = _numBlocks;
        blockLenght = _blockLenght;
    }

    public int progressLenght() {
        return numBlocks;
    }

    public String titleName() {
        return "Receiving from Mux";
    }

    public void start() {
        final LocalSession lcl = new LocalSession();
        short[] ans;
        int rawId;
        try {
            selfStationNumber = new CommonDeviceCommands(lcl).startCommandSequence();
            Mux.backupMode = lcl.EcoMuxVer()[6] != 0;
            ans = lcl.downloadCheck();
            rawId = ans[4] + 256 * ans[5];
            ExceptionMessage.clearmsg();
        } catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
            return;
        }
        final short[] params = {0, 0, (short) (blockLenght - 1)};
        for (int hi = 0; hi < numBlocks; ++hi) {
            if (ExceptionMessage.canceled) return;
            // Blocks are fetched from last to first: with startAddr 0 and 4 blocks of 16 bytes,
            // the first request is for address 48 with params {0, 48, 15}.
            int addr = startAddr + (numBlocks - 1 - hi) * blockLenght;
            params[0] = (short) (addr >> 8);
            params[1] = (short) (addr & 0xff);
            ans = LocalSession.tries(() -> lcl.higherLayer((short) 0xc, params));
            if (ans == null) return;
            // The block's data starts at index 4 of the answer.
            for (int j = 0; j < blockLenght; ++j) Mux.cfgMem[addr + j] = (byte) ans[j + 4];
            ProgressBar.incCurrent(1);
        }
        // If the probe range is all 0xff, clear every 0xff byte of the configuration
        int x = 0xff;
        for (int y = 0x80a; y < 0x814; ++y) x &= Mux.B2I(Mux.cfgMem[y]);
        if (x == 0xff) {
            for (int y = 0; y < 0x1000; ++y) if (Mux.B2I(Mux.cfgMem[y]) == 0xff) Mux.cfgMem[y] = (byte) 0;
        }
        muxId = Mux.B2I(Mux.cfgMem[0xfa7]) + 256 * Mux.B2I(Mux.cfgMem[0xfa8]);
        // True when the reported id is the stored id with its low byte inverted, e.g. stored
        // 0x0102 and reported 0x01FD.
        Mux.backupCfg = (rawId != muxId) && ((rawId ^ 0xff) == muxId);
        Mux.xorId = Mux.backupCfg ? 0xff : 0;
        new AccessAdapter().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Read Access"));
        Download.archive(selfStationNumber, false);
        Rack.makeNewDevice = false;
        Mux.uploaded = true;
    }
}
