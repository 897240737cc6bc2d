/*
 * Runs one HTTP probe task: it checks the task parameters, sends a ranged GET or POST to the given
 * URL, and writes timings, server address, response details and an MD5 of the returned bytes into
 * the shared result map. checkParamValid must run before executeTask because it fills the private
 * fields that executeTask reads. Without it those fields keep "" and 0, and new URL("") throws in
 * the whitelist step. executeTask applies the type, host and range gates, then hands off to
 * getPartRange or postPartRange. Those two write their measurements into result and set errorCode
 * on failure. executeTask's finally block then stamps event_code and the total elapsed time.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTPBoce测试
 */
public class HttpBoceTask extends TNetCommandTask {
    /**
     * Filled only by checkParamValid, from the string map in data.
     */
    private String md5Param = "";
    private String methodParam = "";
    private String urlParam = "";
    private String headInfoParam = "";
    private String extraInfoParam = "";
    /**
     * Inclusive byte offsets, each limited to 0..1000000 by checkParamValid.
     */
    private int rangeStartParam = 0;
    private int rangeEndParam = 0;
    private String srcFileTotalParam = "";
    private String srcNwsInfoParam = "";
    private String sensitiveInfoParam = "";

    /**
     * Pre-seeds every report key with "" so the result carries the full key set even when a step
     * fails early. dst_httpcode in particular stays "" unless a response code is actually read.
     */
    public HttpBoceTask(String name, long id, String type, HashMap<String, String> params, String source) {
        this.name = name;
        this.taskScene = source;
        this.taskID = id;
        this.type = type;
        //保存任务参数
        this.data = new HashMap<>();
        this.data.putAll(params);
        //初始化结果
        this.result = new HashMap<>();
        this.result.put("taskScene", source);
        this.result.put("taskid",String.valueOf(id));
        // A fresh UUID per task instance, so two runs with the same taskID still get distinct
        // event ids.
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain_url", "");
        this.result.put("file_range", "");
        this.result.put("method", "");
        this.result.put("src_md5", "");
        this.result.put("src_filesize", "");
        this.result.put("src_filetotal", "");
        this.result.put("src_nwsinfo", "");
        this.result.put("dst_md5", "");
        this.result.put("dst_filesize", "");
        this.result.put("dst_location", "");
        this.result.put("dst_filetotal", "");
        this.result.put("dst_nwsinfo", "");
        this.result.put("dns_resolve_time", "");
        this.result.put("connect_time", "");
        this.result.put("download_time", "");
        this.result.put("dst_httpcode", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }


    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));
        try {
            // Refreshes the report from the validated fields before any gate runs, so a task
            // rejected below still reports what was requested.
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("server_addr", "");
            result.put("local_dns", TransceiverManager.getInstance().localDns4);
            result.put("domain_url", urlParam);
            result.put("file_range", String.format(Locale.ENGLISH, "%d-%d", rangeStartParam, rangeEndParam));
            result.put("method", methodParam);
            result.put("src_md5", md5Param);
            // The range is inclusive, so start 0 and end 99 give a size of 100.
            result.put("src_filesize", String.valueOf(rangeEndParam - rangeStartParam + 1));
            result.put("src_filetotal", srcFileTotalParam);
            result.put("src_nwsinfo", srcNwsInfoParam);
            result.put("dst_md5", "");
            result.put("dst_filesize", "");
            result.put("dst_location", "");
            result.put("dst_filetotal", "");
            result.put("dst_nwsinfo", "");
            // sensitiveInfo is split on commas; when the parameter is empty, split yields a single
            // empty element.
            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));
            result.put("dns_resolve_time", "");
            result.put("connect_time", "");
            result.put("download_time", "");
            result.put("client_addr",TransceiverManager.getInstance().localIp4);

            //对任务类型鉴权并且判断是否在白名单之内
            if (TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type) == false) {
                LogUtil.e(tag, String.format("forbidden task type %s", name));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            } else if (TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(new URL(urlParam).getHost()) == false) {
                LogUtil.e(tag, String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
            } else if (rangeEndParam - rangeStartParam < 0 || rangeEndParam - rangeStartParam > 999999) {
                LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: response range error", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                HashMap<String, String> headerMap = generateHeaderMap(headInfoParam);
                //根据请求方式获取数据，非206响应时md5记为-1
                if (methodParam.compareToIgnoreCase("get") == 0) {
                    // This local array shadows the inherited data parameter map inside this block.
                    byte[] data = getPartRange(urlParam, rangeStartParam, rangeEndParam, headerMap);
                    // If the request threw before the response code was read, dst_httpcode is
                    // still "" and md5 becomes "-1". The hash covers the whole preallocated
                    // buffer, including any zero-filled tail left by a short body.
                    if (result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
                        result.put("dst_md5", CosSigUtil.md5(data));
                    }
                    else{
                        result.put("dst_md5", "-1");
                    }
                } else if (methodParam.compareToIgnoreCase("post") == 0) {
                    byte[] data = postPartRange(urlParam, rangeStartParam, rangeEndParam, headerMap, extraInfoParam);
                    if (result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
                        result.put("dst_md5", CosSigUtil.md5(data));
                    }
                    else{
                        result.put("dst_md5", "-1");
                    }
                } else {
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: unsupport method", taskID));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    // Returning here skips setting DONE, but the finally block still records
                    // event_code and the total time.
                    return;
                }

                result.put("network_type", TransceiverManager.getInstance().netaccesstype);
                // Set even when the request helper stored ERROR_HTTP_RESP_NULL, so a failed fetch
                // shows as DONE with that code in event_code.
                status = TaskStatus.DONE.getKey();
            }
        } catch (Exception e) {
            //未明确的异常
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d End! ", taskID));
            // Records whatever errorCode holds at this point, including when no gate or helper
            // changed it.
            result.put("event_code", String.valueOf(errorCode));

            long endTimeStamp = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(endTimeStamp - startTimeStamp));
        }
    }


    /**
     * 任务参数校验
     *
     * @return
     */
    @Override
    public boolean checkParamValid() {
        // Checks run in order and return false at the first failure. Fields assigned before that
        // failure keep their new values.
        if (data == null) {
            return false;
        }

        // Only the key's presence is checked; its value is never read here.
        if (data.containsKey("type") == false) {
            return false;
        }

        if (data.containsKey("method") == false || data.get("method") == null || data.get("method").length() < 2) {
            return false;
        }
        methodParam = data.get("method");

        // The MD5 must be exactly 32 characters; the characters themselves are not checked.
        if (data.containsKey("md5") == false || data.get("md5") == null || data.get("md5").length() != 32) {
            return false;
        }
        md5Param = data.get("md5");

        if (data.containsKey("url") == false || data.get("url") == null ||
                data.get("url").length() < 1 ||
                (data.get("url").toLowerCase().startsWith("http://") == false &&
                        data.get("url").toLowerCase().startsWith("https://") == false)) {
            return false;
        }
        urlParam = data.get("url");

        try {
            // A missing key gives parseInt(null), which throws NumberFormatException and returns
            // false. Values outside 0..1000000 are also rejected.
            int rangeStartTmp = Integer.parseInt(data.get("rangeStart"));
            if (rangeStartTmp > 1000000 || rangeStartTmp < 0) {
                return false;
            }
            rangeStartParam = rangeStartTmp;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            int rangeEndTmp = Integer.parseInt(data.get("rangeEnd"));
            if (rangeEndTmp > 1000000 || rangeEndTmp < 0) {
                return false;
            }
            rangeEndParam = rangeEndTmp;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        // The key must exist, but a null value is not rejected here.
        if (data.containsKey("headInfo") == false) {
            return false;
        }
        headInfoParam = data.get("headInfo");


        // Optional parameters default to "" and are written back into data, so later logging shows
        // them.
        if (data.containsKey("extraInfo") == false) {
            data.put("extraInfo", "");
        }
        extraInfoParam = data.get("extraInfo");

        if (data.containsKey("srcFileTotal") == false) {
            data.put("srcFileTotal", "");
        }
        srcFileTotalParam = data.get("srcFileTotal");

        if (data.containsKey("srcNwsInfo") == false) {
            data.put("srcNwsInfo", "");
        }
        srcNwsInfoParam = data.get("srcNwsInfo");

        // Unlike the optional keys above, a present-but-null value is also replaced by "", which
        // keeps the split in executeTask from seeing null.
        if (data.containsKey("sensitiveInfo") == false ||
                data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo", "");
        }
        sensitiveInfoParam = data.get("sensitiveInfo");

        return true;
    }

    /**
     * 根据请求的内容生成http的头部
     *
     * @return
     */
    private HashMap<String, String> generateHeaderMap(String headInfo) {
        // Parses headInfo as a flat JSON object and copies each non-null value as a string. On a
        // parse error it logs and returns whatever it has collected so far, often an empty map, so
        // the request still goes out without custom headers.
        HashMap<String, String> requestHeaderMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(headInfo);
            Iterator<String> itr = jsonObject.keys();
            String iterKey;
            while (itr.hasNext()) {
                iterKey = itr.next();
                if (jsonObject.isNull(iterKey) == false) {
                    requestHeaderMap.put(iterKey, jsonObject.getString(iterKey));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(tag, e.toString());
        }
        return requestHeaderMap;
    }

    /**
     * 使用get方式获取部分数据
     *
     * @param urlString
     * @param rangeStart
     * @param rangeEnd
     * @param requestHeaderMap
     * @return
     */
    private byte[] getPartRange(String urlString, int rangeStart, int rangeEnd, HashMap<String, String> requestHeaderMap) {
        // The buffer is sized for the inclusive range and capped at 1,000,000 bytes. With
        // validated input the cap is never hit; for example, 0-1023 gives 1024 bytes.
        byte[] contentBytes = new byte[rangeEnd - rangeStart + 1 > 1000000 ? 1000000 : rangeEnd - rangeStart + 1];
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            long beginTimeStamp = System.currentTimeMillis();
            // This lookup only times DNS resolution and logs the answer; the connection resolves
            // the host on its own.
            LogUtil.v(tag, String.valueOf(InetAddress.getByName(url.getHost()).toString()));
            long endTimeStamp = System.currentTimeMillis();
            result.put("dns_resolve_time", String.valueOf(endTimeStamp - beginTimeStamp));

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            // The read timeout is 3 s here, against 1 s in postPartRange.
            httpConnection.setConnectTimeout(1 * 1000);
            httpConnection.setReadTimeout(3 * 1000);
            for (String key : requestHeaderMap.keySet()) {
                httpConnection.setRequestProperty(key, requestHeaderMap.get(key));
            }
            // Set after the custom headers, so it replaces any Range supplied through headInfo.
            httpConnection.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-%d", rangeStart, rangeEnd));
            InetAddress serverIp = InetAddress.getByName(httpConnection.getURL().getHost());
            result.put("server_addr", serverIp.getHostAddress());
            // A textual IPv6 address contains ':', which selects the IPv6 client address for the
            // report.
            if(serverIp.getHostAddress().contains(":")){
                result.put("client_addr",TransceiverManager.getInstance().localIp6);
            }
            else{
                result.put("client_addr",TransceiverManager.getInstance().localIp4);
            }
            //连接
            beginTimeStamp = System.currentTimeMillis();
            httpConnection.connect();
            endTimeStamp = System.currentTimeMillis();
            result.put("connect_time", String.valueOf(endTimeStamp - beginTimeStamp));
            //接收数据
            beginTimeStamp = System.currentTimeMillis();
            LogUtil.v(tag, String.valueOf(beginTimeStamp));
            // Returns -1 when the server sends no length, and that -1 is stored as dst_filesize.
            int fileSize = httpConnection.getContentLength();
            result.put("dst_filesize", String.valueOf(fileSize));
            result.put("dst_location", String.valueOf(httpConnection.getURL().toExternalForm()));
            result.put("dst_httpcode", String.valueOf(httpConnection.getResponseCode()));
            // The total size and the NWS log id are recorded only when the response carries those
            // headers; otherwise they keep "".
            if (httpConnection.getHeaderFields().containsKey("content-range")) {
                result.put("dst_filetotal", String.valueOf(httpConnection.getHeaderField("content-range")));
            }
            if (httpConnection.getHeaderFields().containsKey("x-nws-log-uuid")) {
                result.put("dst_nwsinfo", String.valueOf(httpConnection.getHeaderField("x-nws-log-uuid")));
            }

            inputStream = new BufferedInputStream(httpConnection.getInputStream());
            int total = 0, n;
            // Reads until the buffer is full or read reports end of stream. Bytes past the buffer
            // length are never consumed, and a short body leaves the tail zero.
            while (total < contentBytes.length && (n = inputStream.read(contentBytes, total, contentBytes.length - total)) > 0) {
                total += n;
            }
            LogUtil.v(tag, String.valueOf(total));
            endTimeStamp = System.currentTimeMillis();
            result.put("download_time", String.valueOf(endTimeStamp - beginTimeStamp));
            inputStream.close();
            inputStream = null;
        } catch (Exception ex) {
            LogUtil.e(tag, ex.toString());
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contentBytes;
    }


    /**
     * 使用post方式获取部分数据
     *
     * @param urlString
     * @param rangeStart
     * @param rangeEnd
     * @param requestHeaderMap
     * @param extraInfo
     * @return
     */
    private byte[] postPartRange(String urlString, int rangeStart, int rangeEnd, HashMap<String, String> requestHeaderMap, String extraInfo) {
        // Sized and capped exactly as in getPartRange.
        byte[] contentBytes = new byte[rangeEnd - rangeStart + 1 > 1000000 ? 1000000 : rangeEnd - rangeStart + 1];
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            long beginTimeStamp = System.currentTimeMillis();
            LogUtil.v(tag, String.valueOf(InetAddress.getByName(url.getHost()).toString()));
            long endTimeStamp = System.currentTimeMillis();
            result.put("dns_resolve_time", String.valueOf(endTimeStamp - beginTimeStamp));

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(1 * 1000);
            // The read timeout is 1 s, shorter than the GET path's 3 s.
            httpConnection.setReadTimeout(1 * 1000);
            for (String key : requestHeaderMap.keySet()) {
                httpConnection.setRequestProperty(key, requestHeaderMap.get(key));
            }
            httpConnection.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-%d", rangeStart, rangeEnd));
            // Setting doOutput is what lets getOutputStream below send extraInfo as the request
            // body.
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            //连接
            beginTimeStamp = System.currentTimeMillis();
            httpConnection.connect();
            endTimeStamp = System.currentTimeMillis();
            result.put("connect_time", String.valueOf(endTimeStamp - beginTimeStamp));
            beginTimeStamp = System.currentTimeMillis();
            LogUtil.v(tag, String.valueOf(beginTimeStamp));
            //设置请求的post内容
            DataOutputStream dos = new DataOutputStream(httpConnection.getOutputStream());
            dos.write(extraInfo.getBytes());
            dos.flush();
            dos.close();

            // The response is only read once the body has been written and the stream closed, so
            // these values come from the reply to the full POST.
            int fileSize = httpConnection.getContentLength();
            result.put("dst_filesize", String.valueOf(fileSize));
            result.put("dst_location", String.valueOf(httpConnection.getURL().toExternalForm()));
            result.put("dst_httpcode", String.valueOf(httpConnection.getResponseCode()));

            //接收数据
            inputStream = new BufferedInputStream(httpConnection.getInputStream());
            int total = 0, n;
            while (total < contentBytes.length && (n = inputStream.read(contentBytes, total, contentBytes.length - total)) > 0) {
                total += n;
            }
            LogUtil.v(tag, String.valueOf(total));
            inputStream.close();
            inputStream = null;
            endTimeStamp = System.currentTimeMillis();
            result.put("download_time", String.valueOf(endTimeStamp - beginTimeStamp));

            // Unlike the GET path, this resolves after the download and stores a host name rather
            // than an IP. An earlier exception therefore leaves server_addr as "". client_addr
            // keeps the IPv4 value set in executeTask.
            InetAddress serverIp = InetAddress.getByName(httpConnection.getURL().getHost());
            result.put("server_addr", serverIp.getHostName());
        } catch (Exception ex) {
            LogUtil.e(tag, ex.toString());
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contentBytes;
    }
}
