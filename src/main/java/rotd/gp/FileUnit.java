package rotd.gp;

import java.io.File;

/**
 * File helpers for the resource cache.
 */
public class FileUnit {

    /**
     * Deletes everything under the folder at path; the folder itself stays so later saves still
     * find it. A null path does nothing.
     */
    public static void deleteFile(String path) {
        if (path == null) return;
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing path or a plain file, and then nothing happens.
        if (files == null) return;
        for (File f : files) {
            deleteTree(f);
        }
    }

    private static void deleteTree(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteTree(f);
                }
            }
        }
        // Children go first, because File.delete cannot remove a folder that still has entries.
        file.delete();
    }
}
