/*
 * Runs off the main thread to prepare compressed native libraries. It reads a list of entries from
 * the oodle_compress_config.json asset, copies each listed file from nativeLibraryDir into an
 * app_libs directory, and decompresses it there under the name without "_cp". After each
 * decompression the copied intermediate file is deleted. One status is posted back through
 * onFinishSoFiles on the main thread, and only status 1 carries the directory path. The context
 * must be an lgame instance, because every report casts it to that type.
 */
package com.tencent.lolm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.utils.RowFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CopySoFilesRunnable implements Runnable {
    private static final String TAG = "CopySoFilesRunnable";
    private Context context;
    /**
     * Bound to the main looper, so every onFinishSoFiles call runs on the main thread.
     */
    private Handler mainHandler;
    public CopySoFilesRunnable(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        //调用解压处理的方法，注意性能
        List<AssetItem> decompressFileInfos = RowFileUtils.readJsonFileFromAsset(context, "oodle_compress_config.json");
        // Status 3: the config list is missing or empty.
        if(decompressFileInfos == null || decompressFileInfos.size() < 1) {
            Log.e(TAG, "CopySoFilesRunnable run decompressFileInfos = null");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    //UI更新操作，主线程执行
                    ((lgame)context).onFinishSoFiles("", 3);
                }
            });
            return;
        }

        int finalCopiedFiles = 0;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String soPath = applicationInfo.nativeLibraryDir;

        File folder = new File(soPath);
        // listFiles returns null when the directory cannot be read, which is treated like an empty
        // directory and reported as status 4.
        File[] soFiles = folder.listFiles();

        if (soFiles == null || soFiles.length < 1) {
            Log.e(TAG, "run no soFiles!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    //UI更新操作，主线程执行
                    ((lgame)context).onFinishSoFiles("", 4);
                }
            });
            return;
        }

        File appInternalDir = RowFileUtils.createAppLibsDirectory(context, "app_libs");

        // Space estimate: the sum of the config entry sizes plus every file in the library
        // directory; for example, entries of 10 and 20 bytes plus 100 bytes of libraries require
        // 130.
        long allNeedProcessFilesSpace = 0;//总共需要占用的空间大小
        //加上需要解压处理的文件大小
        for(AssetItem decompressItem:decompressFileInfos){
            allNeedProcessFilesSpace += decompressItem.getSize();
        }

        //计算待处理目录空间大小
        for(File soFile:soFiles){
            allNeedProcessFilesSpace += soFile.length();
        }

        Log.i(TAG, "allNeedProcessFilesSpace = " + allNeedProcessFilesSpace);

        //空间验证
        if(!RowFileUtils.hasEnoughSpace(context, allNeedProcessFilesSpace)){
            Log.e(TAG, "there is no enough space to copy and decompress!! please clear space");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    //UI更新操作，主线程执行
                    ((lgame)context).onFinishSoFiles("", 2);
                }
            });
            return;
        }

        // The total counts config entries, so any skipped, failed or undecompressed entry leaves
        // finalDecompressedFiles below it.
        int finalTotalFiles = decompressFileInfos.size();
        int finalDecompressedFiles = 0;
        for(AssetItem item : decompressFileInfos){
            String name = item.getName();
            String soFilePath = soPath + File.separator + name;
            File soFile = new File(soFilePath);

            // A missing source file is skipped; it counts against the final status.
            if (!soFile.exists()) {
                Log.e(TAG, "run copy src file !srcFile.exists: " + soFilePath);
                continue;
            }

            File destinationFile = new File(appInternalDir, item.getName()); //将 file 添加到包名下的目录
            try {
                RowFileUtils.copyFile(soFile, destinationFile);
                finalCopiedFiles++;
                //解压处理
                Log.i(TAG, "CopySoFilesRunnable run soFile: " + soFile + " destFile: " + destinationFile);


                String srcFilePath = destinationFile.getAbsolutePath();
                // "_cp" is removed from the file name only. For example, .../app_libs/libx_cp.so
                // becomes .../app_libs/libx.so.
                String destFilePath = new File(appInternalDir, item.getName().replace("_cp", "")).getAbsolutePath();
                // A result of 0 means success; any other value is only logged, and the loop moves
                // on to the next entry.
                int decompressResult = RowFileUtils.OodleDecompressFile(srcFilePath, destFilePath);
                if (decompressResult == 0)//解压成功
                {
                    finalDecompressedFiles++;
                    Log.i(TAG, "CopySoFilesRunnable decompressResult ok: " + destFilePath);
                }
                else//解压失败
                {
                    Log.i(TAG, "CopySoFilesRunnable decompressResult fail: " + srcFilePath);
                }

                // The copied intermediate file is deleted whether decompression succeeded or not.
                destinationFile.delete();//删除中间文件 _cp 尾标的中间过渡文件

                Log.i(TAG, "finalCopiedFiles= " + finalCopiedFiles
                        + " finalTotalFiles = " + finalTotalFiles);

            } catch (IOException e) {
                // A failed copy skips that file, which counts against the final status.
                e.printStackTrace();
            }
        }

        // 在完成文件拷贝等耗时操作后，使用 Handler 发送消息回主线程进行 UI 更新

        // Status 1 only when every config entry was decompressed; otherwise status 4.
        final boolean allDecompressed = finalDecompressedFiles == finalTotalFiles;
        // The app_libs path is reported only on full success; every other outcome reports an empty
        // path with status 4.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //UI更新操作，主线程执行
                if (allDecompressed) {
                    ((lgame)context).onFinishSoFiles(appInternalDir.getAbsolutePath(),1);
                } else {
                    ((lgame)context).onFinishSoFiles("", 4);
                }
            }
        });

    }
}
