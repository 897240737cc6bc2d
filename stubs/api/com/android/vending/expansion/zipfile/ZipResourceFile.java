// Stand-in for the Play expansion zip library's ZipResourceFile, a small working replacement over
// java.util.zip: one or more expansion zip files read as one; a later file (the patch) hides the same
// entry of an earlier one (the main file).
package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final List<String> zipFileNames = new ArrayList<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        new ZipFile(zipFileName).close();
        zipFileNames.add(0, zipFileName);
    }

    /**
     * The entry's bytes, held in memory (available() gives the whole size), from the patch first; null when
     * no file holds the entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (String zipFileName : zipFileNames) {
            try (ZipFile zip = new ZipFile(zipFileName)) {
                ZipEntry entry = zip.getEntry(assetPath);
                if (entry == null || entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = zip.getInputStream(entry)) {
                    in.transferTo(out);
                }
                return new ByteArrayInputStream(out.toByteArray());
            }
        }
        return null;
    }
}
