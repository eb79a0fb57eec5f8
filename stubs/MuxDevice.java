/*
 * MuxDevice: a STAND-IN for the FMXM-16 / ECoDXX-32E1 multiplexer. It is NOT the real device and
 * knows nothing of real E1/HDSL lines; it only answers the EcoMux Control Panel's frames so that the
 * program can be tried and tested without hardware.
 *
 * What it does: listens on 127.0.0.1 (TCP), speaks the program's frames (request
 * 59 01 74 N cmd p0..p(N-1), answer 59 10 73 M payload[0..M], no checksum) and keeps, per
 * station, a main and a backup 4096-byte configuration store, a staging buffer for writes, alarm
 * memory derived from the active configuration, alarm counters and an HDSL modem per slot (its own
 * clock, ES/UAS counters and a text terminal that ends every command with "OK").
 *
 * Start (single-file source launch, no build):
 *     java stubs/MuxDevice.java <tcpPort> [<station>[:<file.mcf>] ...]
 * tcpPort 0 picks a free port. Stations are 1..511; the first one is local, the others are reached
 * with ROUTE (0x10). Without a file a station starts from a blank FMXM-16 image; without any station
 * there is one, station 1. When ready it prints "MuxDevice listening on 127.0.0.1:<port>".
 * RS232 can be tried through a pseudo terminal:
 *     socat pty,link=/dev/ttyMUX0,raw,echo=0 tcp:127.0.0.1:<port>
 */
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MuxDevice {

    static final int CFG_SIZE = 4096;
    static final int DEVICE_AREA = 3968;      // 0xF80..0xFFF is owned by the device, never sent
    static final int VERSION = 0x0105;
    static final Object lock = new Object();  // guards all station state
    static final List<Station> stations = new ArrayList<Station>();

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/MuxDevice.java <tcpPort> [<station>[:<file.mcf>] ...]");
            System.exit(2);
        }
        int tcpPort = Integer.parseInt(args[0]);
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            int colon = arg.indexOf(':');
            String file = colon < 0 ? null : arg.substring(colon + 1);
            int number = Integer.parseInt(colon < 0 ? arg : arg.substring(0, colon));
            if (number < 1 || number > 511) throw new IllegalArgumentException("station out of range 1..511: " + number);
            try {
                stations.add(new Station(number, file));
            } catch (IOException e) {
                System.err.println("MuxDevice: cannot read " + file + ": " + e);
                System.exit(2);
            }
        }
        if (stations.isEmpty()) stations.add(new Station(1, null));

        ServerSocket server = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("MuxDevice listening on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();
        while (true) {
            final Socket socket = server.accept();
            Thread t = new Thread(new Runnable() {
                public void run() { new Connection(socket).serve(); }
            }, "conn-" + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    static Station findStation(int number) {
        for (Station s : stations) if (s.number == number) return s;
        return null;
    }

    static int u(byte b) { return b & 0xFF; }

    static void putString(byte[] cfg, int off, String s) {
        for (int i = 0; i < s.length(); i++) cfg[off + i] = (byte) s.charAt(i);
        cfg[off + s.length()] = 0;
    }

    /** 32-bit sum of bytes 0..3963, little-endian at 3964..3967. */
    static void putChecksum(byte[] cfg) {
        long sum = 0;
        for (int i = 0; i < 3964; i++) sum += u(cfg[i]);
        for (int i = 0; i < 4; i++) cfg[3964 + i] = (byte) (sum >> (8 * i));
    }

    // ============================================================================================
    static class Station {
        int number;
        byte[][] store = new byte[2][];   // 0 main, 1 backup
        int active = 0;
        byte[] staging;
        byte[] alarm = new byte[2048];
        int[] counter = new int[256];     // alarm reads since the last 0x09, per slot (15 = common)
        int[] lastP3 = new int[256];      // p3 of the last command 6, per slot
        Modem[] modem = new Modem[256];
        int[] startIds = new int[16];     // board ids of the start image = installed hardware

        Station(int number, String file) throws IOException {
            this.number = number;
            byte[] cfg;
            if (file != null) {
                byte[] data = Files.readAllBytes(Paths.get(file));
                if (data.length < CFG_SIZE) throw new IOException(file + ": not a 4096-byte image");
                cfg = Arrays.copyOf(data, CFG_SIZE);
            } else {
                cfg = blankImage(number);
            }
            store[0] = cfg;
            store[1] = cfg.clone();
            staging = cfg.clone();
            for (int s = 1; s <= 15; s++) startIds[s] = u(cfg[2048 + 128 * (s - 1)]);
        }

        static byte[] blankImage(int station) {
            byte[] cfg = new byte[CFG_SIZE];
            cfg[0xF41] = 0;
            cfg[0xF42] = 2;                       // FMXM-16
            cfg[0xF43] = 0;
            cfg[0xF48] = 16;                      // streams
            putString(cfg, 0xF49, "FMXM-16");     // station type (3913)
            cfg[0xF00] = (byte) 0x95;             // 4xE1 control board in slot 15 (block 3840)
            for (int i = 0; i < 4; i++) {
                int b = 3840 + 32 + 8 * i;
                cfg[b] = (byte) i;                // stream
                cfg[b + 1] = 1;                   // frame
                cfg[b + 2] = 1;                   // CAS on
                cfg[b + 3] = (byte) (i == 0 ? 1 : 0); // only port 0 on
                cfg[b + 4] = 0;                   // line code
                cfg[b + 5] = 0;                   // NFAS ^ 0x1F
                cfg[b + 6] = 1;                   // NFAS not checked
            }
            putString(cfg, 0xF97, "Station " + station);  // station name (3991)
            cfg[0xFA7] = (byte) (station & 0xFF);          // unit id; 0xFA7/0xFA8 = mux id
            cfg[0xFA8] = (byte) (0x12 + (station >> 8));
            cfg[0xFA9] = 0x34;
            cfg[0xFAA] = 0x56;
            cfg[0xFAB] = 0x78;
            cfg[0xFAC] = (byte) 0x9A;
            cfg[0xFB4] = 0;                       // admin password: none
            cfg[0xFB5] = 0;
            putString(cfg, 0xFBC, "2008-05-12");  // firmware date
            putChecksum(cfg);
            return cfg;
        }

        byte[] cfg() { return store[active]; }

        int access(int password) {
            int stored = u(cfg()[0xFB4]) + 256 * u(cfg()[0xFB5]);
            return (stored == 0 || stored == password) ? 1 : 0;
        }

        Modem modem(int slot) {
            if (modem[slot] == null) modem[slot] = new Modem();
            return modem[slot];
        }

        /** Counts this read for the slots it touches, then rebuilds the alarm bytes from the active store. */
        void refreshAlarms(int from, int len) {
            int to = from + len;
            for (int s = 1; s <= 14; s++)
                if (from < s * 64 && to > (s - 1) * 64) counter[s] = Math.min(255, counter[s] + 1);
            if (from < 0x480 && to > 0x400) counter[15] = Math.min(255, counter[15] + 1);

            byte[] cfg = cfg();
            Arrays.fill(alarm, (byte) 0);
            for (int s = 1; s <= 14; s++) {
                int base = 2048 + 128 * (s - 1);
                int id = u(cfg[base]);
                if (id == 0) continue;
                int a = (s - 1) * 64;
                if (id != startIds[s]) alarm[a + 61] = 1;          // board mismatched
                int c60 = u(cfg[base + 60]);
                int ports = 4;
                if (id == 0x92) {                                    // E1x2: on port -> LOS
                    ports = 2;
                    for (int p = 0; p < 2; p++)
                        if ((c60 & (1 << p)) == 0) alarm[a + p * 16 + 4] |= (byte) 0x80;
                } else if (id == 0x93) {
                    ports = 2;  // HDSL: sync bits 0x01 / 0x08 of +0 stay clear = no signal
                }
                for (int p = 0; p < ports; p++) {
                    alarm[a + p * 16 + 14] = (byte) counter[s];
                    alarm[a + p * 16 + 15] = (byte) counter[s];
                }
            }
            int common = u(cfg[0xF00]);
            if (common != 0) {
                int ports = common == 0x99 ? 8 : 4;
                for (int i = 0; i < ports; i++) {
                    int b = 0x400 + i * 16;
                    if (common == 0x95 && cfg[3840 + 32 + 8 * i + 3] != 0) alarm[b] |= 0x01;   // LOS
                    alarm[b + 14] = (byte) counter[15];
                    alarm[b + 15] = (byte) counter[15];
                }
            }
        }

        /** HDSL port on/off from the active store (bits 0x40 / 0x80 of +60 mean port off). */
        boolean hdslPortOn(int slot, int port) {
            if (slot < 1 || slot > 14) return false;
            int c60 = u(cfg()[2048 + 128 * (slot - 1) + 60]);
            return (c60 & (port == 0 ? 0x40 : 0x80)) == 0;
        }
    }

    // ============================================================================================
    /** The HDSL modem of one slot: selected port, a clock and counters per port, the text terminal. */
    static class Modem {
        static final long INTERVAL = 15 * 60 * 1000L;
        int port = 0;
        long[] start = { System.currentTimeMillis(), System.currentTimeMillis() };
        int lo, hi;                       // what the next 7-read reports
        int seq;                          // terminal character sequence number
        int lastChk = -1;
        boolean collecting;
        StringBuilder line = new StringBuilder();
        StringBuilder queue = new StringBuilder();

        long elapsed() { return Math.max(0, System.currentTimeMillis() - start[port & 1]); }

        /** Errored seconds: one per 10 s of an interval; mm 255 current, 254 previous, 0..95 table. */
        int erroredSeconds(int mm) {
            long e = elapsed();
            long k = e / INTERVAL;                         // index of the current interval
            int current = (int) ((e % INTERVAL) / 10000);
            int full = (int) (INTERVAL / 10000);
            if (mm == 255) return current;
            if (mm == 254) return k > 0 ? full : 0;
            if (mm < k) return full;
            if (mm == k) return current;
            return 0;
        }

        void setValue(int v) { lo = v & 0xFF; hi = (v >> 8) & 0xFF; }

        void command9(int a, int b) {
            if (b >= 48 && b < 50) {
                port = b - 48;
            } else if (b == 6) {
                setValue(erroredSeconds(a));
            } else if (b == 4) {
                setValue(erroredSeconds(a) / 3);
            } else if (a == 19 && b == 19) {
                start[port & 1] = System.currentTimeMillis();  // Z: counters and clock restart
                setValue(0);
            } else if (a == 20 && b == 20) {
                long minutes = elapsed() / 60000;
                lo = (int) (minutes % 60);
                hi = (int) Math.min(255, minutes / 60);
            } else if (b == 1) {                               // text command starts
                queue.setLength(0);
                line.setLength(0);
                collecting = false;
                lastChk = -1;
                lo = 0;
                hi = seq;
            } else if (b == 2) {                               // text command ends
                queue.setLength(0);
                collecting = false;
            }
        }

        void key(Station st, int slot, int chk, int key) {
            if ((chk & 0x7F) == lastChk) return;               // the same key again
            lastChk = chk & 0x7F;
            if (key == 0x01) {
                collecting = true;
                line.setLength(0);
            } else if (key == '\r') {
                if (collecting) answer(st, slot, line.toString());
                collecting = false;
            } else if (key == 0x07) {
                // acknowledge of an output line
            } else if (collecting) {
                line.append((char) key);
            }
        }

        void answer(Station st, int slot, String cmd) {
            queue.append(cmd).append("\r\n");
            String c = cmd.trim().toUpperCase();
            if (c.equals("ATI")) {
                queue.append("FMXM HDSL modem, port " + (port + 1)).append("\r\n");
                queue.append("Stand-in firmware 1.05, slot " + slot).append("\r\n");
            } else if (c.length() > 0) {
                boolean on = st.hdslPortOn(slot, port);
                queue.append("Port " + (port + 1) + ": " + (on ? "no signal (LOS)" : "port off")).append("\r\n");
                long min = elapsed() / 60000;
                queue.append("Up " + (min / 60) + "h" + (min % 60) + "m, ES " + erroredSeconds(255)).append("\r\n");
            }
            queue.append("OK\r\n");
        }

        /** A 7-read: pops one queued character, else repeats the last value. */
        void read() {
            if (queue.length() > 0) {
                lo = queue.charAt(0);
                queue.deleteCharAt(0);
                seq = (seq + 1) & 0xFF;
                hi = seq;
            }
        }
    }

    // ============================================================================================
    static class Connection {
        Socket socket;
        Station station = stations.get(0);
        int password = 0;

        Connection(Socket socket) { this.socket = socket; }

        void serve() {
            System.err.println("MuxDevice: connection from " + socket.getRemoteSocketAddress());
            try {
                PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()), 2);
                OutputStream out = socket.getOutputStream();
                while (true) {
                    int b = in.read();
                    if (b < 0) break;
                    if (b != 0x59) continue;                   // resynchronise on 0x59
                    int addr = readByte(in);                   // 0x01, not checked
                    int type = readByte(in);
                    if (type != 0x74) {                        // not a request: rescan after the 0x59
                        in.unread(type);
                        in.unread(addr);
                        continue;
                    }
                    int n = readByte(in);
                    int cmd = readByte(in);
                    int[] p = new int[n];
                    for (int i = 0; i < n; i++) p[i] = readByte(in);
                    byte[] payload;
                    synchronized (lock) {
                        payload = handle(cmd, p);
                    }
                    byte[] frame = new byte[4 + payload.length];
                    frame[0] = 0x59;
                    frame[1] = 0x10;
                    frame[2] = 0x73;
                    frame[3] = (byte) (payload.length - 1);
                    System.arraycopy(payload, 0, frame, 4, payload.length);
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                try { socket.close(); } catch (IOException e) { }
                System.err.println("MuxDevice: connection closed");
            }
        }

        static int readByte(InputStream in) throws IOException {
            int b = in.read();
            if (b < 0) throw new EOFException();
            return b;
        }

        static byte[] ans(int a, int b, int c, int d, int e) {
            return new byte[] { (byte) a, (byte) b, (byte) c, (byte) d, (byte) e };
        }

        static int par(int[] p, int i) { return i < p.length ? p[i] : 0; }

        byte[] handle(int cmd, int[] p) {
            Station st = station;
            switch (cmd) {
            case 0x01: {                                       // IDENT {pwdLo,pwdHi}
                password = par(p, 0) + 256 * par(p, 1);
                station = st = stations.get(0);
                return ans(st.number & 0xFF, st.number >> 8, st.access(password), 0, 0);
            }
            case 0x10: {                                       // ROUTE {stLo,stHi,hdlc}
                Station to = findStation(par(p, 0) + 256 * par(p, 1));
                if (to == null) return ans(0xFF, 0xFF, 0, 0, 0);
                station = to;
                return ans(to.number & 0xFF, to.number >> 8, to.access(password), 0, 0);
            }
            case 0x11: {                                       // OPPOSITE {hdlc}
                int idx = stations.indexOf(st);
                if (idx + 1 >= stations.size()) return ans(0, 0, 0, 0, 0);
                Station next = stations.get(idx + 1);
                return ans(next.number & 0xFF, next.number >> 8, 0, 0, 0);
            }
            case 0x02: {                                       // downloadCheck
                byte[] cfg = st.cfg();
                return ans(u(cfg[0xFA7]) ^ (st.active == 1 ? 0xFF : 0), u(cfg[0xFA8]), u(cfg[0xF41]), u(cfg[0xF42]), 0);
            }
            case 0x03:                                         // version
                return ans(VERSION & 0xFF, VERSION >> 8, 1, 0, 0);
            case 0x0A: {                                       // write block {hi,lo,len-1,data}
                int addr = par(p, 0) * 256 + par(p, 1);
                int len = Math.min(par(p, 2) + 1, Math.max(0, p.length - 3));
                for (int i = 0; i < len && addr + i < CFG_SIZE; i++) st.staging[addr + i] = (byte) p[3 + i];
                return ans(0x0A, 0, 0, 0, 0);
            }
            case 0x0B: {                                       // store {type}
                int type = par(p, 0) & 1;
                byte[] target = st.store[type];
                System.arraycopy(st.staging, 0, target, 0, DEVICE_AREA);
                st.staging = st.cfg().clone();
                return ans(0x0B, 0, 0, 0, 0);
            }
            case 0x0E:                                         // begin read {type}: 4-param reads name it
                return ans(0x0E, 0, 0, 0, 0);
            case 0x0D:                                         // end read {type}
                return ans(0x0D, 0, 0, 0, 0);
            case 0x0C: {                                       // read block {hi,lo,len-1[,type]}
                byte[] src = p.length >= 4 ? st.store[p[3] & 1] : st.cfg();
                return copy(src, par(p, 0) * 256 + par(p, 1), par(p, 2) + 1);
            }
            case 0x08: {                                       // read alarms {hi,lo,len-1}
                int addr = par(p, 0) * 256 + par(p, 1);
                int len = par(p, 2) + 1;
                st.refreshAlarms(addr, len);
                return copy(st.alarm, addr, len);
            }
            case 0x09: {                                       // reset counters {slot}
                st.counter[par(p, 0) & 0xFF] = 0;
                return ans(0x09, 0, 0, 0, 0);
            }
            case 0x0F: {                                       // backup conditions {c1,c2,c3,times,mode}
                for (int i = 0; i < 5; i++) {
                    byte v = (byte) par(p, i);
                    st.store[0][3954 + i] = v;
                    st.store[1][3954 + i] = v;
                    st.staging[3954 + i] = v;
                }
                int newActive = (par(p, 4) & 6) == 4 ? 1 : 0;  // 2 force main, 4 force backup, 0 auto
                if (newActive != st.active) {
                    st.active = newActive;
                    st.staging = st.cfg().clone();
                }
                return ans(0x0F, 0, 0, 0, 0);
            }
            case 0x06: {                                       // board write {slot,sub,a,b,c}
                int slot = par(p, 0) & 0xFF;
                int sub = par(p, 1);
                st.lastP3[slot] = par(p, 3);
                if (sub == 9) st.modem(slot).command9(par(p, 2), par(p, 3));
                else if (sub == 10) st.modem(slot).key(st, slot, par(p, 2), par(p, 3));
                return ans(6, 0, 0, 0, 0);
            }
            case 0x07: {                                       // board read {slot}
                int slot = par(p, 0) & 0xFF;
                int lo = 0, hi = 0;
                Modem m = st.modem[slot];
                if (m != null) {
                    m.read();
                    lo = m.lo;
                    hi = m.hi;
                }
                return ans(slot, ~st.lastP3[slot] & 0xFF, lo, hi, 0);
            }
            default:
                return ans(cmd, 0, 0, 0, 0);
            }
        }

        static byte[] copy(byte[] src, int addr, int len) {
            byte[] r = new byte[len];
            for (int i = 0; i < len; i++) if (addr + i < src.length) r[i] = src[addr + i];
            return r;
        }
    }
}
