/*
 * Opens a session and requires write access. It then checks the station's answer against the
 * configuration's id bytes and the id received last. If these match, it writes the version and
 * checksum into cfgMem, sends numBlocks blocks with one progress step each, and ends with command
 * 0xb carrying the backup flag. Any failure stops the run with a message.
 */
package common;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Sends Mux.cfgMem[startAddr ..] to the station and stores it as its active configuration
// (the plain sibling of SendMainBackup).
public class Download implements NeedProgress {
    int startAddr;
    int numBlocks;
    int blockLenght;
    int selfStationNumber;
    public static int muxId = 0;

    public Download(int _startAddr, int _numBlocks, int _blockLenght) {
        startAddr = _startAddr;
        numBlocks = _numBlocks;
        blockLenght = _blockLenght;
    }

    public int progressLenght() {
        return numBlocks;
    }

    public String titleName() {
        return "Sending to Mux";
    }

    public void start() {
        final LocalSession lcl = new LocalSession();
        try {
            selfStationNumber = new CommonDeviceCommands(lcl).startCommandSequence();
            ExceptionMessage.clearmsg();
        } catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
            return;
        }
        if (!Mux.writeAccess) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("This function requires full access password");
            return;
        }
        // A null answer from tries stops the run here and at every later step.
        short[] ans = LocalSession.tries(() -> lcl.downloadCheck());
        if (ans == null) return;
        // Answer words 6 and 7 must equal the bytes at 0xf41 and 0xf42 unless ignorePass is set.
        if (((ans[6] != Mux.B2S(Mux.cfgMem[0xf41])) | (ans[7] != Mux.B2S(Mux.cfgMem[0xf42]))) & (!Mux.ignorePass)) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("Trying to send invalid configuration!");
            return;
        }
        if (!checkId(ans)) return;
        Mux.cfgMem[0xf44] = (byte) (Mux.version & 0xff);
        Mux.cfgMem[0xf45] = (byte) ((Mux.version >> 8) & 0xff);
        Mux.putChecksum();
        for (int i = 0; i < numBlocks; ++i) {
            // Cancel is checked between blocks, so a block that is already being sent completes.
            if (ExceptionMessage.canceled) return;
            // Block i starts at startAddr + i*blockLenght, and its length is sent minus one; 32
            // blocks of 128 starting at 0 cover 0..0xFFF.
            final int addr = startAddr + i * blockLenght;
            if (LocalSession.tries(() -> lcl.SendCfgMem(addr, (short) (blockLenght - 1))) == null) return;
            ProgressBar.incCurrent(1);
        }
        if (LocalSession.tries(() -> {
            // The longer timeout is set inside the retried call, so it applies to every attempt.
            LocalSession.timeoutDelay = 3000;
            return lcl.higherLayer((short) 0xb, new short[] {(short) (Mux.backupCfg ? 1 : 0)});
        }) == null) return;
        Rack.makeNewDevice = false;
        // More than 30 blocks of 128 starting at address 0 count as a full send, for example 32
        // blocks.
        if (((startAddr == 0) & (numBlocks > 30) & (blockLenght == 128)) || (Mux.uploaded))
            archive(selfStationNumber, true);
    }

    // The station must hold the configuration received last (as ModemCommunication checks).
    static boolean checkId(short[] ans) {
        // Word 4 is XORed with xorId, and word 5 gives the high byte. Words 0x12 and 0x01 with
        // xorId 0 give 0x112.
        muxId = (ans[4] ^ Mux.xorId) + 256 * ans[5];
        if (!Mux.ignorePass & (muxId != Upload.muxId)) {
            ExceptionMessage.endlessDone = true;
            // An id that equals the received one with its low 8 bits flipped means the station has
            // switched between main and backup.
            if ((muxId ^ 0xFF) != Upload.muxId)
                ExceptionMessage.msg("Receive configuration at first!");
            else
                ExceptionMessage.msg("Configuration was changed to " + (Mux.backupCfg ? "MAIN" : "BACKUP")
                        + ". Upload " + (Mux.backupCfg ? "MAIN" : "BACKUP") + " configuration at first!");
            return false;
        }
        return true;
    }

    // Archives the configuration as dirForCfgFiles/<station>[b].mcf (and its .dsc).
    static void archive(int station, boolean withDescriptions) {
        // Only the low 9 bits of the station name the file: station 0x205 becomes 5.mcf, or 5b.mcf
        // for a backup configuration.
        String name = Mux.dirForCfgFiles + File.separatorChar + Integer.toString(station & 0x1FF)
                + (Mux.backupCfg ? "b" : "");
        Mux.putChecksum();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(name + ".mcf"))) {
            out.write(Mux.cfgMem, 0, 0x1000);
        } catch (IOException IOE) {
            System.out.println(IOE);
        }
        if (withDescriptions)
            Mux.descriptions.writeToFile(name + ".dsc");
    }
}
