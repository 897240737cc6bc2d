/*
 * Records the device screen to an MP4 file using MediaProjection and MediaRecorder, and reports
 * each outcome as a LiveVideo code through pandora_send_unity_message. setContext must run first.
 * startCapture stores the path and launches PermissionActivity, which asks for RECORD_AUDIO and
 * then shows the system capture consent screen. The activity hands its result to the singleton's
 * onActivityResultCallback, which gets the projection and runs onStartRecord: mic check, recorder
 * setup, a virtual display drawing into the recorder's surface, then start. stopCapture tears the
 * pieces down, asks the media scanner to index the file and may save a PNG thumbnail; all of this
 * state lives in the single INSTANCE.
 */
package com.tencent.pandora.livepusher;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {
    public static int CAPTURE_START = 1000;
    /**
     * Request code for the consent screen; onActivityResultCallback proceeds only when it gets
     * this value together with RESULT_OK.
     */
    public static int REQUEST_CODE = 1001;
    public static String ON_ASSISTANT_ACTIVITY_RESULT = "ScreenCapture.OnAssistantActivityResult";
    public static String SCREEN_CAPTURE_INTENT = "ScreenCapture.ScreenCapture";

    /**
     * Result code that PermissionActivity sends in place of a real one when the consent screen
     * cannot be launched, so it always lands in the failure branch.
     */
    static public int ErrorCode_StartAssitantActivityFailed = 20000002;

    public static String INTENT_REQUEST_CODE = "ScreenCapture.RequestCode";
    public static String INTENT_RESULT_CODE = "ScreenCapture.ResultCode";
    public static String INTENT_RESULT_DATA = "ScreenCapture.ResultData";

    public static int START_CAPTURE_FAILED = 9000;
    private static final String TAG = "u3d pandora sdk ";
    /**
     * Created eagerly; PermissionActivity and the static SaveVideoThumb reach the shared recording
     * state through this instance.
     */
    private static ScreenCapture INSTANCE = new ScreenCapture();
    private VirtualDisplay m_virtualDisplay = null;
    private Context m_applicationContext = null;
    private MediaProjectionManager m_projectionManager = null;
    private MediaProjection m_mediaProjection = null;
    private MediaRecorder m_mediaRecorder = null;
    /**
     * Set true only once onStartRecord has started the recorder, so it stays false while the user
     * is still on the consent screen.
     */
    private boolean m_isRecording = false;
    private long m_lStartTime = 0;
    boolean m_bWriteThumbail = false;
    private int m_screenDensity;
    /**
     * Set by startCapture; read later by initRecorder for the output file and by stopCapture for
     * the scan request and thumbnail.
     */
    private String m_videoPath;


    private String m_strThumbnailPath;
    private Intent m_resultData;
    private int m_resultCode;
    /**
     * Default size used for both MediaRecorder.setVideoSize and the virtual display; setVideoSize
     * must be called before onStartRecord runs to take effect.
     */
    private int m_surfaceWidth = 1080;
    private int m_surfaceHeight = 720;
    /**
     * 9720 * 8 * 1000 evaluates to 77,760,000 bits per second unless setVideoEncodingBitRate
     * replaces it.
     */
    private int m_videoEncodingBitRate = 9720 * 8 * 1000;


    public static int EVENT_CAPTURE = 1002;

    public static int EVENT_LOG = 1003;

    private ScreenCapture() {
    }

    public static ScreenCapture getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call with a non-null context takes effect, so the projection manager and the
     * screen density are captured once and kept for later calls.
     */
    public void setContext(Context applicationContext) {
        if (m_applicationContext == null) {
            m_applicationContext = applicationContext;
            if (m_projectionManager == null) {
                m_projectionManager = (MediaProjectionManager) m_applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            // Density goes into createVirtualDisplay so the captured display renders at the real
            // screen's dpi.
            windowManager.getDefaultDisplay().getMetrics(metrics);
            m_screenDensity = metrics.densityDpi;
        }
    }

    /**
     * The scan request for m_videoPath goes out before the recording check, so when a path is set
     * it is sent even when this call then reports StopRecordFailed.
     */
    public void stopCapture() {
        final Context context = m_applicationContext;
        if (m_videoPath != null) {
        File saveFile = new File(m_videoPath);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(saveFile);
            scanIntent.setData(contentUri);
            context.sendBroadcast(scanIntent);
        }
        else {
            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + saveFile.getAbsolutePath()));
            context.sendBroadcast(intent);
        }
        }


        // When not recording, it reports failure and returns without touching the recorder.
        if (!m_isRecording) {
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordFailed, "is not recording");
            return;
        }
        String errorName = null;

        if (m_mediaRecorder != null) {
            // Listeners and preview are detached before stop so that stop, reset and release run
            // with nothing attached to the recorder.
            m_mediaRecorder.setOnErrorListener(null);
            m_mediaRecorder.setOnInfoListener(null);
            m_mediaRecorder.setPreviewDisplay(null);

            try {
                m_mediaRecorder.stop();
                m_mediaRecorder.reset();
                m_mediaRecorder.release();
            }catch (IllegalStateException e){
                e.printStackTrace();
                errorName = "IllegalStateException";
            }catch (RuntimeException e){
                e.printStackTrace();
                errorName = "RuntimeException";
            }catch(Exception e)
            {
                e.printStackTrace();
                errorName = "Exception";
            }

            // On any failure in stop/reset/release, it releases the recorder, resets state and
            // reports an exception instead of success, skipping projection teardown and the
            // thumbnail.
            if(errorName != null)
            {
                m_mediaRecorder.release();
                CaptureExceptionReset();
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordException, errorName);
                return;
            }
            m_mediaRecorder = null;

            m_virtualDisplay.release();
            m_virtualDisplay = null;
            // The callback is unregistered before stop so that stopping the projection here does
            // not call stopCapture again through onStop.
            m_mediaProjection.unregisterCallback(m_mediaProjectionCallback);
            m_mediaProjection.stop();
            m_mediaProjection = null;

            // The thumbnail is taken at time 0, the first frame, and only when setThumbnailPath
            // gave a path.
            if (m_strThumbnailPath != null)
                SaveVideoThumb(m_strThumbnailPath, m_videoPath, 0);
        }
        // If there was no recorder, this still clears the flags and reports success.
        m_isRecording = false;
        m_bWriteThumbail = false;
        LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordSuccess, "");
    }

    /**
     * Run after a failed stop: it drops the recorder reference, releases the virtual display and
     * clears both flags, so a later startCapture passes its m_isRecording check; the projection
     * field is left as it is.
     */
    public void CaptureExceptionReset()
    {
        m_mediaRecorder = null;

        m_virtualDisplay.release();
        m_virtualDisplay = null;

        m_isRecording = false;
        m_bWriteThumbail = false;
    }

    public void setVideoSize(int width, int height) {
        m_surfaceWidth = width;
        m_surfaceHeight = height;
    }

    public void setVideoEncodingBitRate(int rate)
    {
        m_videoEncodingBitRate = rate;
    }

    public void setThumbnailPath(String path) {
        m_strThumbnailPath = path;
    }

    /**
     * Returns elapsed milliseconds while recording, else 0; for example a start at 1,000,000 ms
     * read at 1,005,500 ms gives 5,500.
     */
    public long getCurVideoTime(){
        long lRet = 0;
        if( m_isRecording ) {
            lRet = System.currentTimeMillis() - m_lStartTime;
        }
        return lRet;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startCapture(String videoFullPath) {
        // Recording is not started here; the result arrives later through
        // onActivityResultCallback, so a return from this method says nothing about success.
        if (m_applicationContext == null || m_projectionManager == null || m_isRecording) {
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "applicationcontext projectionManager is null, or has already recording.");
            return;
        }
        m_videoPath = videoFullPath;

        Log.i(TAG, "startCapture: " +  m_surfaceWidth + ", " + m_surfaceHeight + ", " + m_screenDensity);
        Intent intent = new Intent(m_applicationContext, PermissionActivity.class);
        // NEW_TASK is required because the activity is started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The system consent intent travels as a parcelable extra; PermissionActivity.Start reads
        // it back under the same key.
        intent.putExtra(SCREEN_CAPTURE_INTENT, m_projectionManager.createScreenCaptureIntent());

        try {
            m_applicationContext.startActivity(intent);
        } catch (ActivityNotFoundException e){
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "applicationcontext startactivity exception");
        }
        return;
    }

    /**
     * Returns the same code it sends as a message: kEnumSaveThumbNailSuccess, or
     * kEnumWriteThumbNailFailed when the video is missing, the write fails or the PNG does not
     * appear on disk.
     */
    public static int SaveVideoThumb(String strPath, String strVideoPath, float time) {
        int iRet = LiveVideo.kEnumSaveThumbNailSuccess;
        File file = new File(strVideoPath);
        if (!file.exists()) {
            Log.i(TAG, "SaveVideoThumb errror not found video file: " + strVideoPath);
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb failed, not found video file " + strVideoPath);
            iRet = LiveVideo.kEnumWriteThumbNailFailed;
            return iRet;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(strVideoPath);

        // time is in seconds, getFrameAtTime expects microseconds
        Bitmap bitmap = mmr.getFrameAtTime((long) (time * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST);
        // The retriever is released once the frame bitmap is taken; the bitmap is all that is
        // needed for the write.
        mmr.release();
        File checkFile = new File(strPath);
        // Any existing file at the thumbnail path is deleted first, so a file found afterwards is
        // the one just written.
        if (checkFile.exists())
            checkFile.delete();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(checkFile);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            final Context context = INSTANCE.m_applicationContext;
            File saveFile = new File(strPath);

            // Success is judged by the file existing after the write; only then is the media
            // scanner notified.
            if (saveFile.exists()) {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(saveFile);
                    scanIntent.setData(contentUri);
                    context.sendBroadcast(scanIntent);
                }
                else {
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + saveFile.getAbsolutePath()));
                    context.sendBroadcast(intent);
                }
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumSaveThumbNailSuccess, "");
                iRet = LiveVideo.kEnumSaveThumbNailSuccess;
            } else {
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "create thumbnail failed path:" + strPath);
                iRet = LiveVideo.kEnumWriteThumbNailFailed;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb FileNotFoundException");
            iRet = LiveVideo.kEnumWriteThumbNailFailed;
        } catch (IOException e) {
            e.printStackTrace();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb IOException");
            iRet = LiveVideo.kEnumWriteThumbNailFailed;
        } catch (Exception e) {
            e.printStackTrace();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb Exception");
            iRet = LiveVideo.kEnumWriteThumbNailFailed;
        } finally {
            // The stream was already closed on the success path; this close covers exceptions
            // thrown before that point.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } return iRet;
    }

    private void initRecorder() {
        final File saveFile = new File(m_videoPath);
        Log.i(TAG, "initRecorder:" + saveFile.getAbsolutePath());
        // An old file at the path is deleted so the recording starts from an empty file.
        if(saveFile.exists() ){
            Log.i(TAG, "initRecorder, file exists, try to delete it:" + saveFile.getAbsolutePath());
            saveFile.delete();
        }
        Log.i(TAG, "init mediaRecorder:" + m_mediaRecorder);
        if( m_mediaRecorder == null ) {
            m_mediaRecorder = new MediaRecorder();
            // Audio source and audio encoder are each set only with RECORD_AUDIO granted; without
            // it the file holds video only.
            if(PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO))
                m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            else
                Log.w(TAG, "Manifest.permission.RECORD_AUDIO error");
            // MediaRecorder needs sources before setOutputFile's format, and encoders, size,
            // bitrate and frame rate after setOutputFormat; reordering these calls throws
            // IllegalStateException.
            m_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            m_mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if(PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO))
                m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            else
                Log.w(TAG, "Manifest.permission.RECORD_AUDIO error");
            m_mediaRecorder.setVideoSize(m_surfaceWidth, m_surfaceHeight);
            m_mediaRecorder.setVideoEncodingBitRate(m_videoEncodingBitRate);
            m_mediaRecorder.setVideoFrameRate(30);
        }else{
            m_mediaRecorder.reset();
        }
        // Output file is set on every call, whether the recorder was just built or reset.
        m_mediaRecorder.setOutputFile(saveFile.getAbsolutePath());
        try {
            m_mediaRecorder.prepare();
            Log.i(TAG, "media recorder surface: " + m_mediaRecorder.getSurface());
        } catch (IOException e) {
            e.printStackTrace();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "MediaRecorder.prepare() failed");
            // On prepare failure the recorder is released and nulled; onStartRecord checks for
            // null and stops there.
            releaseRecorder();
        }
    }


    private void releaseRecorder() {
        if(m_mediaRecorder != null ){
            m_mediaRecorder.reset();
            m_mediaRecorder.release();
        }
        m_mediaRecorder = null;
    }

    /**
     * Must run after prepare, since MediaRecorder.getSurface is only valid on a prepared recorder;
     * the virtual display uses the same width and height as the recorder.
     */
    private void setUpVirtualDisplay() {
        Log.i(TAG, "Setting up a VirtualDisplay: " +
                m_surfaceWidth + "x" + m_surfaceHeight + " (" + m_screenDensity + ")");
        final int flags = 16;
        m_virtualDisplay = m_mediaProjection.createVirtualDisplay("ScreenCapture",
                m_surfaceWidth, m_surfaceHeight, m_screenDensity,
                flags, m_mediaRecorder.getSurface(), null, null);
    }

    /**
     * Without RECORD_AUDIO it returns true without probing, since no audio will be recorded. With
     * it, it opens a mono 44100 Hz AudioRecord and treats the mic as busy if the recorder isn't
     * idle at first or won't enter the recording state.
     */
    private boolean validateMicAvailability(){
        Boolean available = true;
        if(PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO))
        {
            AudioRecord recorder =
                    new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_DEFAULT, 44100);

            try {

                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    available = false;
                }

                recorder.startRecording();
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                    available = false;

                }
                recorder.stop();
            } finally {
                // Release runs in finally so the probe recorder is freed even if startRecording
                // throws; such an exception reaches onActivityResultCallback's catch and is
                // reported there.
                recorder.release();
            }
        }
        return available;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onStartRecord() {
        // Order matters: the recorder is prepared, the display is bound to its surface, recording
        // starts, and only then are the flag and start time set.
        if( validateMicAvailability() ){
            initRecorder();
            if (m_mediaRecorder == null) return;
            setUpVirtualDisplay();
            m_mediaRecorder.start();
            m_isRecording = true;
            m_lStartTime = System.currentTimeMillis();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordSuccess, "");
        }else{
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "mic is corrupt by other process");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        try {
            // Callbacks on this instance are serialized, so two results cannot set up the
            // projection at once.
            synchronized (this) {
                Log.i(TAG, "onActivityResultCallback " + requestCode + ", " + resultCode);
                // Cancellation, ErrorCode_StartAssitantActivityFailed and any other request code
                // all take the failure branch below.
                if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                    m_mediaProjection = m_projectionManager.getMediaProjection(resultCode, data);
                    if (m_mediaProjection == null) {
                        LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "get mediaprojection failed");
                        return;
                    }
                    // A null handler makes the projection's onStop run on the calling thread's
                    // looper.
                    m_mediaProjection.registerCallback(m_mediaProjectionCallback, null);
                    Log.i(TAG, "screen capture start");
                    onStartRecord();
                } else {
                    m_isRecording = false;
                    LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "onActivityResultCallback error");
                    Log.i(TAG, "screen capture failed");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_isRecording = false;
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "onActivityResultCallback excption");
        }
    }

    /**
     * When the projection stops outside this class, the same teardown as an explicit stopCapture
     * runs.
     */
    MediaProjection.Callback m_mediaProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            stopCapture();
        }
    };

    /**
     * Translucent launcher for the consent screen, started by startCapture with the consent intent
     * in its extras; it forwards the result to INSTANCE and finishes itself.
     */
    public static class PermissionActivity extends Activity implements PermissionInterface {
        private PermissionHelper mPermissionHelper;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPermissionHelper = new PermissionHelper(this, this);
            mPermissionHelper.requestPermissions();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            // The helper gets first look at the result; super only runs when the helper does not
            // handle it.
            if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public String[] getPermissions() {
            return new String[]{
                    Manifest.permission.RECORD_AUDIO,
            };
        }

        @Override
        public void requestPermissionsSuccess() {
            initViews();
        }

        /**
         * A refused audio permission still goes on to the consent screen; the recording is then
         * video-only.
         */
        @Override
        public void requestPermissionsFail() {
            Log.i(TAG, "screen capture start error PermissionsFail" );
            Start();
        }

        private void initViews() {
            Start();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void Start(){
            Intent intent = (Intent) getIntent().getParcelableExtra(SCREEN_CAPTURE_INTENT);
            try{
                startActivityForResult(intent, REQUEST_CODE);
            }catch (Exception e){
                e.printStackTrace();
                // If the consent screen cannot be launched, a synthetic failure result is
                // delivered so the caller hears of it, and the activity closes.
                deliverResult(REQUEST_CODE, ErrorCode_StartAssitantActivityFailed, null);
                finish();
            }
        }

        private void deliverResult(int requestCode, int resultCode, Intent data) {
            INSTANCE.onActivityResultCallback(requestCode, resultCode, data);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result is forwarded before finish so the recorder can start while this activity
            // closes.
            deliverResult(requestCode, resultCode, data);
            finish();
        }

        @Override
        public int getPermissionsRequestCode() {
            // Kept apart from REQUEST_CODE (1001) so the permission result and the consent result
            // are not mixed up.
            return 10000;
        }
    }

    private BroadcastReceiver m_broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)  return;
            // Missing extras default to 0, which differs from REQUEST_CODE, so such a broadcast is
            // reported as a start failure.
            if (intent.getAction().equalsIgnoreCase(ON_ASSISTANT_ACTIVITY_RESULT)) {
                int requestCode = intent.getIntExtra(INTENT_REQUEST_CODE, 0);
                int resultCode = intent.getIntExtra(INTENT_RESULT_CODE, 0);
                Intent data = intent.getParcelableExtra(INTENT_RESULT_DATA);
                onActivityResultCallback(requestCode, resultCode, data);
            }
        }
    };

}
