/*
 * Walks a folder tree depth first and writes it into one zip file: ZipFolder opens the output, and
 * add recurses, giving each folder an entry ending in "/" and copying each file's bytes. Errors
 * are printed and the partial zip is removed; the caller gets no other signal.
 */
package com.briretix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder.
 */
public class ZIP {

    /**
     * Zips the contents of dir, its subfolders included, with entries relative to dir, into zip
     * (its folder is created). On failure no zip is left behind.
     */
    public static void ZipFolder(String dir, String zip) {
        File zipFile = new File(zip);
        if (zipFile.getParentFile() != null) zipFile.getParentFile().mkdirs();
        // The stream is closed before the catch block runs, so the delete acts on a closed file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            add(out, new File(dir), "");
        } catch (IOException e) {
            e.printStackTrace();
            zipFile.delete();
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The root folder itself gets no entry: for a dir holding b/c.txt the entries are "b/"
            // and "b/c.txt".
            if (!name.isEmpty()) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
            }
            File[] children = file.listFiles();
            // listFiles gives null for a folder it cannot read; throwing turns that into a failed
            // zip.
            if (children == null) throw new IOException("cannot list " + file);
            for (File child : children) {
                add(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        out.closeEntry();
    }
}
