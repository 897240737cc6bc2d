/*
 * Builds the JSON body of a QoS probe request. The constructor snapshots identity, network and
 * device fields from the TransceiverManager and ReportBase singletons. It keeps the three caller
 * lists by reference and fills qosParam with the QosService timestamp and nonce. generatePostParam
 * adds live base-station, IP and token values, turns each netData entry into loss and average-rtt
 * figures for the IP at the same index, and serialises everything. Because the lists are not
 * copied, changes the caller makes to them before generatePostParam appear in the output.
 */
package com.belmeno.tgpatask.transceivertool.json;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.BaseStationManager;
import com.belmeno.tgpatask.transceivertool.util.DeviceInfoUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 发包器的探测请求
 */
public class QosStrategyReq {
    /**
     * http接口请求所需的各项参数
     */
    //通用参数
    private String version;//版本类型
    private String openid;//用户openid
    private String xid;//xid
    private String appid;//业务app id
    private String netprottype;//网络协议
    private String netaccesstype;//网络接入方式
    private String model;//设备型号
    private String brand;//设备品牌
    private String mobiletype;//是否模拟器，"true"/"false"
    private String isroot;//是否ROOT，"true"/"false"
    private String osversion;//手机操作系统版本
    private String ostype;//操作系统类型

    private String qosType;//操作类型

    //qos参数
    private ArrayList<String> ips;
    /**
     * Each entry is a semicolon-separated list of rtt samples paired with the ip at the same
     * index; null means no netData key is sent.
     */
    private ArrayList<String> netData;
    /**
     * May be null; when present each string is sent unchanged in the exterData array.
     */
    private ArrayList<String> exterData;

    //安全
    private JSONObject qosParam = new JSONObject();

    public QosStrategyReq(ArrayList<String> ipList, ArrayList<String> netDataList, ArrayList<String> externalDataList) {
        version = "1.3.6.1";
        openid = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
        appid = TransceiverManager.getInstance().appid;
        netprottype = TransceiverManager.getInstance().netprottype;
        netaccesstype = TransceiverManager.getInstance().netaccesstype;
        model =  ReportBase.getInstance().getModel();
        brand = Build.BRAND;
        mobiletype = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        isroot = String.valueOf(DeviceInfoUtil.isRooted());
        osversion = Build.VERSION.RELEASE;
        ostype = "android";

        ips = ipList;
        netData = netDataList;
        exterData = externalDataList;

        // qosType is read once here, whereas detect duration and frequency are re-read from the
        // config in generatePostParam.
        qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();

        // A failure in either QosService call is only printed, so qosParam may lack one or both
        // keys.
        try {
            qosParam.put("mdatetime", QosService.getInstance().getMdatetime());
            qosParam.put("nonce", QosService.getInstance().getNonce());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @brief 组装POST请求的内容
     */
    public String generatePostParam() {
        // Returns null after logging a JSONException; other runtime exceptions, such as from a
        // null ips list, an unparsable rtt sample or a zero detect frequency, reach the caller.
        JSONObject param = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null snapshot field is
            // absent from the body.
            param.put("version", version);
            param.put("openid", openid);
            param.put("xid",xid);
            param.put("appid", appid);
            param.put("netprottype", netprottype);
            param.put("netaccesstype", netaccesstype);
            param.put("model", model);
            param.put("brand", brand);
            param.put("mobiletype", mobiletype);
            param.put("isroot", isroot);
            param.put("osversion", osversion);
            param.put("ostype", ostype);

            // The base-station map is fetched separately for each key, at send time rather than at
            // construction.
            param.put("dbm", BaseStationManager.getInstance().getBaseStation().get("dbm"));
            param.put("cid", BaseStationManager.getInstance().getBaseStation().get("cid"));

            param.put("srcIp", NetUtil.getInnerIPAddress());
            param.put("srcPublicIp", TransceiverManager.getInstance().localIp4);
            param.put("srcIpv6", "");
            param.put("deviceId", "");
            param.put("phoneNum", "");

            param.put("ctccToken", QosService.getInstance().getSecurityToken());
            param.put("qosType", qosType);
            param.put("qosParam", qosParam);

            //设置ip
            JSONArray ipsArray = new JSONArray();
            for(String ip : ips){
                ipsArray.put(ip);
            }
            param.put("ip",ipsArray);

            if(null != netData) {
                //设置netData
                JSONArray netDatas = new JSONArray();
                // Stops at the shorter of netData and ips so that ips.get(i) below exists; netData
                // entries beyond ips are dropped.
                for (int i = 0; i < netData.size() && i < ips.size(); i++) {
                    String curData = netData.get(i);

                    JSONObject netItem = new JSONObject();
                    JSONArray rawData = new JSONArray();

                    // Example: "10;20;;30" splits into four parts; the empty one is skipped,
                    // giving rtt sum 60, valueCount 3 and rawData [10,20,30].
                    String[] data = curData.split(";");
                    float rtt = 0f;

                    int valueCount = 0;
                    for (String item : data) {
                        if (item.length() >= 1) {
                            rtt += Float.parseFloat(item);
                            rawData.put(Float.parseFloat(item));
                            valueCount++;
                        }
                    }

                    // Expected sample count uses integer division, e.g. 10000/1000 = 10, so 3
                    // samples give loss 1 - 3/10 = 0.7; if duration is below freq, all is 0 and
                    // loss is left out.
                    int all = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration()/TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                    if (all > 0) {
                        float loss = 1 - (float) valueCount / (float) all;
                        netItem.put("loss", String.valueOf(loss));
                    }

                    // Average rtt is 60/3 = 20.0 in the example; with no samples rtt is left out
                    // but an empty rawData is still sent.
                    if (valueCount > 0) {
                        netItem.put("rtt", String.valueOf(rtt / valueCount));
                    }

                    netItem.put("rawData", rawData);
                    netItem.put("duration", String.valueOf(TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration()));
                    netItem.put("freq", String.valueOf(TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq()));
                    netItem.put("ip", ips.get(i));
                    netDatas.put(netItem);
                }
                param.put("netData", netDatas);
            }

            if(null != exterData){
                //设置exterData
                JSONArray exterDatas = new JSONArray();
                for(String item : exterData){
                    exterDatas.put(item);
                }
                param.put("exterData",exterDatas);
            }

        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            return null;
        }
        return param.toString();
    }

}
