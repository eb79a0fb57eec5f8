package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// Connection lists (*.csv) in the file chooser.
public class CsvFilter extends FileFilter {
    public boolean accept(File f) {
        // Directories stay listed so the chooser can browse into them, and the match ignores case.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
    }

    public String getDescription() {
        return "Connections (*.csv)";
    }
}
