/*
 * Abstract base for screen recorders: it holds the shared recording state (capture source, video
 * size, activity, temporary video path, listener) and leaves the capture itself to subclasses
 * through abstract methods. Editing requests arrive as JSON and become VideoEditInfo lists.
 * executeNativeGenerate turns these into VideoCutAudioInfo arrays and passes them to
 * MMCodecSdk.VideoCutMerge. The codec answers through the RecordCallback registered in
 * setRecordListener: onVideoTime runs handleTimeArray, which builds one VideoInfo per output
 * (saved cover, sampled MD5, size, duration) and sends them to the listener as a JSON array. Other
 * helpers make covers or MD5 maps for given paths, save videos to the gallery, and join header or
 * tail clips through a transcoder loaded by reflection and the native VideoMergeNdk.
 */
package com.rallaria.pandora.nsr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.VideoEditInfo;
import com.rallaria.pandora.srp.VideoInfo;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.record.RenderTextureRecordService;
import com.rallaria.pandora.srp.media.record.ScreenRecordService;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.sdk.RecordCallback;
import com.rallaria.pandora.srp.sdk.Timestamp;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.util.GalleryUtils;
import com.rallaria.pandora.srp.util.PathUtil;
import com.rallaria.pandora.srp.util.PermissionUtil;
import com.rallaria.pandora.srp.util.SecurityUtil;
import com.rallaria.pandora.srp.util.Utility;
import com.rallaria.pandora.srp.util.VideoUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the two constructors, only the one-argument form sets mGameAct; the no-argument form leaves
 * it null.
 */
public abstract class IRecorderProtocol {

    private static final String TAG = "PSR IRecorderProtocol";
    /**
     * setCaptureSource accepts only these three values, and initRecordEnv resets the source to
     * CaptureSource_System.
     */
    protected static final int CaptureSource_System = 0;
    protected static final int CaptureSource_Texture = 1;
    protected static final int CaptureSource_Surface = 2;

    /**
     * Segments whose endTime minus startTime is below this value are left out of the cut request
     * in executeNativeGenerate. The value is in the same units as the timestamps.
     */
    private static final long DEFAULT_MIN_TIME = 3000;      //最短切片要求
    /**
     * getVideoChanceToMD5 hashes this many bytes from the head and the same number from the tail,
     * so its buffer is twice this size.
     */
    private static final int DEFAULT_ENCRYPT_LENGTH = 256; // md5 计算文件长度，单位 bytes
    /**
     * Default bound for both cover dimensions when settings keys 100016 and 100017 are not set.
     */
    private static final int DEFAULT_COVER_SIZE = 200; //cover 默认的尺寸
    protected final static int REQUEST_CODE_SCREEN_CAPTURE = 111;

    protected OnRecordListener mSRListener;
    /**
     * Static, so every recorder instance shares the same value.
     */
    protected static int mRecordType;
    protected VirtualDisplay mDisplay;
    /**
     * mVideoWidth and mVideoHeight start at zero. createThumbnail fills them from the first frame
     * it decodes while they are still zero, and createOneVideoInfo copies them into every
     * VideoInfo.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;
    protected int mCaptureSource; //游戏截屏 or 全局截屏
    protected MediaProjection mMediaProjection;
    protected Activity mAct;
    /**
     * generateMomentVideo passes this value into each VideoEditInfo it builds.
     * executeNativeGenerate sets it to null once the cut request has been submitted.
     */
    protected String mVideoPathTmp;
    protected long mTraceBegin = 0;
    /**
     * Zero or less turns the free-space check off.
     */
    protected int mMinAvailableSpaceMB = 0; //最小可用空间阀值,单位 MB

    public interface CutMergeListener {
        void onCutMergeResult(long[][] videoTime);
    }


    /**
     * Set only by the one-argument constructor; nothing else in this class reads it.
     */
    protected Activity mGameAct;

    public abstract void prepareRecordEnv(int captureSource);

    public abstract void setCaptureTexture(long eglDisplay, int textureId, int writeIndex);

    public abstract void onPostRender();

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void stopRecord();

