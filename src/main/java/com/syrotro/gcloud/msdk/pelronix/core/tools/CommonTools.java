/*
 * Static helpers that turn Intent extras, Bundles, Maps and URI query strings into JSON text or
 * Bundles, check whether a package is installed, and read files out of a document tree.
 * getIntentExtra hands its work to bundleToJson, and getDatasFromUri walks a tree URI, passes each
 * matching file to readParcelFile and Base64-encodes the bytes it gets back. The two query parsers
 * split the query the same way: one fills a Bundle, the other builds a JSON string and returns
 * "{}" on every failure path. No state is kept between calls.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTools {
    /**
     * JSONObject(Map) takes each entry as a string pair, so a map holding a→"1" comes back as the
     * text {"a":"1"}.
     */
    public static String convertMapToString(Map<String,String> map){
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * A null Intent throws NullPointerException here, and an Intent without extras gives "{}"
     * through bundleToJson.
     */
    public static String getIntentExtra(Intent intent){
        String ret = "";
        ret = bundleToJson(intent.getExtras());
        return ret;
    }

    public static ArrayList<String> getEmptyStringArray(){
        return new ArrayList<String>();
    }

    public static void addStringToArray(String key, ArrayList<String> keyArray){
        keyArray.add(key);
    }

    /**
     * The uri argument is passed to getPackageInfo as a package name with flags 0. An absent
     * package throws NameNotFoundException, which this method turns into false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        if (context == null || uri == null){
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Each value goes in as returned by Bundle.get. A value that JSONObject rejects, such as a
     * Double NaN, throws JSONException, which is logged; that key is skipped and the remaining
     * keys are still added. A null Bundle yields "{}".
     */
    public static String bundleToJson(Bundle input){
        JSONObject jsonObject = new JSONObject();
        if(input != null){
            for(String key:input.keySet()){
                try {
                    jsonObject.put(key, input.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", "bundleToJson with error: " + e.getMessage());
                }
            }
        }
        return jsonObject.toString();
    }

    // 读取目录下所有名字含 "guest" 的文件，内容以 Base64 返回
    public static ArrayList<String> getDatasFromUri(Context context, String uriStr){
        ArrayList<String> ret = new ArrayList<>();
        Uri uri = Uri.parse(uriStr);
        DocumentFile fileTree = DocumentFile.fromTreeUri(context, uri);
        for (DocumentFile documentFile : fileTree.listFiles()) {
            // getName is checked for null first because a document may have no display name. The
            // match is case-sensitive, so "Guest.dat" is not picked up.
            if(documentFile.getName()!=null && documentFile.isFile() && documentFile.getName().contains("guest")) {
                MSDKLog.d("", "found guest file:" + documentFile.getUri().toString());
                Uri sourceUri = documentFile.getUri();
                byte[] bytes = readParcelFile(context, sourceUri);
                // A file that reads as null or as zero bytes adds nothing, so the list can be
                // shorter than the number of matching files. Base64.DEFAULT wraps its output into
                // lines.
                if (null !=bytes && bytes.length > 0) {
                    ret.add(Base64.encodeToString(bytes, Base64.DEFAULT));
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when either argument is null or when any step throws, for example on a missing
     * file or a permission denial. Otherwise it does a single read into a buffer sized by
     * available().
     */
    public static byte[] readParcelFile(Context context,Uri sourceUri) {
        if(null == context || null == sourceUri){
            return null;
        }
        ParcelFileDescriptor pfd = null;
        ParcelFileDescriptor.AutoCloseInputStream cis = null;
        byte[] bytes = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(sourceUri, "r");
            cis = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            int size = cis.available();
            bytes = new byte[size];
            if (cis.read(bytes) != size) {
                MSDKLog.e("","read failed!");
            }
            pfd.close();
        } catch (Exception e) {
            MSDKLog.e("",e.getMessage());
            bytes = null;
        }finally {
            // The finally block closes the stream even when an exception skipped the explicit
            // pfd.close() above.
            try {
                if(cis != null) {
                    cis.close();
                }
            }catch (IOException e){
                MSDKLog.e("",e.getMessage());
            }
        }
        return bytes;
    }

    // uri query转换成bundle
    public static Bundle parseUriQuery2Bundle(Uri uri){
        // getQuery returns the decoded query, so percent escapes are already resolved before
        // splitting. For example, "a=1&b&c=3" gives a→"1", b→"" and c→"3", and a repeated key
        // overwrites the earlier value.
        Bundle bundle = new Bundle();
        if(null != uri) {
            String query = uri.getQuery();
            try {
                if (!TextUtils.isEmpty(query)) {
                    String[] queryParams = query.split("[&]");
                    if (queryParams.length > 0) {
                        String[] temp = null;
                        for (int i = 0; i < queryParams.length; i++) {
                            // split drops trailing empty strings, so "k=" yields a one-element
                            // array and k is stored with an empty value.
                            temp = queryParams[i].split("[=]");
                            if (temp.length > 1) {
                                bundle.putString(temp[0], temp[1]);
                            }else{
                                bundle.putString(temp[0], "");
                            }
                        }
                    }
                }else {
                    MSDKLog.e("","url has no params");
                }
            } catch (Exception exp) {
                MSDKLog.e("",exp.getMessage());
            }
        }
        return bundle;
    }

    // uri query转换成json string
    public static String parseUriQuery2Json(Uri uri){
        // Splits the query the same way as parseUriQuery2Bundle, and every value is stored as a
        // string, so "n=5" becomes "5", not 5. Each empty, null or failing case returns the
        // literal "{}", so callers always receive parseable JSON.
        if(null != uri) {
            String query = uri.getQuery();
            try {
                if (!TextUtils.isEmpty(query)) {
                    String[] queryParams = query.split("[&]");
                    // A query made only of separators, such as "&&", splits to an empty array
                    // because the trailing empty strings are dropped, and that lands in the else
                    // branch.
                    if (queryParams.length > 0) {
                        String[] temp = null;
                        JSONObject object = new JSONObject();
                        for (int i = 0; i < queryParams.length; i++) {
                            temp = queryParams[i].split("[=]");
                            if (temp.length > 1) {
                                object.put(temp[0], temp[1]);
                            }else {
                                object.put(temp[0], "");
                            }
                        }
                        return object.toString();
                    }else{
                        return "{}"; // 空的json数据
                    }
                }else {
                    MSDKLog.e("","url has no params");
                    return "{}"; // 空的json数据
                }
            } catch (Exception exp) {
                MSDKLog.e("",exp.getMessage());
                return "{}"; // 空的json数据
            }
        }else{
            return "{}"; // 空的json数据
        }
    }

    public static Object getNull(){
        return null;
    }

    public static boolean isNull(Object obj){
        return null == obj;
    }
}
