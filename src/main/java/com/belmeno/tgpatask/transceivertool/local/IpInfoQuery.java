/*
 * Sends an address query as a local task through CustomPipe and relays the answer to the caller.
 * The input is first resolved to its textual address. A LocalTaskParam is then built from a JSON
 * request and run by the pipe. The pipe's callback unwraps the nested JSON reply and forwards the
 * inner object to queryIpInfoCallBack. The caller hears back only through that callback, and the
 * pipe's return code is just logged.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class IpInfoQuery {
  /**
   * ip must be non-null. An empty string skips resolution and sends an empty cip. A host name is
   * accepted too, since getByName resolves it and cip takes the resulting address.
   */
  public void queryIpOperatorAndAttribution(final String ip, final VmpCallback queryIpInfoCallBack) {
    try {
      String cip = "";
      if (!ip.equals("")) {
        try {
          InetAddress address = InetAddress.getByName(ip);
          cip = address.getHostAddress();
        } catch (Exception e) {
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("[IpInfoQuery.queryIpOperatorAndAttribution] parse ip error:%s", e.toString()));
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("message", "parse ip error");
          jsonObject.put("code", -1);
          queryIpInfoCallBack.notifySystemInfo(jsonObject.toString());
          return;
        }
      }
      String taskUuid = CosSigUtil.getUUID();
      CustomPipe customPipe = new CustomPipe();

      JSONObject json = new JSONObject();
      JSONObject params = new JSONObject();
      params.put("cmdId", "0x01");
      params.put("cip", cip);

      json.put("type", "queryIpOperatorAndAttribution");
      json.put("cmd", "queryIpOperatorAndAttribution");
      json.put("name", "queryIpOperatorAndAttribution");
      json.put("param", params);
      LocalTaskParam data = new LocalTaskParam();
      // If parseJson rejects the object, nothing runs and queryIpInfoCallBack is never called.
      if(data.parseJson(json)) {
        // errorCode is only logged below; it is not passed to queryIpInfoCallBack.
        int errorCode = customPipe.exceuteLocalTask(data, taskUuid, new VmpCallback() {
          @Override
          public int notifySystemInfo(String callBackData) {
            try {
              // The payload is nested: data and result are JSON strings parsed in turn. Code 0 is
              // added only when message is "success", and the ip field is removed before
              // forwarding. A malformed payload is logged and answered with code -1.
              JSONObject object = new JSONObject(callBackData);
              object = object.getJSONObject("localTaskApi");
              String data = object.getString("data");
              object = new JSONObject(data);
              String result = object.getString("result");
              object = new JSONObject(result);
              if (object.getString("message").equals("success")) {
                object.put("code", 0);
              }
              if (object.has("ip")) {
                object.remove("ip");
              }
              queryIpInfoCallBack.notifySystemInfo(object.toString());
            } catch (JSONException e) {
              LogUtil.e(ConfigConsts.LOG_TAG, String.format("[IpInfoQuery.queryIpOperatorAndAttribution] callback error:%s", e.toString()));
              queryIpInfoCallBack.notifySystemInfo("{\"message\":\"callback error\",\"code\":-1}");
            }
            // Returns 0 whether the parsed result was forwarded or the error reply was sent.
            return 0;
          }
        });
        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[IpInfoQuery.queryIpOperatorAndAttribution] ip:%s, errorCode:%s, params:%s", cip, errorCode, json.toString()));
      }
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtil.e(ConfigConsts.LOG_TAG, String.format("[IpInfoQuery.queryIpOperatorAndAttribution] ip:%s, error:%s", ip, e.toString()));
    }
  }
}
