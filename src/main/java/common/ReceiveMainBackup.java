/*
 * Reads a range of configuration blocks from a multiplexer into Mux.cfgMem and saves the whole
 * 0x1000-byte image to a .mcf file. start opens a local or remote command session and identifies
 * the device with downloadCheck. If the device matches, it may hand over to ReceiveCfg's receive
 * action instead. Otherwise it sends command 0xe, reads each block with 0xc starting from the
 * highest address, then sends 0xd. It then normalises the image, runs the read-access action and
 * writes the file. Each step retries up to 20 times, and ProgressBar advances once per block,
 * matching progressLenght.
 */
package common;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One instance describes one read: numBlocks blocks of blockLenght bytes starting at startAddr,
 * tagged with type (1 selects the "b" file suffix).
 */
public class ReceiveMainBackup implements NeedProgress {
    int startAddr;
    int numBlocks;
    int blockLenght;
    int type;
    /**
     * Static, so the station numbers of the last run stay visible to other code after start
     * returns.
     */
    static int selfStationNumber;
    /**
     * Holds the local station for a local session, or Mux.stationData[4] when a remote station is
     * called.
     */
    static int localStationNumber;
    static String selfStationName;
    /**
     * First holds the id reported by downloadCheck; after a completed read it is replaced by the
     * id stored in the received image.
     */
    public static int muxId = 0;
    public ReceiveMainBackup(int _startAddr, int _numBlocks, int _blockLenght, int _type) {
        startAddr = _startAddr;
        numBlocks = _numBlocks;
        blockLenght = _blockLenght;
        type = _type;
    }
    public int progressLenght() {
        return numBlocks;
    }
    public String titleName() {
        return "Receiving from Mux";
    }
    public void start() {
        short[] ans;
        short[] params4;

        selfStationNumber = 0;
        LocalSession lcl = new LocalSession();
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
        boolean sameMux = false;
        int tries;
        // A calledStationNum of 0 selects the local session; any other value reaches that station
        // through HDLC channel txrxHDLC - 1.
        if(Mux.calledStationNum==0) {
            try {
                selfStationNumber = cmd.startLocalCommandSequence(true);
                localStationNumber = selfStationNumber;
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
                localStationNumber = common.Mux.stationData[4];
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch(CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg(ex.toString());
                return;
            }
        }
        try {
            // A failure here aborts at once; unlike the steps below, it has no retry.
            ans = lcl.EcoMuxVer();
            ExceptionMessage.clearmsg();
            tries = 20;
            sameMux = false;
        } catch(CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
            return;
        }
        // Retry pattern used throughout: success sets tries to 0, ending the loop, and each error
        // counts down from 20, aborting when it reaches zero.
        do {
            try {
                ans = lcl.downloadCheck();
                // Answer bytes 6 and 7 must equal cfgMem[0xf41] and cfgMem[0xf42]. The id is
                // ans[4] + 256*ans[5], which must match Upload.muxId directly or with its low byte
                // inverted, e.g. 0x0312 also matches 0x03ED.
                sameMux = (ans[6]==Mux.B2S(Mux.cfgMem[0xf41]))&(ans[7]==Mux.B2S(Mux.cfgMem[0xf42]));
                muxId = ans[4] + 256 * ans[5];
                sameMux &= (muxId == Upload.muxId)|((muxId^0xff) == Upload.muxId);
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch(CommunicationError e) {
                if(--tries == 0) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Communication error");
                    return;
                } else {
                    ExceptionMessage.msg(e.toString() + " (Remain " + tries + " tries)");
                }
            }
        } while(tries != 0);
        // Hand-off case: same device, the requested type differs from the copy selected by
        // backupCfg (type 1 with backupCfg false, or type 0 with backupCfg true), and the id xored
        // with xorId is not Upload.muxId. Non-short-circuit & evaluates every term.
        if(sameMux & (Mux.backupCfg ^ (type == 1)) & ((muxId^Mux.xorId)!=Upload.muxId)) {
            ProgressBar.postAction = new ReceiveCfg_receiveButton_actionAdapter(ReceiveCfg.receiveCfg);
            return;
        }
        tries = 20;
        do {
            try {
                // timeoutDelay is static and is not reset here, so the 3000 also applies to the
                // block reads below.
                LocalSession.timeoutDelay = 3000;
                lcl.higherLayer((short)0xe, new short[] {(short)type});
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch(CommunicationError e) {
                if(--tries == 0) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Communication error");
                    return;
                } else {
                    ExceptionMessage.msg(e.toString() + " (Remain " + tries + " tries)");
                }
            }
        } while(tries != 0);
        // Request layout: [0] address high byte, [1] address low byte, [2] blockLenght - 1, [3]
        // type; e.g. addr 0x0F80 with 128-byte blocks gives 0x0F, 0x80, 127.
        params4 = new short[4];
        params4[3] = (short)type;
        params4[2] = (short)(blockLenght - 1);
        for(int hi = 0; hi < numBlocks; ++hi) {
            // Blocks are read from last to first; with numBlocks 32, the first request is i = 31.
            int i = numBlocks - 1 - hi;
            if(ExceptionMessage.canceled) return;
            int addr = startAddr + i * blockLenght;
            params4[0] = (short)(addr >> 8);
            params4[1] = (short)(addr & 0xff);
            tries = 20;
            do {
                try {
                    ans = lcl.higherLayer((short)0xc, params4);
                    // The payload starts at answer index 4, and each value is narrowed to a byte;
                    // the answer must hold at least blockLenght + 4 entries.
                    for(int j = addr; j < addr + blockLenght; ++j) common.Mux.cfgMem[j] = (byte)ans[j - addr + 4];
                    ExceptionMessage.clearmsg();
                    tries = 0;
                } catch(CommunicationError e) {
                    // A cancel during retries ends the read in the same way as running out of
                    // tries.
                    if((--tries == 0)| ExceptionMessage.canceled) {
                        ExceptionMessage.endlessDone = true;
                        ExceptionMessage.msg("Communication error");
                        return;
                    } else {
                        ExceptionMessage.msg(e.toString() + " (Remain " + tries + " tries)");
                    }
                }
            } while(tries != 0);
            ProgressBar.incCurrent(1);
        }
        tries = 20;
        do {
            try {
                LocalSession.timeoutDelay = 3000;
                lcl.higherLayer((short)0xd, new short[] {(short)type});
                ExceptionMessage.clearmsg();
                tries = 0;
            } catch(CommunicationError e) {
                if(--tries == 0) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Communication error");
                    return;
                } else {
                    ExceptionMessage.msg(e.toString() + " (Remain " + tries + " tries)");
                }
            }
        } while(tries != 0);
        // If the probe range is all 0xff, clear every 0xff byte of the configuration
        int x = 0xff;
        // Ten bytes, 0x80a through 0x813, are ANDed, so x stays 0xff only when every one of them
        // is 0xff.
        for(int y = 0x80a; y < 0x814; ++y) x &= common.Mux.B2I(common.Mux.cfgMem[y]);
        if(x == 0xff) {
            for(int y = 0; y < 0x1000; ++y) if(common.Mux.B2I(common.Mux.cfgMem[y]) == 0xff) common.Mux.cfgMem[y] = (byte)0;
        }
        String ss;
        if(type == 1) {
            ss = "b";
        } else {
            ss = "";
        }
        // The read-access action runs with a synthetic event before the identity is taken from the
        // image.
        new AccessAdapter().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Read Access"));
        // Low byte at 0xfa7, high byte at 0xfa8; for example 0x34 and 0x12 give 0x1234.
        muxId = common.Mux.B2I(common.Mux.cfgMem[0xfa7]) + common.Mux.B2I(common.Mux.cfgMem[0xfa8]) * 256;
        // Only the low 9 bits of the station number are used; station 517 (0x205) with type 1
        // gives "5b.mcf".
        String filePathCfg = new StringBuffer().append(Integer.toString(selfStationNumber & 0x1FF)).append(ss).append(".mcf").toString();
        try (FileOutputStream file = new FileOutputStream(common.Mux.dirForCfgFiles+File.separatorChar+filePathCfg)) {
            DataOutputStream out = new DataOutputStream(file);
            // The checksum is refreshed before the image is written. A write failure is only
            // printed, and the flags below are still set.
            common.Mux.putChecksum();
            out.write(common.Mux.cfgMem, 0, 0x1000);
            out.flush();
            out.close();
        } catch(IOException IOE) {
            System.out.println(IOE);
        }
        Rack.makeNewDevice = false;
        common.Mux.uploaded = true;
    }
}