    /**
     * Empty default hook that subclasses may override; stopServiceIfNeed below works the same way.
     */
    public void startRecord() {

    }

    public void stopServiceIfNeed() {

    }

    //初始化一些基本配置
    public void initRecordEnv(Activity act) {
        // The source is reset every time, so a setCaptureSource call made before initRecordEnv is
        // overwritten.
        mAct = act;
        mCaptureSource = CaptureSource_System;
    }

    public IRecorderProtocol(Activity gameAct) {
        mGameAct = gameAct;
    }

    public IRecorderProtocol() {

    }

    /**
     * Any value other than the three constants is ignored, and the previous source stays in place.
     */
    public void setCaptureSource(int captureSource) {
        if (captureSource == CaptureSource_Texture) {
            mCaptureSource = CaptureSource_Texture;
        } else if (captureSource == CaptureSource_System) {
            mCaptureSource = CaptureSource_System;
        } else if (captureSource == CaptureSource_Surface) {
            mCaptureSource = CaptureSource_Surface;
        }
    }

    public int getCaptureSource() {
        return mCaptureSource;
    }

    //判断磁盘空间是否足够 ，通过设置minAvailableSpaceMB来调整阀值
    public boolean isFreeDiskSpaceEnough() {
        // With a threshold of zero, external storage is never queried and the check passes.
        if (mMinAvailableSpaceMB > 0) {
            long freeStorage = (long) Utility.Space.getExternalAvailableSpaceInMB();
            // The MB figure is truncated to an int before the comparison. For example, 150 MB free
            // against a threshold of 200 returns false.
            return (int) freeStorage >= mMinAvailableSpaceMB;
        }

        return true;
    }

    //设置可用安大小阀值，单位MB
    public void setMinAvailableSpaceMB(int minAvailableSpaceMB) {
        // Negative inputs are clamped to zero, which turns the check off.
        mMinAvailableSpaceMB = Math.max(0, minAvailableSpaceMB);
    }

    public void setRecordListener(OnRecordListener listener) {
        mSRListener = listener;
        // The same listener goes to both service classes through their static setters, so their
        // results reach the same receiver as this class's results.
        ScreenRecordService.setScreenRecordListener(listener);
        RenderTextureRecordService.setScreenRecordListener(listener);
        // The codec callback reads mSRListener when it fires, not when it is registered, so a
        // listener set later still receives results.
        MMCodecSdk.getInstance().SetCallback(RecordCallback.class, new RecordCallback() {

            @Override
            public void onStatus(int status, int speed, VideoCutAudioInfo[] videoCutAudioInfoArray) {
                // 合并结果端智能切割 实际执行情况
                LogUtil.d(TAG, "statusCode " + status + " , speed : " + speed);
                // The event ID comes from the first cut info. A null array, a null first entry or
                // an ID of -1 falls back to 3.
                int eventID = videoCutAudioInfoArray != null
                        && videoCutAudioInfoArray[0] != null
                        && videoCutAudioInfoArray[0].eventID != -1
                        ? videoCutAudioInfoArray[0].eventID : 3;
                if (mSRListener != null)
                    mSRListener.onRecordResult(
                            eventID,
                            status,
                            "{\"speed\":" + speed + "}");
            }

            @Override
            public void onVideoTime(long[][] originalTimeStamp, long[][] trueTimeStamp, VideoCutAudioInfo[] videoCutAudioInfoArray) {
                handleTimeArray(originalTimeStamp, trueTimeStamp, videoCutAudioInfoArray);
            }
        });
    }

