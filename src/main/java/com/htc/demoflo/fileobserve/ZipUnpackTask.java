/*
 * Unpacks zip archives found in the download folder into that same folder. On each timer run with
 * external storage mounted, every file ending in ".zip" is opened. Entries whose resolved path
 * falls outside the folder are skipped, folder entries are created, and each file entry is copied
 * out by extractEntry. An archive is deleted only when unzipFile reports success, so a failed one
 * is tried again on the next run.
 */
package com.htc.demoflo.fileobserve;

import android.os.Environment;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Task to extract files from zip
 */
public class ZipUnpackTask extends TimerTask {
    /**
     * The suffix test is case-sensitive, so "photos.ZIP" is never picked up.
     */
    private static final FileFilter zipFilter = new FileFilter() {
        public boolean accept(File pathname) {
            return pathname.getName().endsWith(".zip");
        }
    };

    /**
     * Writes one entry to path and returns true only when the copy finished without an
     * IOException.
     */
    private boolean extractEntry(ZipFile z, ZipEntry ze, String path) {
        boolean ret = true;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // 128 KiB, used both as the read buffer and as the output buffer size.
        int bufSize = 131072;
        byte[] data = new byte[bufSize];
        File f = new File(path);

        // An existing file whose length equals the entry size counts as already unpacked and
        // returns false. Any other length, including an unknown size of -1, makes it get deleted
        // and written again.
        if (f.exists()) {
            if (f.length() != ze.getSize()) {
                f.delete();
            } else {
                return false;
            }
        }

        try {
            is = z.getInputStream(ze);
            fos = new FileOutputStream(path);
            bos = new BufferedOutputStream(fos, bufSize);
            int readSize;
            while ((readSize = is.read(data, 0, bufSize)) != -1) {
                bos.write(data, 0, readSize);
            }
            bos.flush();
        } catch (IOException e) {
            LogUtils.info(TAG, "[unzipEntry] " + e.toString(), e);
            ret = false;
        } finally {
            try {
                if (bos != null) {
                    // Closing the buffered stream also flushes and closes fos beneath it.
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns false once any file entry fails, or if the archive cannot be opened or read. An
     * archive with a file that is already present returns false. Folders that the archive names
     * only in its file entries are made as well.
     */
    public boolean unzipFile(File zipFile, File dir) {
        boolean result = true;
        ZipFile zip = null;

        try {
            zip = new ZipFile(zipFile);
            Enumeration<?> zipEntries = zip.entries();
            String path = dir.getAbsolutePath() + File.separator;

            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) zipEntries.nextElement();
                String fileName = ze.getName();

                // A skipped entry leaves result unchanged, so an archive whose only problem was
                // unsafe entries is still deleted afterwards.
                if (!isInsideDir(dir, fileName)) {
                    LogUtils.warn(TAG, "[unzip] skip entry outside target folder: " + fileName);
                    continue;
                }

                if (ze.isDirectory()) {
                    new File(path + fileName).mkdirs();
                    continue;
                }

                // Parent folders are made even when the archive has no folder entry for them.
                new File(path + fileName).getParentFile().mkdirs();
                // extractEntry is called before the &&, so every later entry is still written
                // after one fails.
                result = extractEntry(zip, ze, path + fileName) && result;
            }
            LogUtils.info(TAG, "[unzip] zip file is unpacked");
        } catch (Exception e) {
            // Also reached when isInsideDir cannot resolve a path; the remaining entries are then
            // not processed.
            result = false;
            LogUtils.info(TAG, "[unzip] can't unzip file", e);
        } finally {
            if (null != zip) {
                try {
                    zip.close();
                } catch (IOException e) {
                    LogUtils.warn(TAG, "[unzip] close fail");
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Both paths are resolved canonically, so ".." and symbolic links are followed before the
     * compare. Example: dir /sdcard/Download with entry "../a.txt" resolves to /sdcard/a.txt,
     * which lacks the prefix "/sdcard/Download/" and is rejected. The added separator also keeps a
     * sibling such as /sdcard/DownloadX from matching.
     */
    private static boolean isInsideDir(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return new File(dir, name).getCanonicalPath().startsWith(base);
    }

    @Override
    public void run() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(DemoFLOConstants.DOWNLOAD_DIR);
            LogUtils.info(TAG, "[run] observe download folder:" + folder.getPath());

            // listFiles gives null when the folder is missing or unreadable; that run then does
            // nothing.
            File[] files = folder.listFiles(zipFilter);
            if (files != null) {
                for (File f : files) {
                    if (f != null) {
                        LogUtils.info(TAG, "[run] zip file:" + f.getPath());
                        // Unpacking into the scanned folder means a .zip stored inside an archive
                        // is itself unpacked on a later run.
                        if (unzipFile(f, new File(DemoFLOConstants.DOWNLOAD_DIR))) {
                            boolean result = f.delete();
                            LogUtils.info(TAG, "[run] " + f.toString() + " zip file is deleted: " + result);
                        }
                    }
                }
            }
        }
    }

    private static final String TAG = "NewZipObserver";
}
