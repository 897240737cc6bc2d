package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers that turn base64 images into files and bitmaps, and that downscale large bitmaps.
 */
public class ImageTools {

    /**
     * Function for save bitmap
     *
     */
    public static void saveBitmap(Bitmap bm, String absolutePath) throws IOException {
        File file = new File(absolutePath);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if ((!absolutePath.endsWith("jpg")) && (!absolutePath.endsWith("jpeg"))) {
                if (absolutePath.endsWith("webp")) {
                    bm.compress(Bitmap.CompressFormat.WEBP, 100, out);
                } else {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
        } catch (Exception e) {
            File failFile = new File(absolutePath);
            if (failFile.exists()) {
                failFile.delete();
            }
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MSDKLog.e("", "saveBitmap with error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * The lists are paired by position: base64Arr[i] is written to savedPaths[i], so savedPaths
     * must be at least as long as base64Arr.
     */
    private static void saveBitmap(ArrayList<String> base64Arr, ArrayList<String> savedPaths) throws IOException {
        for (int i = 0; i < base64Arr.size(); i++) {
            byte[] decodedString = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
            // Data that does not decode to an image gives null here, which makes the save below
            // throw and run the cleanup.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            String absolutePath = savedPaths.get(i);
            try {
                saveBitmap(decodedByte, absolutePath);
            } catch (Exception e) {
                // On the first failure, every path in savedPaths is deleted, including files
                // written earlier in this loop. This leaves none or all of the batch on disk.
                for (String savedPath : savedPaths) {
                    File failFile = new File(savedPath);
                    if (failFile.exists()) {
                        failFile.delete();
                    }
                }
                throw e;
            }
        }
    }

    /**
     * <p> Callback interface definition of {@link ImageTools#convertBase64ToImage(ArrayList, ArrayList, ArrayList, IGetImagePathAndBitmapCallback)}.
     */
    public interface IGetImagePathAndBitmapCallback {
        void onSuccess(HashMap<String, String> allImagePaths, HashMap<String, Bitmap> allImageBitmaps);

        void onError(String error);
    }

    /**
     * Callback interface definition of {@link ImageTools#convertBase64ToImage(ArrayList, ArrayList, ArrayList, IGetImagePathCallback)}
     */
    public interface IGetImagePathCallback {
        void onSuccess(ArrayList<String> allImagePaths);

        void onError(String error);
    }

    /**
     * Callback interface definition of {@link ImageTools#convertBase64ToImage(ArrayList, ArrayList, ArrayList, IGetBitmapCallback)}
     */
    public interface IGetBitmapCallback {
        void onSuccess(HashMap<String, Bitmap> allImageBitmaps);

        void onError(String error);
    }

    /**
     * <p> Convert base64 format images to bitmap and image store paths.
     *
     * @param base64Arr               base64 format image list
     * @param savedImagePaths         image paths of base64 format images list
     * @param allUris                 a list containing uris correctly and image url required to be downloaded
     * @param getImagePathAndBitmapCb "convertBase64ToImage"  will return a hashMap key by each uri instance, its value is path of the image and its bitmap instance
     */
    public static void convertBase64ToImage(ArrayList<String> base64Arr,
                                            ArrayList<String> savedImagePaths, ArrayList<String> allUris,
                                            IGetImagePathAndBitmapCallback getImagePathAndBitmapCb) {
        // Work runs on a new thread, so both callbacks are invoked on that thread and not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveBitmap(base64Arr, savedImagePaths);
                } catch (Exception e) {
                    if (getImagePathAndBitmapCb != null) {
                        getImagePathAndBitmapCb.onError(e.getMessage());
                    }
                }
                int j = 0;
                HashMap<String, String> allImagePaths = new HashMap<>();
                HashMap<String, Bitmap> allBitmaps = new HashMap<>();
                for (int i = 0; i < allUris.size(); i++) {
                    String actPath;
                    if (Patterns.WEB_URL.matcher(allUris.get(i)).matches()) {
                        actPath = savedImagePaths.get(j);
                        j++;
                    } else {
                        actPath = allUris.get(i);
                    }
                    // A repeated URI overwrites its earlier map entry, but it still advances j.
                    allImagePaths.put(allUris.get(i), actPath);
                    // decodeFile gives null for a missing or unreadable file, so map values can be
                    // null.
                    allBitmaps.put(allUris.get(i), BitmapFactory.decodeFile(actPath));
                }

                if (getImagePathAndBitmapCb != null) {
                    getImagePathAndBitmapCb.onSuccess(allImagePaths, allBitmaps);
                }
            }
        }).start();
    }

