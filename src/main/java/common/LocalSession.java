/*
 * Sends one request frame and reads back one answer frame over the serial or socket streams chosen
 * by Mux.localComm. higherLayer builds the frame from a command and its byte parameters.
 * sendManualCommand does the exchange under one static lock, so frames from different threads
 * never interleave, and read waits for each byte until a shared deadline. tries repeats an
 * exchange and reports each failure through ExceptionMessage.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

// Frame layer to the multiplexer over the current link (Mux.localComm: 0 RS232, 1 LAN).
// Request: 59 01 74 N cmd p0..p(N-1). Answer: 59 10 73 M payload[0..M], returned whole.
public class LocalSession {
    /**
     * Static, and each new session resets it to 1000, so a changed value holds only until the next
     * LocalSession is constructed.
     */
    public static int timeoutDelay = 1000; // ms to wait for an answer
    static final Object lock = new Object();

    public LocalSession() {
        timeoutDelay = 1000;
    }

    public short[] higherLayer(short cmd, short[] params) throws CommunicationError {
        // Five header bytes plus one byte per parameter; each parameter keeps only its low 8 bits.
        byte[] frame = new byte[params.length + 5];
        frame[0] = 0x59;
        frame[1] = 0x01;
        frame[2] = 0x74;
        frame[3] = (byte) params.length;
        frame[4] = (byte) cmd;
        for (int i = 0; i < params.length; i++)
            frame[i + 5] = (byte) params[i];
        return sendManualCommand(frame);
    }

    public short[] downloadCheck() throws CommunicationError {
        return higherLayer((short) 2, new short[0]);
    }

    public short[] EcoMuxVer() throws CommunicationError {
        return higherLayer((short) 3, new short[0]);
    }

    // writes Mux.cfgMem[addr .. addr+lenMinus1] to the device
    public short[] SendCfgMem(int addr, short lenMinus1) throws CommunicationError {
        // Three address and length bytes plus lenMinus1 + 1 data bytes, so lenMinus1 = 127 gives
        // 131 parameters.
        short[] params = new short[lenMinus1 + 4];
        params[0] = (short) (addr >> 8);
        params[1] = (short) (addr & 0xff);
        params[2] = lenMinus1;
        for (int i = 0; i <= lenMinus1; i++)
            params[i + 3] = Mux.B2S(Mux.cfgMem[addr + i]);
        return higherLayer((short) 0x0a, params);
    }

    public short[] sendManualCommand(byte[] frame) throws CommunicationError {
        synchronized (lock) {
            InputStream in = Mux.localComm == 0 ? RS232IF.in : SocketIF.in;
            OutputStream out = Mux.localComm == 0 ? RS232IF.out : SocketIF.out;
            if (in == null || out == null)
                throw new CommunicationError("Not connected");
            // Taken before sending; every byte read for this answer shares this one deadline.
            long deadline = System.currentTimeMillis() + timeoutDelay;
            try {
                // Drains the bytes already waiting so they are not taken as the answer to this
                // request.
                while (in.available() > 0) // a late answer to an earlier request
                    in.read();
                out.write(frame);
                out.flush();
            }
            catch (IOException ex) {
                throw new CommunicationError("Link error: " + ex.getMessage());
            }
            short[] head = new short[4];
            // Bytes before the 0x59 start byte are skipped, but each skipped byte still counts
            // against the deadline.
            do {
                head[0] = read(in, deadline);
            } while (head[0] != 0x59);
            for (int i = 1; i < 4; i++)
                head[i] = read(in, deadline);
            if (head[2] != 0x73)
                throw new CommunicationError("Invalid answer");
            // Length byte M gives M + 5 values: four header bytes plus M + 1 payload bytes, so M =
            // 2 gives 7.
            short[] ans = new short[head[3] + 5];
            System.arraycopy(head, 0, ans, 0, 4);
            for (int i = 4; i < ans.length; i++)
                ans[i] = read(in, deadline);
            return ans;
        }
    }

    static short read(InputStream in, long deadline) throws CommunicationError {
        while (true) {
            try {
                int b = in.read();
                if (b < 0)
                    throw new CommunicationError("Link closed");
                return (short) b;
            }
            catch (InterruptedIOException ex) {
                if (System.currentTimeMillis() > deadline)
                    throw new CommunicationError("No answer");
            }
            catch (IOException ex) {
                throw new CommunicationError("Link error: " + ex.getMessage());
            }
        }
    }

    // One exchange, tried up to 20 times; null (with the message kept) when it keeps failing.
    static short[] tries(Exchange x) {
        int tries = 20;
        while (true) {
            try {
                short[] ans = x.run();
                ExceptionMessage.clearmsg();
                return ans;
            }
            catch (CommunicationError e) {
                // The single | evaluates both sides, so the count drops on every failure. With 20
                // tries, the message shows 19 down to 1 remaining before the method gives up.
                if ((--tries == 0) | ExceptionMessage.canceled) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg("Communication error");
                    return null;
                }
                ExceptionMessage.msg(e.toString() + " (Remain " + tries + " tries)");
            }
        }
    }

    interface Exchange {
        short[] run() throws CommunicationError;
    }
}