    /**
     * Builds one VideoCutAudioInfo per edit and submits them all in one VideoCutMerge call.
     * Results come back asynchronously through the RecordCallback, not from this method. Header
     * and tail paths, and the cover flag, are applied to every entry.
     */
    private void executeNativeGenerate(List<VideoEditInfo> list, String headerVideoPath, String tailVideoPath, boolean withCover) {
        VideoCutAudioInfo[] videoCutAudioArray = new VideoCutAudioInfo[list.size()];

        // Read before the try block so the catch can still report this edit's event ID. The list
        // must not be empty, because get(0) here runs outside the try.
        VideoEditInfo edit = list.get(0);
        try {
            for (int i = 0; i < list.size(); i++) {
                VideoEditInfo item = list.get(i);

                videoCutAudioArray[i] = new VideoCutAudioInfo();

                String videoPath = item.destVideo;
                // The output path is replaced by a generated one when the event ID is -1, when the
                // path is empty, or when the file does not exist.
                if (item.eventID == -1 || (videoPath.isEmpty() || !(new File(videoPath).exists()))) {
                    videoPath = PathUtil.createVideoFilePath(i, 5);
                }

                videoCutAudioArray[i].eventID = item.eventID;
//                封面
                videoCutAudioArray[i].withCover = withCover;
//                尾巴视频路径
                videoCutAudioArray[i].tailVideoPath = tailVideoPath;
//                剧情特效（播放速率）
                videoCutAudioArray[i].speed = item.speed;
                videoCutAudioArray[i].headerVideoPath = headerVideoPath;
                videoCutAudioArray[i].srcVideoPath = item.srcVideo;
                videoCutAudioArray[i].destVideoPath = videoPath;
                // 设置背景音乐
                videoCutAudioArray[i].srcAudioFilePath = item.bgmFilePath;
                // 设置视频片段信息，多个精彩片段
                videoCutAudioArray[i].timestamps = new Timestamp[item.tss.length];
                for (int index = 0; index < item.tss.length; index++) {
                    // 时间戳最小不得小于3秒
                    if (item.tss[index].endTime - item.tss[index].startTime >= DEFAULT_MIN_TIME) {
                        videoCutAudioArray[i].timestamps[index] = new Timestamp();
                        videoCutAudioArray[i].timestamps[index].startTime = item.tss[index].startTime;
                        videoCutAudioArray[i].timestamps[index].endTime = item.tss[index].endTime;
                    } else {
                        LogUtil.e(TAG, "timestamp filtered by the limit of " + DEFAULT_MIN_TIME);
                    }
                }
            }

            // 剪切合并
            MMCodecSdk.getInstance().VideoCutMerge(videoCutAudioArray);

            // Later VideoEditInfo objects built by generateMomentVideo get a null default path
            // until a subclass sets this field again.
            mVideoPathTmp = null;

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            // A submission failure is reported with code -911 under the edit's event ID, or 3 if
            // that ID is -1.
            int eventID = edit != null
                    && edit.eventID != -1
                    ? edit.eventID : 3;
            dispatchResult(eventID,
                    -911, e.getMessage());
        }
    }

    //生成精彩时刻（屏幕录像）
    public void generateMomentVideo(int eventID, String videoEditInfosStr) {
        // The listener must be set first; without it, the request is dropped with only a log line.
        if (mSRListener == null) {
            LogUtil.d(TAG, "please setScreenRecordListener first");
            return;
        }

        // 先检测字符串合法性
        List<VideoEditInfo> videoEditInfos = new ArrayList<>();
        try {
            JSONArray videoEditInfoArray = new JSONArray(videoEditInfosStr);
            for (int i = 0; i < videoEditInfoArray.length(); i++) {
                JSONObject item = videoEditInfoArray.getJSONObject(i);
                // Each edit starts with the caller's event ID and the current temporary path, and
                // fromJson then fills it from that JSON element.
                VideoEditInfo edit = new VideoEditInfo(eventID, mVideoPathTmp);
                edit.fromJson(item);
                videoEditInfos.add(edit);
            }
            // Only the first edit's srcVideo is checked. If it is empty, the caller gets code -2.
            // An empty JSON array makes get(0) throw, which the catch reports as code -1.
            if (videoEditInfos.get(0).srcVideo != null && !videoEditInfos.get(0).srcVideo.isEmpty()) {
                executeNativeGenerate(videoEditInfos,
                        "",
                        "",
                        videoEditInfos.get(0).cover);
            } else {
                LogUtil.d(TAG, "please invoke startRecord first");
                dispatchResult(eventID == -1 ? 3 : eventID,
                        -2,
                        "please invoke startRecord first");
            }
        } catch (Exception e) {
            // Any parse or index failure is reported as -1, with event ID -1 mapped to 3.
            dispatchResult(eventID == -1 ? 3 : eventID,
                    -1,
                    "video edit info invalid");
        }
    }

