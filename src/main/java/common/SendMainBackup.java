/*
 * Writes a range of Mux.cfgMem to a multiplexer as either type 0 or type 1 and, for full sends or
 * after a receive, saves the image and its descriptions to disk. start opens a local or remote
 * session, requires write access and checks with downloadCheck that the device matches the loaded
 * configuration and id, unless ignorePass is set. In one matching case it hands over to SendCfg's
 * button action. Otherwise it stamps the version, sends the blocks in ascending order, then sends
 * command 0xb with the type. Each step retries up to 20 times, and ProgressBar advances once per
 * block.
 */
package common;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SendMainBackup implements NeedProgress {
    int startAddr;
    int numBlocks;
    int blockLenght;
    int selfStationNumber;
    int type;
    /**
     * Holds the id reported by the device in the last check: ans[4] + 256*ans[5].
     */
    public static int muxId = 0;
    public SendMainBackup(int _startAddr, int _numBlocks, int _blockLenght, int _type) {
        startAddr = _startAddr;
        numBlocks = _numBlocks;
        blockLenght = _blockLenght;
        type = _type;
    }
    public int progressLenght() {
        return numBlocks;
    }
    public String titleName() {
        return "Sending to Mux";
    }
    public void start() {
        short[] ans;

        LocalSession lcl = new LocalSession();
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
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
        // Write access is always required here, unlike SendCommand, where it depends on stop.
        if(!Mux.writeAccess) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("This function requires full access password");
            return;
        }
        tries = 20;
        do {
            try {
                ans = lcl.downloadCheck();
                ExceptionMessage.clearmsg();
                // Answer bytes 6 and 7 must equal cfgMem[0xf41] and cfgMem[0xf42]; a mismatch
                // aborts without retry unless ignorePass is set.
                if(((ans[6] != common.Mux.B2S(common.Mux.cfgMem[0xf41]))|(ans[7] != common.Mux.B2S(common.Mux.cfgMem[0xf42])))&(!Mux.ignorePass)) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Trying to send invalid configuration!");
                    return;
                }
                muxId = ans[4] + 256 * ans[5];
                tries = 0;
                // The device id must equal Upload.muxId or that id with its low byte inverted, so
                // a receive must have set Upload.muxId first.
                if(((muxId != Upload.muxId)&((muxId^0xff) != Upload.muxId)&(!Mux.ignorePass))) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Receive old configuration before Send new configuration!");
                    return;
                }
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
        // Both tests can hold together only when xorId is 0 with type 0, or xorId is 0xff with
        // type 1. In either case the send is replaced by the SendCfg button action.
        if((muxId^Mux.xorId)==Upload.muxId) {
            if(((muxId==Upload.muxId)&(type==0))|(((muxId^0xff)==Upload.muxId)&(type==1))) {
                ProgressBar.postAction = new SendCfg_jButton1_actionAdapter(SendCfg.sendCfg);
                return;
            }
        }
        // The checksum is computed before the version bytes are stamped, and it is computed again
        // before the file is saved.
        common.Mux.putChecksum();
        // Version split little-endian: 0x0203 stores 0x03 at 0xf44 and 0x02 at 0xf45.
        common.Mux.cfgMem[0xf44]=(byte)(common.Mux.version&0xff);
        common.Mux.cfgMem[0xf45]=(byte)((common.Mux.version>>8)&0xff);
        // Blocks go in ascending address order, opposite to the read order in ReceiveMainBackup.
        for(int i = 0; i < numBlocks; ++i) {
            if(ExceptionMessage.canceled) return;
            int addr = startAddr + i * blockLenght;
            tries = 20;
            do {
                try {
                    // Each call is given the block address and blockLenght - 1.
                    lcl.SendCfgMem(addr, (short)(blockLenght-1));
                    ExceptionMessage.clearmsg();
                    tries = 0;
                } catch(CommunicationError e) {
                    // A cancel during retries ends the send in the same way as running out of
                    // tries.
                    if((--tries == 0)|ExceptionMessage.canceled) {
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
                // Sent only after every block succeeded, carrying the type.
                lcl.higherLayer((short)0xb, new short[] {(short)type});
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
        Rack.makeNewDevice = false;
        String ss;
        if(type == 1) {
            ss = "b";
        } else {
            ss = "";
        }
        // The image is saved for a send starting at 0 with more than 30 blocks of 128 bytes, or
        // for any range once a receive has set uploaded.
        if(((startAddr == 0)&(numBlocks > 30)&(blockLenght == 128))||(Mux.uploaded)) {
            // The .dsc file is named like the .mcf file (low 9 bits of the station number plus the
            // "b" suffix for type 1) and receives the descriptions.
            String filePathDescr = new StringBuffer().append(Integer.toString(selfStationNumber&0x1FF)).append(ss).append(".dsc").toString();
            String filePathCfg = new StringBuffer().append(Integer.toString(selfStationNumber&0x1FF)).append(ss).append(".mcf").toString();
            common.Mux.putChecksum();
            try (FileOutputStream file = new FileOutputStream(common.Mux.dirForCfgFiles+File.separatorChar+filePathCfg)) {
                DataOutputStream out = new DataOutputStream(file);
                out.write(common.Mux.cfgMem, 0, 0x1000);
                out.flush();
                out.close();
            } catch(IOException IOE) {
                // A write failure is only printed; the descriptions file below is still written.
                System.out.println(IOE);
            }
            common.Mux.descriptions.writeToFile(common.Mux.dirForCfgFiles+File.separatorChar+filePathDescr);
        }
    }
}
