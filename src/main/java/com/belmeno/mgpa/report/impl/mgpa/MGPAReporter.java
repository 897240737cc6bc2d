/*
 * Sends analytics events to a report server, with each event's key/value map turned into JSON and
 * AES-encrypted under a random key that is itself RSA-encrypted with the embedded public key. init
 * must run first, since it sets both endpoint URLs and both keys that every later call reads from
 * the shared static fields. report queues a ReportTask on the ReporterHandlerThread scheduler,
 * which posts to the v1 endpoint and reschedules itself on failure. reportSync blocks on the v2
 * endpoint and returns the outcome.
 */
package com.belmeno.mgpa.report.impl.mgpa;

import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.HttpsUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MGPAReporter {

    /**
     * Plain AES key set by init and used for all payload encryption; if init fails it keeps its
     * earlier value.
     */
    private static String sAESKey = "";
    /**
     * RSA-encrypted form of sAESKey, sent as encrypted_key in every request body so it travels
     * beside the data it unlocks.
     */
    private static String sEncodeAESKey = "";
    private static final String sRSAPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";

    public static final String URL_DEFAULT_REPORT = "/stat/log_report";
    public static final String URL_DEFAULT_REPORT_V2 = "/stat_v2/log_report";


    private static String REPORT_URL = "";
    private static String REPORT_URL_V2 = "";

    /**
     * The base url is joined directly to each path, so "base" gives "base/stat/log_report" and
     * "base/stat_v2/log_report"; calling init again replaces the URLs and generates a new key
     * pair.
     */
    public static void init(String url) {
        REPORT_URL = url + URL_DEFAULT_REPORT;
        REPORT_URL_V2 = url + URL_DEFAULT_REPORT_V2;

        // A failure here is only printed, so reports still go out with whatever keys were held
        // before.
        try {
            sAESKey = AESUtil.getRandom(32);
            sEncodeAESKey = RSAUtil.encrypt(sAESKey, sRSAPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the same body shape that ReportTask.run builds: event_name in clear, encrypted_key,
     * and encrypted_data holding the Base64 AES ciphertext of the map's JSON. The plain map is
     * also written to the debug log.
     */
    public static String prepareReportJson(String event, HashMap<String, String> report_data) throws JSONException {
        JSONObject obj = new JSONObject();
        LogUtil.debug(" event_name: [%s], event_data: %s", event, new JSONObject(report_data).toString());
        obj.put("event_name", event);
        obj.put("encrypted_key", sEncodeAESKey);
        obj.put("encrypted_data", AESUtil.encryptToBase64(new JSONObject(report_data).toString(), sAESKey));
        return obj.toString();
    }

    /**
     * Returns at once; the outcome is only logged by the task, and a failed attempt is retried up
     * to two more times.
     */
    public static void report(String event, HashMap<String, String> report_data) {
        ReportTask reportTask = new ReportTask(event, report_data);
        ReporterHandlerThread.getDefault().runInScheduler(reportTask);
    }


    /**
     * Runs on the calling thread and makes a single attempt with no retry. Any exception,
     * including a non-JSON response or a non-integer ret, is caught and turns into false.
     */
    public static boolean reportSync(String event, HashMap<String, String> report_data) {
        boolean isSuccess = false;
        try {
            String reportJson = prepareReportJson(event, report_data);
            LogUtil.debug("url: %s , EventName: [%s], report data: %s.", REPORT_URL_V2, event, reportJson);
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("accept", "application/json");

            String response = HttpsUtil.post(REPORT_URL_V2, reportJson, headers);
            JSONObject jsonObject = new JSONObject(response);
            boolean jsonret = jsonObject.has("ret");
            // Success needs a ret field equal to 0; a response without ret counts as failure.
            if (jsonret && jsonObject.getInt("ret") == 0) {
                isSuccess = true;
                LogUtil.debug(" EventName: [%s], report success.", event);
            } else {
                isSuccess = false;
                LogUtil.debug(" EventName: [%s], report fail, msg: %s", event, response);
            }

        } catch (Throwable e) {
            isSuccess = false;
            LogUtil.error(" EventName: [%s], report exception, msg: %s", event, e.getMessage());
            e.printStackTrace();
        }

        return isSuccess;
    }


    /**
     * Holds one event and its retry state; the same instance is rescheduled, so the success flag
     * and counter persist across attempts.
     */
    static class ReportTask implements Runnable {
        public static final String TAG = "[MGPA_Report]|[MGPAReporter]: ";
        private final String mEventName;
        private final HashMap<String, String> mEventData;
        /**
         * Set once a post succeeds; later runs of the same instance read it to skip work and to
         * stop rescheduling.
         */
        private volatile boolean mIsReportSuccess = false;
        /**
         * Counts finished attempts; it is incremented only in the finally block of run.
         */
        private final AtomicInteger mTryTimes = new AtomicInteger(0);

        /**
         * Delay passed to runInSchedulerDelay between one failed attempt and the next.
         */
        public static final int RETRY_GAP = 5000;

        public ReportTask(String event, HashMap<String, String> eventData) {
            this.mEventName = event;
            this.mEventData = eventData;
        }


        /**
         * Encrypts with the shared sAESKey, so the data matches the encrypted_key produced by
         * init; the plain data goes to the debug log first.
         */
        public String encryptData(HashMap<String, String> report_data) {
            LogUtil.debug(TAG + " event_name: [%s], event_data: %s", this.mEventName, new JSONObject(report_data).toString());
            return  AESUtil.encryptToBase64(new JSONObject(report_data).toString(), sAESKey);
        }

        @Override
        public void run() {

            try {


                // These early returns still pass through the finally block, so each counts as an
                // attempt and, while under three, schedules another run.
                if (this.mEventName == null || this.mEventData == null) {
                    LogUtil.error(TAG + " report failed! ple check event_name/event_data!");
                    return;
                }
                if (mIsReportSuccess) {
                    LogUtil.debug(TAG + "%s already report success, skip it.", this.mEventName);
                    return;
                }
                // With the finally check below, attempts stop at three: the first two failures
                // bring the counter to 1 and 2 with a retry each, and the third raises it to 3
                // with no retry.
                if (mTryTimes.get() >= 3) {
                    LogUtil.debug(TAG + "%s already try report 3 times, skip it.", this.mEventName);
                    return;
                }


                final HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("accept", "application/json");

                String encryptedData = encryptData(mEventData);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event_name", this.mEventName);
                jsonObject.put("encrypted_key",sEncodeAESKey);
                jsonObject.put("encrypted_data",encryptedData);
                String reportString = jsonObject.toString();

                // Posts to the v1 endpoint, unlike reportSync, which uses v2.
                String response = HttpsUtil.post(REPORT_URL, reportString, headers);
                jsonObject = new JSONObject(response);
                boolean jsonret = jsonObject.has("ret");
                if (jsonret && jsonObject.getInt("ret") == 0) {
                    mIsReportSuccess = true;
                    LogUtil.debug(TAG + " EventName: [%s], report success.", this.mEventName);
                } else {
                    LogUtil.debug(TAG + " EventName: [%s], report fail, msg: %s", this.mEventName, response);
                }

            } catch (Throwable e) {
                // Exceptions are logged and not rethrown, so the finally block alone decides
                // whether to retry.
                LogUtil.error(TAG + " EventName: [%s], report fail, msg: %s", this.mEventName, e.getMessage());
            } finally {
                // reschedule until the report succeeds or three attempts have been made
                if (!mIsReportSuccess && mTryTimes.incrementAndGet() < 3) {
                    LogUtil.debug(TAG + "[ReportTask|run]: retry times: %d", mTryTimes.get());
                    ReporterHandlerThread.getDefault().runInSchedulerDelay(this, RETRY_GAP);
                }
            }
        }
    }


}
