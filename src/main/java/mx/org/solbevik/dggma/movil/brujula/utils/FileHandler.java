/*
 * Creates a named folder under the app's private files directory if it is absent, then writes
 * strings into files there. The folder path is fixed once, in the constructor, and both write
 * methods build on it; write passes I/O errors to the caller while writeTxt prints and swallows
 * them.
 */
package mx.org.solbevik.dggma.movil.brujula.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler {

    private String absolutePath;

    public FileHandler(Context context, String directory) {
        File folder = new File(context.getFilesDir(), directory);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        absolutePath = folder.getPath();
    }

    public String getDir() {
        return absolutePath;
    }

    public void write(String name, String content) throws IOException {
        // Skips silently, with no exception, when content is null. An existing file of the same
        // name is overwritten.
        if (content != null) {
            FileOutputStream out = new FileOutputStream(absolutePath + File.separator + name);
            try {
                // Bytes use the platform default charset.
                out.write(content.getBytes());
            } finally {
                // Closing in finally releases the file even when write throws.
                out.close();
            }
        }
    }

    /**
     * Same result as write, but any exception, from opening, writing or closing, is only printed,
     * so callers never learn of a failure.
     */
    public void writeTxt(String name, String content) {
        if (content != null) {
            try {
                FileOutputStream out = new FileOutputStream(absolutePath + File.separator + name);
                try {
                    out.write(content.getBytes());
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
