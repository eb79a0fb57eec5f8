package common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

// "Set up route": sends the commands of a .rou file, one hex frame per line (as SendCommand).
public class MakeRoute extends SendCommand {

    public MakeRoute(File fl) {
        super(readLines(fl), false, true);
    }

    static String[] readLines(File fl) {
        Vector lines = new Vector();
        try {
            for (Object line : Files.readAllLines(fl.toPath()))
                if (line.toString().trim().length() > 0)
                    lines.add(line.toString().trim());
        } catch (IOException ex) {
            System.out.println(ex);
        }
        return (String[]) lines.toArray(new String[0]);
    }
}
