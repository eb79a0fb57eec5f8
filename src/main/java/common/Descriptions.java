package common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

// Channel and port descriptions of the 15 slots, kept in the .dsc file beside the .mcf.
// File: per slot the board id, the count, then (index, name) pairs.
public class Descriptions {
    public int[] boardId = new int[15];
    public Vector[] list = new Vector[15];

    public Descriptions() {
        for (int i = 0; i < 15; i++)
            list[i] = new Vector();
    }

    /**
     * slot is 0-based, 0..14.
     */
    public void add(int slot, int index, String name) {
        list[slot].add(new IntStringClass(index, name));
    }

    public int getIndex(int slot, int i) {
        return ((IntStringClass) list[slot].get(i)).getData();
    }

    public String getName(int slot, int i) {
        return list[slot].get(i).toString();
    }

    public void clearAll() {
        for (int i = 0; i < 15; i++) {
            boardId[i] = 0;
            list[i].clear();
        }
    }

    // loads the descriptions of a configuration that was just loaded, then builds its rack;
    // while the windows of the one before are still there, nothing was loaded
    public void readFromFile(String path) {
        if (Mux.rackFrame != null)
            return;
        // Cleared first, so the lists never mix with those of the configuration before.
        clearAll();
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            for (int slot = 0; slot < 15; slot++) {
                boardId[slot] = in.readInt();
                int n = in.readInt();
                for (int i = 0; i < n; i++)
                    add(slot, in.readInt(), in.readUTF());
            }
        } catch (IOException ex) {
            // A short or unreadable file leaves no descriptions rather than a partial set.
            clearAll();
        }
        // The rack is built whether or not the file could be read.
        InitRack.run();
    }

    public void writeToFile(String path) {
        // The lists are refreshed from the rack first, when a rack exists.
        if (Mux.rack != null)
            Mux.rack.fillDesctiptions();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            // The write order must stay in step with readFromFile: id, count, then the index/name
            // pairs for each of the 15 slots.
            for (int slot = 0; slot < 15; slot++) {
                out.writeInt(boardId[slot]);
                out.writeInt(list[slot].size());
                for (int i = 0; i < list[slot].size(); i++) {
                    out.writeInt(getIndex(slot, i));
                    out.writeUTF(getName(slot, i));
                }
            }
        } catch (IOException ex) {
            System.out.println(ex);
        }
    }
}