    /**
     * <p> Convert base64 format images to image paths.
     *
     * @param base64Arr           base64 format image list
     * @param savedImagePaths     image paths of base64 format images list
     * @param allUris             a list containing uris correctly and image url required to be downloaded
     * @param getImagePathAbsPath "convertBase64ToImage" will return image paths of every uri instance, web urls replaced by the saved image paths
     */
    public static void convertBase64ToImage(ArrayList<String> base64Arr,
                                            ArrayList<String> savedImagePaths, ArrayList<String> allUris,
                                            IGetImagePathCallback getImagePathAbsPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveBitmap(base64Arr, savedImagePaths);
                } catch (Exception e) {
                    if (getImagePathAbsPath != null) {
                        getImagePathAbsPath.onError(e.getMessage());
                    }
                }
                int j = 0;
                // This rewrites allUris in place and hands the same list to onSuccess, so the
                // caller's list is changed.
                for (int i = 0; i < allUris.size(); i++) {
                    if (Patterns.WEB_URL.matcher(allUris.get(i)).matches()) {
                        allUris.set(i, savedImagePaths.get(j));
                        j++;
                    }
                }
                if (getImagePathAbsPath != null) {
                    getImagePathAbsPath.onSuccess(allUris);
                }
            }
        }).start();
    }

    /**
     * <p> Convert base64 format images to bitmap instances.
     *
     * @param base64Arr        base64 format image list
     * @param savedImagePaths  image paths of base64 format images list
     * @param allUris          a list containing uris correctly and image url required to be downloaded
     * @param getAllImageBitmapCb "convertBase64ToImage" will return a hashMap key by each uri instance, its value is bitmap instance of that uri
     */
    public static void convertBase64ToImage(ArrayList<String> base64Arr,
                                            ArrayList<String> savedImagePaths, ArrayList<String> allUris,
                                            IGetBitmapCallback getAllImageBitmapCb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No files are written in this overload. Bitmaps come straight from the base64
                // data, kept in input order, so the j-th web URL gets the j-th decoded image.
                Bitmap[] allImageBitmaps = new Bitmap[base64Arr.size()];
                HashMap<String, Bitmap> mapBitmaps = new HashMap<>();
                for (int i = 0; i < base64Arr.size(); i++) {
                    byte[] decodedString = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
                    allImageBitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0,
                            decodedString.length);
                }
                int j = 0;
                for (int i = 0; i < allUris.size(); i++) {
                    String uri = allUris.get(i);
                    if (Patterns.WEB_URL.matcher(uri).matches()) {
                        mapBitmaps.put(uri, allImageBitmaps[j]);
                        j++;
                    } else {
                        // Entries that are not web URLs are read as local file paths, and the
                        // value is null if the file cannot be decoded.
                        mapBitmaps.put(uri, BitmapFactory.decodeFile(uri));
                    }
                }
                if (getAllImageBitmapCb != null) {
                    getAllImageBitmapCb.onSuccess(mapBitmaps);
                }
            }
        }).start();
    }

    /**
     * <p> Function for compressing image bitmap.
     *
     * @param img           bitmap of image required to be compressed
     * @param sizeThreshold max pixels of image
     * @return a compressed image
     */
    public static Bitmap imageCompress(Bitmap img, int sizeThreshold) {
        // The threshold is a pixel count, so its square root is the per-side limit. For example,
        // 1,000,000 gives 1000.
        double scaledMaxSize = Math.sqrt((double) sizeThreshold);  // Calculate the max length and height of scaled image
        Matrix matrix;
        // Scaling happens only when a side exceeds that limit. Otherwise the same Bitmap instance
        // is returned, not a copy.
        if (img.getWidth() > scaledMaxSize || img.getHeight() > scaledMaxSize) {
            matrix = new Matrix();
            float scaled = (float) Math.max(scaledMaxSize / img.getWidth(), scaledMaxSize / img.getHeight());
            matrix.postScale(scaled, scaled);
            return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        }
        return img;
    }
}
