/*
 * Appends a byte range to a file under a directory, creating the directory when needed and closing
 * the stream even when the write throws.
 */
package cn.elvimex.voicecall.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件写入
 */
public final class FileWriter {

    /**
     * Appends the first len bytes of buf to dir/name, creating dir when missing.
     */
    public static void writeBytes(byte[] buf, String dir, String name, int len) throws IOException {
        File folder = new File(dir);
        if (!folder.exists())
            folder.mkdirs();
        // The true flag opens the file in append mode, so repeated calls add to the end; len must
        // not exceed buf.length or write throws.
        FileOutputStream out = new FileOutputStream(new File(folder, name), true);
        try {
            out.write(buf, 0, len);
        } finally {
            out.close();
        }
    }
}