    protected void handleTimeArray(long[][] originalTimeStamp, long[][] trueTimeStamp, VideoCutAudioInfo[] videoCutAudioArray) {
        // Locking on this makes concurrent codec callbacks run one at a time, so result lists are
        // built and sent in turn.
        synchronized (this) {
            if (originalTimeStamp == null || originalTimeStamp.length <= 0) {
                LogUtil.d(TAG, "onVideoCutTime time is empty");
                return;
            }

            // originalTimeStamp and the cut infos must match index by index. If their lengths
            // differ, nothing is reported.
            if (videoCutAudioArray == null || videoCutAudioArray.length != originalTimeStamp.length) {
                LogUtil.d(TAG, "onVideoCutTime video length not equals");
                return;
            }


            // Cloning copies only the array, so the actualTimestamps set below are written onto
            // the same VideoCutAudioInfo objects the codec passed in.
            videoCutAudioArray = videoCutAudioArray.clone();
            LogUtil.d(TAG, "time array : " + Arrays.deepToString(originalTimeStamp));
            for (int i = 0; i < videoCutAudioArray.length; i++) {
                VideoCutAudioInfo videoCutAudioInfo = videoCutAudioArray[i];
                long[] timeItem = originalTimeStamp[i];
                long[] actualTimeItem = trueTimeStamp[i];
                // Filled only when the planned timestamp array has no more entries than the codec
                // returned for that video.
                if (videoCutAudioInfo != null
                        && timeItem != null
                        && videoCutAudioInfo.timestamps != null
                        && videoCutAudioInfo.timestamps.length <= timeItem.length) {
                    videoCutAudioInfo.actualTimestamps = new Timestamp[videoCutAudioInfo.timestamps.length];
                    // Each actual Timestamp takes its start from originalTimeStamp[i][j] and its
                    // end from trueTimeStamp[i][j]. For example, rows {1000, 9000} and {4000,
                    // 12000} give (1000, 4000) and (9000, 12000).
                    for (int j = 0; j < videoCutAudioInfo.actualTimestamps.length && j < timeItem.length; j++) {
                        if (videoCutAudioInfo.timestamps[j] != null) {
                            long startTime = timeItem[j];
                            long endTime = actualTimeItem[j];
                            videoCutAudioInfo.actualTimestamps[j] = new Timestamp(startTime, endTime);
                        }
                    }
                }
            }

            // The result event ID follows the same rule as onStatus: the first entry's ID, or 3.
            VideoCutAudioInfo item = videoCutAudioArray[0];
            int eventID = item != null && item.eventID != -1 ? videoCutAudioArray[0].eventID : 3;
            if (mSRListener != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < videoCutAudioArray.length; i++) {
                    // An output whose VideoInfo could not be built is left out, so the JSON array
                    // can be shorter than the input.
                    VideoInfo videoInfo = createOneVideoInfo(videoCutAudioArray[i]);
                    if (videoInfo != null) {
                        array.put(videoInfo.toJsonObject());
                    }
                }


                // Code 0 marks success; the description is a JSON array of VideoInfo objects.
                mSRListener.onRecordResult(eventID, 0, array.toString());
            } else {
                LogUtil.d(TAG, "listener is empty !!!");
            }
        }
    }

    // 获取缩略图，saveThumbnail 为 true 时保存为文件并返回路径，否则返回 PNG 二进制
    public byte[] createThumbnail(String videoPath, long timeUs, boolean saveThumbnail, VideoInfo videoInfo, boolean needCover) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        ParcelFileDescriptor fd = null;
        Bitmap bitmap = null;
        FileOutputStream fos = null;

        byte[] result = null;
        try {
            long size;
            try {
                // The path is first treated as a content URI. If the resolver gives no descriptor,
                // or if anything throws here (including a null mAct), the string is used as a
                // plain file path.
                Uri uri = Uri.parse(videoPath);
                fd = mAct.getContentResolver().openFileDescriptor(uri, "r");
                if (fd != null) {
                    retriever.setDataSource(fd.getFileDescriptor());
                    size = fd.getStatSize();
                } else {
                    retriever.setDataSource(videoPath);
                    size = new File(videoPath).length();
                }
            } catch (Exception ex) {
                retriever.setDataSource(videoPath);
                size = new File(videoPath).length();
            }

            if (videoInfo != null) {
                // The retriever reports the duration in milliseconds, and it is stored in seconds;
                // "12500" becomes 12.5. A missing duration makes parseDouble throw, and the method
                // returns null.
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                videoInfo.duration = (Double.parseDouble(time) / 1000.0);
                videoInfo.size = size;
            }

            if (!needCover) {
                // With covers off, the returned bytes are this notice rather than an image.
                // createOneVideoInfo then stores the notice as the cover text.
                result = ("cover not generated, check 'withCover' param!").getBytes(StandardCharsets.UTF_8);
            } else {
                // If no frame can be read at timeUs, the method tries time 0 before giving up on
                // the cover.
                bitmap = retriever.getFrameAtTime(timeUs);
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime(0);
                }
                if (bitmap != null) {
                    // 封面尺寸配置项
                    int thumbnailWidth = UserSettings.getInt(100016, DEFAULT_COVER_SIZE);
                    int thumbnailHeight = UserSettings.getInt(100017, DEFAULT_COVER_SIZE);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleWidth = ((float) thumbnailWidth) / width;
                    float scaleHeight = ((float) thumbnailHeight) / height;

                    //获取视频分辨率
                    if (mVideoWidth == 0) mVideoWidth = width;
                    if (mVideoHeight == 0) mVideoHeight = height;

                    // The frame is only ever shrunk, and only when both dimensions exceed the
                    // bounds. The smaller ratio keeps the aspect ratio: a 1280x720 frame with
                    // 200x200 bounds has scale 0.15625 and becomes 200x113.
                    if (scaleWidth > 0 && scaleHeight > 0 && scaleWidth < 1 && scaleHeight < 1) {
                        float scale = Math.min(scaleWidth, scaleHeight);
                        width = Math.round(width * scale);
                        height = Math.round(height * scale);
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }

                    if (saveThumbnail) {
                        // The file name is built from the scaled size, not the source size.
                        String thumbnailPath = PathUtil.createImgPath(width, height);
                        if (thumbnailPath != null) {
                            File thumbnailFile = new File(thumbnailPath);
                            // A failed create is only logged. If the FileOutputStream below then
                            // throws, the method returns null.
                            if (!thumbnailFile.exists() && (!thumbnailFile.createNewFile())) {
                                LogUtil.e(TAG, "can not create file " + thumbnailFile.getAbsolutePath());
                            }

                            fos = new FileOutputStream(thumbnailFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100/*质量压缩*/, fos);
                            // In save mode, the bytes returned are the saved file's path (in the
                            // platform charset), not image data.
                            result = thumbnailPath.getBytes();
                        } else {
                            LogUtil.d(TAG, "can not create thumbnail path");
                        }
                    } else {
                        // Without saving, the full PNG is returned in memory.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100/*质量压缩*/, baos);
                        result = baos.toByteArray();
                    }
                }
            }

        } catch (Exception ex) {
            LogUtil.d(TAG, ex.getMessage());
        } finally {
            try {
                if (fd != null) fd.close();
                if (bitmap != null) bitmap.recycle();
                if (fos != null) fos.close();
                retriever.release();
            } catch (Exception ex) {
                LogUtil.d(TAG, ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds one VideoInfo from a saved cover path, a sampled MD5, the recorder's resolution and
     * both timestamp sets. If createThumbnail returns null, new String throws and this method
     * returns null, which callers treat as "skip this video".
     */
    protected VideoInfo createOneVideoInfo(String videoPath, Timestamp[] originalTimestamps, Timestamp[] actualTimestamps, long timeUs, boolean withCover) {
        VideoInfo videoInfo = new VideoInfo();
        try {

            byte[] cover = createThumbnail(videoPath, timeUs, true, videoInfo, withCover);
            videoInfo.cover = new String(cover);
            videoInfo.md5 = getVideoChanceToMD5(videoPath);
            // These fields are set from the first frame createThumbnail ever decoded while they
            // were zero, and they are not read from this video.
            videoInfo.videoWidth = mVideoWidth;
            videoInfo.videoHeight = mVideoHeight;
            videoInfo.localVideoPath = videoPath;
            videoInfo.originalTimeStamp = originalTimestamps;
            videoInfo.trueTimeStamp = actualTimestamps;
        } catch (Exception ex) {
            LogUtil.e(TAG, "createOneVideoInfo : " + ex.getMessage());
            videoInfo = null;
        }

        return videoInfo;
    }


    /**
     * Covers made for cut results always come from time 0, and a null input gives null.
     */
    public VideoInfo createOneVideoInfo(VideoCutAudioInfo videoCutAudioInfo) {
        if (videoCutAudioInfo == null) return null;

        return createOneVideoInfo(
                videoCutAudioInfo.destVideoPath,
                videoCutAudioInfo.timestamps,
                videoCutAudioInfo.actualTimestamps,
                0,
                videoCutAudioInfo.withCover);
    }

    //根据本地路径计算本地视频的MD5
    public String getVideoChanceToMD5(String videoPath) {
        if (videoPath == null) {
            LogUtil.e(TAG, "filePath is null");
            return null;
        }

        FileInputStream fis = null;
        ParcelFileDescriptor pfd = null;
        String md5 = "";
        try {
            try {
                Uri uri = Uri.parse(videoPath);
                try {
                    // Opening follows the same order as createThumbnail: content URI first, then a
                    // plain file when there is no descriptor or an exception.
                    pfd = mAct.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        fis = new FileInputStream(pfd.getFileDescriptor());
                    } else {
                        File f = new File(videoPath);
                        fis = new FileInputStream(f);
                    }
                } catch (Exception ex) {
                    File f = new File(videoPath);
                    fis = new FileInputStream(f);
                }
                byte[] fileBytes = new byte[DEFAULT_ENCRYPT_LENGTH * 2];
                int len = fileBytes.length;
                int available = fis.available();

                // A file of 300 bytes is read in one go, and the unused 212 buffer bytes stay zero
                // before hashing.
                if (available <= len) {//限定长度
                    fis.read(fileBytes);
                } else {
                    fis.read(fileBytes, 0, DEFAULT_ENCRYPT_LENGTH);
                    // For a 1000-byte file, 744 bytes remain after the first read, so 488 are
                    // skipped and the last 256 (bytes 744 to 999) fill the second half. This
                    // relies on available() reporting the remaining length.
                    fis.skip(fis.available() - DEFAULT_ENCRYPT_LENGTH);
                    fis.read(fileBytes, DEFAULT_ENCRYPT_LENGTH, DEFAULT_ENCRYPT_LENGTH);
                }
                // SecurityUtil.encrypt turns the sampled bytes into the string returned as the
                // MD5.
                md5 = SecurityUtil.encrypt(fileBytes);

            } catch (Exception ex) {
                LogUtil.e(TAG, "getVideoChanceToMD5 : " + ex.getMessage());
            }

        } finally {
            try {
                if (fis != null) fis.close();
                if (pfd != null) pfd.close();
            } catch (Exception ignored) {
            }
        }

        return md5;
    }

    /**
     * Runs on a new thread. The input is {"paths":[...], "timeUs":[...]}, with timeUs optional.
     * With isCover it returns an array of {path: cover path} objects; without it, one object
     * mapping each path to its MD5.
     */
    public void generatePandoraJson(int eventID, String videoPathJson, boolean isCover) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(videoPathJson);
                    JSONArray paths = jsonObject.getJSONArray("paths");
                    JSONArray timeUsArray = jsonObject.has("timeUs") ? jsonObject.getJSONArray("timeUs") : null;
                    JSONArray coverJsonArray = new JSONArray();
                    JSONObject momentMarkJsonObject = null;

                    for (int i = 0; i < paths.length(); i++) {
                        String path = paths.getString(i);
                        if (isCover) {
                            JSONObject coverJSONObject = new JSONObject();
                            // timeUs is matched to paths by index. If it is shorter than paths,
                            // getLong throws and the whole request fails with -1.
                            long timeUs = timeUsArray == null ? 0 : timeUsArray.getLong(i);
                            byte[] cover = createThumbnail(path, timeUs, true, null, true);
                            // A null cover makes new String throw, which fails the whole request
                            // with -1, not just this path.
                            coverJSONObject.put(path, new String(cover));
                            coverJsonArray.put(coverJSONObject);
                        } else {
                            if (momentMarkJsonObject == null)
                                momentMarkJsonObject = new JSONObject();
                            momentMarkJsonObject.put(path, getVideoChanceToMD5(path));
                        }
                    }

                    // Whichever map was built is sent. With isCover false and no paths, the MD5
                    // object stays null, so an empty cover array "[]" is sent.
                    dispatchResult(eventID, 0, momentMarkJsonObject == null ? coverJsonArray.toString() : momentMarkJsonObject.toString());
                } catch (Exception ex) {
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(eventID, -1, ex.getMessage());
                    }
                }

            }
        }).start();
    }

    // 为每个路径生成 VideoInfo 并以 JSON 数组回调
    public void generateVideoInfoJson(int eventID, String jsonStr, boolean withCover) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray paths = jsonObject.getJSONArray("paths");
            JSONArray timeUsArray = jsonObject.has("timeUs") ? jsonObject.getJSONArray("timeUs") : null;
            JSONArray array = new JSONArray();
            for (int i = 0; i < paths.length(); i++) {
                String path = paths.getString(i);
                long timeUs = timeUsArray == null ? 0 : timeUsArray.getLong(i);
                VideoInfo videoInfo = createOneVideoInfo(path, null, null, timeUs, withCover);

                if (videoInfo != null) {
                    array.put(videoInfo.toJsonObject());
                } else {
                    LogUtil.d(TAG, "create video info error : " + path);
                }
            }

            dispatchResult(eventID, 0, array.toString());
        } catch (Exception ex) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1, ex.getMessage());
            }
        }
    }

    public void scanSavedMediaFile(int eventID, String path, String albumName, MediaScannerConnection.OnScanCompletedListener listener) {
        // With gallery support off, the caller gets success code 0 and the text
        // "moveVideoToAlbum", and no file is saved.
        if (!DefaultSettings.getInstance().getSupportGallery()) {
            dispatchResult(eventID, 0, "moveVideoToAlbum");
            return;
        }

        // From API 29 no write-storage permission is checked. The save runs on its own thread, and
        // completion is left to the listener passed to GalleryUtils.
        if (Build.VERSION.SDK_INT >= 29) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GalleryUtils.saveVideo2Gallery(mAct, path, albumName, listener);
                }
            }).start();

        } else if (PermissionUtil.hasPermission(mAct, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GalleryUtils.saveVideo2Gallery(mAct, path, albumName, listener);
                }
            }).start();
        } else {
            // On older versions without the permission, the user is asked first. A denial is
            // reported as -17, and a grant starts the same background save.
            PermissionUtil.checkSystemPermission(mAct, new PermissionUtil.OnCheckPermissionListener() {
                @Override
                public void onResult(String permission, boolean success) {
                    if (success) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GalleryUtils.saveVideo2Gallery(mAct, path, albumName, listener);
                            }
                        }).start();
                    } else {
                        dispatchResult(eventID, -17, "WRITE_EXTERNAL_STORAGE denied");
                    }
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * Joins an optional header and tail around srcPath into a file named "merge_" plus the source
     * name, in the source's directory. If that file already exists, its path is returned with code
     * 0 and no work is done.
     */
    public void videoMergeInner(int eventID, String srcPath, String headerPath, String tradePath) {
        if (srcPath == null || srcPath.isEmpty()) {
            dispatchResult(eventID, -2, "src path is empty");
            return;
        }

        // At least one of header and tail is required; both empty gives code -1.
        if ((headerPath == null || headerPath.isEmpty()) && (tradePath == null || tradePath.isEmpty())) {
            dispatchResult(eventID, -1, "header and tail both empty");
            return;
        }

        String srcDir = PathUtil.getFileDir(srcPath);
        String srcName = PathUtil.getFileName(srcPath);
        StringBuffer destBF = new StringBuffer();
        destBF.append(srcDir).append(File.separator).append("merge_").append(srcName);

        File file = new File(destBF.toString());
        if (file.exists()) {
            dispatchResult(eventID, 0, file.getAbsolutePath());
            return;
        }

        // 结果
        final String[] headerNewFilePath = {"init"};
        final String[] tradeNewFilePath = {"init"};
        try {
            // The transcoder is looked up by reflection. If the class or method is missing, the
            // error is only logged and the listener gets no result.
            Class<?> util = Class.forName("com.rallaria.pandora.srp.ext.VideoUtilExt");
            Method transMethod = util.getMethod("transCoder", String.class, String.class, VideoUtil.OnTransCodeListener.class, boolean.class);
            // 头尾都转码完成后再拼接
            transMethod.invoke(null, headerPath, srcPath, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String s) {
                    headerNewFilePath[0] = s;
                    if (!"init".equals(tradeNewFilePath[0])) {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(), headerNewFilePath[0], tradeNewFilePath[0]);
                    }
                }
            }, true);

            transMethod.invoke(null, tradePath, srcPath, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String s) {
                    tradeNewFilePath[0] = s;
                    if (!"init".equals(headerNewFilePath[0])) {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(), headerNewFilePath[0], tradeNewFilePath[0]);
                    }
                }
            }, false);

        } catch (Exception ex) {
            LogUtil.e(TAG, "not found VideoUtilExt and ignore header and tail operate : " + ex.getMessage());
        }
    }

    /**
     * Transcodes the single input given in paramsMap against srcPath, then merges the result as
     * the header when isHeader is true, otherwise as the tail. The output naming and the early
     * return for an existing file follow videoMergeInner.
     */
    public void videoMergeImage(int eventID, String srcPath, String paramsMap, boolean isHeader) {
        if (srcPath == null || srcPath.isEmpty()) {
            dispatchResult(eventID, -2, "src path is empty");
            return;
        }
        if (paramsMap == null || paramsMap.isEmpty()) {
            dispatchResult(eventID, -1, "img path is empty");
            return;
        }
        String srcDir = PathUtil.getFileDir(srcPath);
        String srcName = PathUtil.getFileName(srcPath);
        StringBuffer destBF = new StringBuffer();
        destBF.append(srcDir).append(File.separator).append("merge_").append(srcName);

        File file = new File(destBF.toString());
        if (file.exists()) {
            dispatchResult(eventID, 0, file.getAbsolutePath());
            return;
        }

        try {
            Class<?> util = Class.forName("com.rallaria.pandora.srp.ext.VideoUtilExt");
            Method transMethod = util.getMethod("transCoder", String.class, String.class, VideoUtil.OnTransCodeListener.class, boolean.class);
            transMethod.invoke(null, paramsMap, srcPath, new VideoUtil.OnTransCodeListener() {

                @Override
                public void onTransResult(String newFilePath) {
                    if (isHeader) {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(), newFilePath, null);
                    } else {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(), null, newFilePath);
                    }
                }
            }, false);
        } catch (Exception ex) {
            LogUtil.e(TAG, "not found VideoUtilExt and ignore header and tail operate : " + ex.getMessage());
        }
    }

    /**
     * With no listener set, results are dropped without any log line.
     */
    public void dispatchResult(int eventID, int code, String desc) {
        if (mSRListener != null) {
            mSRListener.onRecordResult(eventID, code, desc);
        }
    }

    //videoMergeInner调用的ndk层拼接的逻辑
    public native void VideoMergeNdk(int eventID, String srcPath, String destPath, String headerPath, String tradePath);
}
