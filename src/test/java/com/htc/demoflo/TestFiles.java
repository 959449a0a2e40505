package com.htc.demoflo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Files the tests put on the phone's storage. */
public final class TestFiles {
    private TestFiles() {
    }

    /** The file with the text, its folders made. */
    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /** A zip of the entries, each holding its own name; a name ending in "/" is a folder. */
    public static File zip(File zip, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(entry.getBytes());
                }
                out.closeEntry();
            }
        }
        return zip;
    }
}
