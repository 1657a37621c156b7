package utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Deletes the file if it exists, makes its folder, then creates it empty.
     */
    public static boolean createFileByDeleteOldFile(File file) {
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
