/*
 * Stream helpers: reading a stream fully into a UTF-8 string, and writing a byte array to a file,
 * with failure reported as false.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIOUtils {

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readFile(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding after all bytes are read keeps multi-byte characters that span two
            // 8192-byte reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static boolean writeFileFromBytesByStream(File file, byte[] bytes) {
        // FileOutputStream replaces any existing content, and the stream closes even when the
        // write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
