/*
 * Provides the shared half of a screen-recording component. Subclasses implement preparing,
 * pausing, resuming, stopping and activity-result handling, while this class turns a finished
 * recording into edited clips and reports every outcome through one OnRecordListener. For a moment
 * video, generateMomentVideo parses edit instructions and may transcode a header and tail clip
 * through a helper class found by reflection. executeNativeGenerate then fills
 * mVideoCutAudioInfoArray and passes it to the native cut-merge, and handleTimeArray matches
 * per-output start times against that array before reporting VideoInfo JSON under event 3. The
 * thumbnail and fingerprint helpers accept either a content URI or a plain file path.
 * setRecordListener must run first, and mVideoPathTmp must hold the recording path, or generation
 * refuses to start.
 */
package com.tencent.pandora.nsr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.tencent.pandora.srp.OnRecordListener;
import com.tencent.pandora.srp.VideoEditInfo;
import com.tencent.pandora.srp.VideoInfo;
import com.tencent.pandora.srp.cache.DefaultSettings;
import com.tencent.pandora.srp.cache.UserSettings;
import com.tencent.pandora.srp.media.record.ScreenRecordService;
import com.tencent.pandora.srp.sdk.MMCodecSdk;
import com.tencent.pandora.srp.sdk.Timestamp;
import com.tencent.pandora.srp.sdk.VideoCutAudioInfo;
import com.tencent.pandora.srp.util.GalleryUtils;
import com.tencent.pandora.srp.util.PathUtil;
import com.tencent.pandora.srp.util.SecurityUtil;
import com.tencent.pandora.srp.util.VideoUtil;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IRecorderProtocol {
    protected Activity mAct;
    protected static final int REQUEST_CODE_SCREEN_CAPTURE = 111;
    /**
     * Static, so one record type is shared by every instance of every subclass rather than kept
     * per recorder.
     */
    protected static int mRecordType = 0;

    protected MediaProjection mMediaProjection;
    protected VirtualDisplay mDisplay;
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * Path of the source recording that all cut outputs read from. generateMomentVideo rejects a
     * null or empty value with code -2, and executeNativeGenerate clears it once the cut-merge is
     * started, so a second generation needs the path set again.
     */
    protected String mVideoPathTmp;
    protected OnRecordListener mSRListener;
    /**
     * One entry per edit instruction, in input order, built by executeNativeGenerate.
     * handleTimeArray only proceeds when its outer array has exactly this length.
     */
    protected VideoCutAudioInfo[] mVideoCutAudioInfoArray;
    protected long mTraceBegin = 0;

    private static final String TAG = "PSR IRecorderProtocol";

    /**
     * Requested segments shorter than this are dropped. For example, start 1000 and end 3500 give
     * 2500, which is below 3000, so that slot stays null.
     */
    private static final long DEFAULT_MIN_TIME = 3000;

    /**
     * Used as the default for both the width and the height bound read from UserSettings in
     * createThumbnail.
     */
    private static final int DEFAULT_COVER_SIZE = 200;
    /**
     * The fingerprint reads this many bytes from the head of a file and this many from its tail,
     * so its buffer is 512 bytes.
     */
    private static final int DEFAULT_ENCRYPT_LENGTH = 256; //256byte


    /**
     * With this constructor mAct stays null, so the content-resolver lookups throw and are caught,
     * and the helpers fall back to treating the argument as a plain file path.
     */
    public IRecorderProtocol() {
    }

    public IRecorderProtocol(Activity act) {
        mAct = act;
    }

    public abstract void prepareRecordEnv(int recordType);

    /**
     * The base implementation does nothing; subclasses override it to begin capturing.
     */
    public void startRecord() {
    }

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void stopRecord();

    /**
     * Also registers the listener with ScreenRecordService's static slot, so callbacks from the
     * service reach the same receiver. generateMomentVideo logs and returns early if this has not
     * been called.
     */
    public void setRecordListener(OnRecordListener listener) {
        mSRListener = listener;
        ScreenRecordService.setScreenRecordListener(listener);
    }

    /**
     * Builds one VideoCutAudioInfo per edit instruction. Each one reads the same source recording
     * and shares the same header and tail, and each gets its own destination from
     * PathUtil.createVideoFilePath(i, 5). Any exception while building reports event 3 with code
     * -911 and returns before VideoCutMerge, leaving the array partly filled and mVideoPathTmp
     * untouched. An empty list still reaches VideoCutMerge, with a zero-length array.
     */
    private void executeNativeGenerate(List<VideoEditInfo> videoEditInfoList, String headers, String tails) {
        mVideoCutAudioInfoArray = new VideoCutAudioInfo[videoEditInfoList.size()];
        for (int i = 0; i < videoEditInfoList.size(); i++) {
            try {
                VideoEditInfo videoEditInfo = videoEditInfoList.get(i);
                mVideoCutAudioInfoArray[i] = new VideoCutAudioInfo();
                String fileFullPath = PathUtil.createVideoFilePath(i, 5);
                mVideoCutAudioInfoArray[i].tailVideoPath = tails;
                mVideoCutAudioInfoArray[i].speed = videoEditInfo.speed;
                mVideoCutAudioInfoArray[i].headerVideoPath = headers;
                mVideoCutAudioInfoArray[i].srcVideoPath = mVideoPathTmp;
                mVideoCutAudioInfoArray[i].destVideoPath = fileFullPath;
                mVideoCutAudioInfoArray[i].srcAudioFilePath = videoEditInfo.bgmFilePath;
                // Sized to match tss so that indexes line up with the request. Entries dropped by
                // the length filter stay null, and handleTimeArray skips those nulls.
                mVideoCutAudioInfoArray[i].timestamps = new Timestamp[videoEditInfo.tss.length];
                for (int j = 0; j < videoEditInfo.tss.length; j++) {
                    if (videoEditInfo.tss[j].endTime - videoEditInfo.tss[j].startTime >= DEFAULT_MIN_TIME) {
                        mVideoCutAudioInfoArray[i].timestamps[j] = new Timestamp();
                        mVideoCutAudioInfoArray[i].timestamps[j].startTime = videoEditInfo.tss[j].startTime;
                        mVideoCutAudioInfoArray[i].timestamps[j].endTime = videoEditInfo.tss[j].endTime;
                    } else {
                        LogUtil.e(TAG, "timestamp filtered by the limit of 3000");
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                mSRListener.onRecordResult(3, -911, e.getMessage());
                return;
            }
        }
        MMCodecSdk.getInstance().VideoCutMerge(mVideoCutAudioInfoArray);
        // Cleared only after the cut-merge call, so the recording cannot feed a second generation
        // by accident.
        mVideoPathTmp = null;
    }

    /**
     * Expects a JSON array of edit-info objects. Checks run in this order: listener present, JSON
     * parses (otherwise code -1), recording path set (otherwise code -2). Only the first element's
     * header and tail are transcoded, and the result is applied to every output.
     */
    public void generateMomentVideo(String jsonString) {
        if (mSRListener == null) {
            LogUtil.d(TAG, "please setScreenRecordListener first");
            return;
        }

        final List<VideoEditInfo> videoEditInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                VideoEditInfo videoEditInfo = new VideoEditInfo();
                videoEditInfo.fromJson(jsonArray.getJSONObject(i));
                videoEditInfoList.add(videoEditInfo);
            }
        } catch (Exception exp) {
            mSRListener.onRecordResult(3, -1, "video edit info invalid");
            return;
        }

        if (mVideoPathTmp == null || mVideoPathTmp.isEmpty()) {
            LogUtil.d(TAG, "please invoke startRecord first");
            mSRListener.onRecordResult(3, -2, "please invoke startRecord first");
            return;
        }

        // One-element arrays act as mutable holders that the anonymous callbacks can write. The
        // value "init" marks a result not yet delivered, so whichever transcode callback finishes
        // second sees the other slot filled and starts the native generation.
        final String[] header = {"init"};

        final String[] tail = {"init"};

        // Set when the class lookup, method lookup or either invoke throws. This includes an empty
        // edit list, because get(0) throws before the first invoke. Generation then proceeds with
        // whatever header and tail currently hold.
        boolean findNotFound = false;
        try {

            @SuppressWarnings({"unchecked"})
            Class<VideoUtil> ownerClass = (Class<VideoUtil>) Class.forName("com.tencent.pandora.srp.ext.VideoUtilExt");
            // transCoder is looked up as a static method, hence the null receiver below. It takes
            // a clip path, the source recording, a completion listener, and a flag that is true
            // for the header call and false for the tail call.
            Method m = ownerClass.getMethod("transCoder", new Class[]{String.class, String.class,
                    VideoUtil.OnTransCodeListener.class, boolean.class});

            m.invoke(null, videoEditInfoList.get(0).header, mVideoPathTmp, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String result) {
                    header[0] = result;
                    if (!"init".equals(tail[0])) {
                        executeNativeGenerate(videoEditInfoList, header[0], tail[0]);
                    }
                }
            }, true);

            m.invoke(null, videoEditInfoList.get(0).tail, mVideoPathTmp, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String result) {
                    tail[0] = result;
                    if (!"init".equals(header[0])) {
                        executeNativeGenerate(videoEditInfoList, header[0], tail[0]);
                    }
                }
            }, false);
        } catch (Exception e) {
            findNotFound = true;
            LogUtil.d(TAG, "not found VideoUtilExt and ignore header and tail operate : " + e.getMessage());
        }

        if (findNotFound) {
            executeNativeGenerate(videoEditInfoList, header[0], tail[0]);
        }
    }

    /**
     * Carries the same long[][] shape that handleTimeArray consumes: one row of start times per
     * output clip.
     */
    public interface CutMergeListener {
        void onCutMergeResult(long[][] timeArray);
    }

    /**
     * Row i of timeArray holds the actual start times for output i. Output i is skipped when its
     * info or row is null, when it has no timestamps, or when the row is shorter than the
     * requested timestamps. Each actual timestamp pairs the returned start with the requested end;
     * for example, a request of 5000–9000 with a returned 5200 becomes 5200–9000. Afterwards,
     * every non-null output is reported as VideoInfo JSON with event 3 and code 0.
     */
    protected void handleTimeArray(long timeArray[][]) {

        if (timeArray == null || timeArray.length <= 0) {
            LogUtil.d(TAG, "onVideoCutTime time is empty");
            return;
        }

        // Taken together, this returns when no generation has built the array or when the counts
        // differ.
        if ((mVideoCutAudioInfoArray == null) || (mVideoCutAudioInfoArray != null &&
                mVideoCutAudioInfoArray.length != timeArray.length)) {
            LogUtil.d(TAG, "onVideoCutTime video length not equals");
            return;
        }

        LogUtil.d(TAG, "time array : " + Arrays.deepToString(timeArray));

        for (int i = 0; i < mVideoCutAudioInfoArray.length; i++) {
            VideoCutAudioInfo cutAudioInfo = mVideoCutAudioInfoArray[i];
            long[] actualTimeArray = timeArray[i];

            if (cutAudioInfo == null || actualTimeArray == null) {
                continue;
            }
            if (cutAudioInfo.timestamps == null || cutAudioInfo.timestamps.length > actualTimeArray.length) {
                continue;
            }

            cutAudioInfo.actualTimestamps = new Timestamp[cutAudioInfo.timestamps.length];
            for (int j = 0; j < cutAudioInfo.actualTimestamps.length; j++) {
                if (j >= actualTimeArray.length) {
                    break;
                }
                LogUtil.d(TAG, "onVideoCutTime actualTimestamp: " + actualTimeArray[j]);
                // Slots that the minimum-length filter left null also stay null in
                // actualTimestamps.
                if (cutAudioInfo.timestamps[j] != null) {
                    cutAudioInfo.actualTimestamps[j] = new Timestamp(actualTimeArray[j], cutAudioInfo.timestamps[j].endTime);
                }
            }
        }

        if (mSRListener != null) {
            JSONArray jsonArrayVideoFiles = new JSONArray();
            VideoInfo videoInfo;
            for (int i = 0; i < mVideoCutAudioInfoArray.length; i++) {
                // Returns null only for a null entry, so only null entries are left out of the
                // reported array.
                videoInfo = createOneVideoInfo(mVideoCutAudioInfoArray[i]);
                if (videoInfo != null) {
                    jsonArrayVideoFiles.put(videoInfo.toJsonObject());
                }
            }
            mSRListener.onRecordResult(3, 0, jsonArrayVideoFiles.toString());
        } else {
            LogUtil.d(TAG, "listener is empty !!!");
        }
    }

    /**
     * Opens path through the content resolver first. If that returns null or throws, the path is
     * read as a file, and the length comes from the descriptor's stat size or from File.length.
     * Returns PNG bytes when writeFile is false, or the written PNG's path encoded as bytes when
     * it is true. Any exception, or a missing frame at both timeUs and 0, yields null.
     */
    public byte[] createThumbnail(String path, long timeUs, boolean writeFile, VideoInfo videoInfo) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap originalThumbnail = null;
        FileOutputStream os = null;

        try {

            long fileLength;
            try {
                Uri uri = Uri.parse(path);
                parcelFileDescriptor = mAct.getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    retriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
                    fileLength = parcelFileDescriptor.getStatSize();
                } else {
                    retriever.setDataSource(path);
                    fileLength = new File(path).length();
                }
            } catch (Exception e) {
                retriever.setDataSource(path);
                fileLength = new File(path).length();
            }

            originalThumbnail = retriever.getFrameAtTime(timeUs);
            if (originalThumbnail == null) {
                originalThumbnail = retriever.getFrameAtTime(0);
                if (originalThumbnail == null) {
                    return null;
                }
            }

            if (videoInfo != null) {
                String dStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration metadata is in milliseconds, so 65432 becomes 65 seconds. If the
                // key is missing, parseInt throws and the whole call returns null.
                videoInfo.duration = Integer.parseInt(dStr) / 1000;
                videoInfo.size = fileLength;
            }

            int maxThumbSize = UserSettings.getInt(100016, DEFAULT_COVER_SIZE);
            int targetDiffX = UserSettings.getInt(100017, DEFAULT_COVER_SIZE);
            int thumbWidth = originalThumbnail.getWidth();
            int thumbHeight = originalThumbnail.getHeight();
            float widthScale = (maxThumbSize / (float) thumbWidth);
            float heightScale = (targetDiffX / (float) thumbHeight);
            // only shrink when the frame exceeds both configured bounds
            if (widthScale < 1.0f && heightScale < 1.0f) {
                // For a 1280x720 frame with both bounds at 200, widthScale is 0.15625 and
                // heightScale is about 0.278. The smaller one wins, giving 200x113 because 112.5
                // rounds up. A 300x150 frame exceeds only the width bound, so it is kept as is.
                float scale = Math.min(widthScale, heightScale);
                thumbWidth = Math.round(thumbWidth * scale);
                thumbHeight = Math.round(scale * thumbHeight);
                originalThumbnail = Bitmap.createScaledBitmap(originalThumbnail, thumbWidth, thumbHeight, true);
            }

            if (!writeFile) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                originalThumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
                return stream.toByteArray();
            } else {
                // The scaled dimensions are passed into the path builder, so the file name depends
                // on the final size.
                String thumbPath = PathUtil.createImgPathFromVideoFile(path, thumbWidth, thumbHeight);
                if (thumbPath == null) {
                    LogUtil.d(TAG, "can not create thumbnail path");
                    return null;
                }

                File f = new File(thumbPath);
                // A failure here is only logged; if the file still cannot be opened, the stream
                // constructor throws and the method returns null.
                if (!f.exists() && !f.createNewFile()) {
                    LogUtil.e(TAG, "can not create file " + f.getAbsolutePath());
                }

                os = new FileOutputStream(f);
                originalThumbnail.compress(Bitmap.CompressFormat.PNG, 100, os);
                // Callers turn these bytes back into a String to get the thumbnail path.
                return thumbPath.getBytes();
            }
        } catch (Exception exc) {
            LogUtil.d(TAG, exc.getMessage());
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                // Recycling happens after compress has already produced the bytes or written the
                // file, so the returned data does not depend on the bitmap.
                if (originalThumbnail != null) {
                    originalThumbnail.recycle();
                }
                if (os != null) {
                    os.close();
                    os = null;
                }
                retriever.release();
                retriever = null;
            } catch (Exception exc) {
                LogUtil.d(TAG, exc.getMessage());
            }
        }
        return null;
    }

    /**
     * Dimensions come from the recorder's mVideoWidth and mVideoHeight, not from the file. If
     * createThumbnail returns null, new String throws and is caught, and the VideoInfo is returned
     * with only the fields set before that point. This overload therefore never returns null.
     */
    protected VideoInfo createOneVideoInfo(String path, Timestamp[] originalTimestamp, Timestamp[] trueTimeStamp,
                                           long timeUs) {
        VideoInfo videoInfo = new VideoInfo();
        try {
            byte[] cover = createThumbnail(path, timeUs, true, videoInfo);
            videoInfo.md5 = getVideoChanceToMD5(path);
            videoInfo.videoWidth = mVideoWidth;
            videoInfo.videoHeight = mVideoHeight;
            videoInfo.cover = new String(cover);
            videoInfo.localVideoPath = path;
            videoInfo.originalTimeStamp = originalTimestamp;
            videoInfo.trueTimeStamp = trueTimeStamp;

        } catch (Exception e) {
            LogUtil.e(TAG, "createOneVideoInfo : \r\n" + e.getMessage());
        }
        return videoInfo;
    }

    public VideoInfo createOneVideoInfo(VideoCutAudioInfo audioInfo) {
        if (audioInfo == null) {
            return null;
        }
        // Uses the output path, the requested timestamps as the original ones, and the matched
        // actual timestamps as the true ones, and takes the cover frame at time 0.
        return createOneVideoInfo(audioInfo.destVideoPath, audioInfo.timestamps, audioInfo.actualTimestamps, 0);
    }

    // hashes the first and last DEFAULT_ENCRYPT_LENGTH bytes of the file
    public String getVideoChanceToMD5(String filePath) {
        // A null path returns null, while a read or open failure returns an empty string, so the
        // two cases can be told apart.
        FileInputStream inputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;

        if (filePath == null) {
            LogUtil.e(TAG, "filePath is null");
            return null;
        }

        try {
            Uri uri = Uri.parse(filePath);
            try {
                parcelFileDescriptor = mAct.getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                } else {
                    File srcVFile = new File(filePath);
                    inputStream = new FileInputStream(srcVFile);
                }
            } catch (Exception e) {
                File srcVFile = new File(filePath);
                inputStream = new FileInputStream(srcVFile);
            }

            // 256 << 1 gives a 512-byte buffer. A file of 512 bytes or less is read whole, and any
            // unused tail of the buffer stays zero.
            byte[] imgBuffer = new byte[DEFAULT_ENCRYPT_LENGTH << 1];
            if (inputStream.available() <= imgBuffer.length) {
                inputStream.read(imgBuffer);
            } else {
                inputStream.read(imgBuffer, 0, DEFAULT_ENCRYPT_LENGTH);
                // For a 1000-byte file, reading 256 bytes leaves 744 available, so 488 bytes are
                // skipped and the final 256 bytes are read into the second half.
                long avad = inputStream.available() - DEFAULT_ENCRYPT_LENGTH;
                inputStream.skip(avad);
                inputStream.read(imgBuffer, DEFAULT_ENCRYPT_LENGTH, DEFAULT_ENCRYPT_LENGTH);
            }

            return SecurityUtil.encrypt(imgBuffer);
        } catch (Exception e) {
            LogUtil.e(TAG, "getVideoChanceToMD5 : " + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (Exception e) {
                //do nothing
            }
        }
        return "";
    }

    /**
     * Expects an object with a "paths" array and an optional "timeUs" array indexed in parallel.
     * With bThumbnail, the reply is an array of one-entry objects mapping each path to its written
     * thumbnail path; otherwise it is a single object mapping each path to its fingerprint. Any
     * failure, including a null thumbnail, reports code -1 for the whole call.
     */
    public void generatePandoraJson(int event, String paths, boolean bThumbnail) {
        try {
            JSONObject jsonObject = new JSONObject(paths);
            JSONArray jsonArrFiles = jsonObject.getJSONArray("paths");
            JSONArray jsonArrTimeUs = null;
            if (jsonObject.has("timeUs")) {
                jsonArrTimeUs = jsonObject.getJSONArray("timeUs");
            }
            JSONArray jsonArrRsp = new JSONArray();
            JSONObject jsonIdObject = null;
            for (int i = 0; i < jsonArrFiles.length(); i++) {
                String singlePath = jsonArrFiles.getString(i);
                if (bThumbnail) {
                    JSONObject jsonObject1 = new JSONObject();
                    // A missing "timeUs" means frame 0 for every path. A timeUs array shorter than
                    // paths makes getLong throw, which fails the whole call.
                    byte[] cover = createThumbnail(singlePath, jsonArrTimeUs == null ? 0 : (jsonArrTimeUs.getLong(i)),
                            true, null);
                    jsonObject1.put(singlePath, new String(cover));
                    jsonArrRsp.put(jsonObject1);
                } else {
                    if (jsonIdObject == null) {
                        jsonIdObject = new JSONObject();
                    }
                    jsonIdObject.put(singlePath, getVideoChanceToMD5(singlePath));
                }
            }
            // An empty paths array leaves jsonIdObject null, so "[]" is sent in both modes.
            if (jsonIdObject == null) {
                mSRListener.onRecordResult(event, 0, jsonArrRsp.toString());
            } else {
                mSRListener.onRecordResult(event, 0, jsonIdObject.toString());
            }
        } catch (Exception e) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(event, -1, e.getMessage());
            }
        }
    }

    /**
     * Same input shape as generatePandoraJson, but replies with one VideoInfo JSON object per
     * path, each built with no timestamps.
     */
    public void generateVideoInfoJson(int event, String paths) {
        try {
            JSONObject jsonObject = new JSONObject(paths);
            JSONArray jsonArrFile = jsonObject.getJSONArray("paths");
            JSONArray jsonArrTimeUs = null;
            if (jsonObject.has("timeUs")) {
                jsonArrTimeUs = jsonObject.getJSONArray("timeUs");
            }
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < jsonArrFile.length(); i++) {
                String singlePath = jsonArrFile.getString(i);
                long timeUs = 0;
                if (jsonArrTimeUs != null) {
                    timeUs = jsonArrTimeUs.getLong(i);
                }
                VideoInfo videoInfo = createOneVideoInfo(singlePath, null, null, timeUs);
                if (videoInfo != null) {
                    jsonArr.put(videoInfo.toJsonObject());
                } else {
                    LogUtil.d(TAG, "create video info error : " + singlePath);
                }
            }
            mSRListener.onRecordResult(event, 0, jsonArr.toString());
        } catch (Exception e) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(event, -1, e.getMessage());
            }
        }
    }

    /**
     * Merges the header and tail around srcVideo into destVideo in native code; the event value
     * travels with the request.
     */
    public native void VideoMergeNdk(int what, String srcVideo, String destVideo, String header, String tail);

    /**
     * When the compat flag is off, reports success with "moveVideoToAlbum" straight away and saves
     * nothing. Otherwise the gallery save runs on a new thread, and completion is signalled only
     * through onScanCompletedListener, not through mSRListener.
     */
    public void scanSavedMediaFile(int event, final String path, final String albumName,
                                   final MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
        if (DefaultSettings.getInstance().getCompatQT() == false) {
            mSRListener.onRecordResult(event, 0, "moveVideoToAlbum");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GalleryUtils.saveVideo2Gallery(mAct, path, albumName, onScanCompletedListener);
            }
        }
        ).start();
    }

    /**
     * The destination is the source's directory plus "merge_" plus its file name, so a.mp4 becomes
     * merge_a.mp4 beside it. An existing destination is reported as success with an empty message,
     * and no work is done. Unlike generateMomentVideo, a reflection failure here reports code -1
     * and does not merge.
     */
    public void videoMergeInner(final int event, final String srcPath, final String headerPath, final String tailPath) {
        if (srcPath == null || srcPath.isEmpty()) {
            mSRListener.onRecordResult(event, -2, "src path is empty");
            return;
        }

        // Only both being empty is rejected; a single empty or null path is still passed to
        // transCoder.
        if ((headerPath == null || headerPath.isEmpty()) && (tailPath == null || tailPath.isEmpty())) {
            mSRListener.onRecordResult(event, -1, "header and tail both empty");
            return;
        }

        final String dir = PathUtil.getFileDir(srcPath);
        final String fileName = PathUtil.getFileName(srcPath);

        // Built once and declared final so the transcode callbacks can reuse the same destination
        // path.
        final StringBuffer destBF = new StringBuffer();
        destBF.append(dir);
        destBF.append(File.separator);
        destBF.append("merge_");
        destBF.append(fileName);

        if (new File(destBF.toString()).exists()) {
            dispatchResult(event, 0, "");
            return;
        }

        final String[] header = {"init"};
        final String[] tail = {"init"};

        try {
            @SuppressWarnings({"unchecked"})
            Class<VideoUtil> ownerClass = (Class<VideoUtil>) Class.forName("com.tencent.pandora.srp.ext.VideoUtilExt");
            Method m = ownerClass.getMethod("transCoder", new Class[]{String.class, String.class,
                    VideoUtil.OnTransCodeListener.class, boolean.class});

            m.invoke(null, headerPath, srcPath, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String result) {
                    header[0] = result;
                    if (!"init".equals(tail[0])) {
                        VideoMergeNdk(event, srcPath, destBF.toString(), header[0], tail[0]);
                    }
                }
            }, true);

            m.invoke(null, tailPath, srcPath, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String result) {
                    tail[0] = result;
                    if (!"init".equals(header[0])) {
                        VideoMergeNdk(event, srcPath, destBF.toString(), header[0], tail[0]);
                    }
                }
            }, false);
        } catch (Exception e) {
            LogUtil.e(TAG, "not found VideoUtilExt and ignore header and tail operate : " + e.getMessage());
            dispatchResult(event, -1, e.getMessage());
        }
    }

    /**
     * Does nothing when no listener is set, unlike the direct mSRListener calls elsewhere.
     */
    public void dispatchResult(int event, int errCode, String msg) {
        if (mSRListener != null) {
            mSRListener.onRecordResult(event, errCode, msg);
        }
    }

    /**
     * Subclasses implement this to handle the result of an activity they started.
     */
    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    //stop record and stop record service
    public void stopServiceIfNeed() {
    }
}
