// Stand-in for the Play expansion zip library's APKExpansionSupport (over java.util.zip, see
// ZipResourceFile): finds the app's main and patch expansion files and opens them as one.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * main.MAIN.PACKAGE.obb and patch.PATCH.PACKAGE.obb in external storage's Android/obb/PACKAGE/, each when
     * its version is above 0 and the file is there; null when neither is.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zip = null;
        String[] kinds = {"main", "patch"};
        int[] versions = {mainVersion, patchVersion};
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, kinds[i] + "." + versions[i] + "." + packageName + ".obb");
            if (versions[i] > 0 && file.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile(file.getPath());
                } else {
                    zip.addPatchFile(file.getPath());
                }
            }
        }
        return zip;
    }
}
