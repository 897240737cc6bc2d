/*
 * Connects the vendor layer to Xiaomi's GameBoosterManager SDK. checkVendorServer probes SDK
 * support through isAvailable, which also sets the available flag. On success it notifies the
 * listener, registers thermal and system callbacks and reports the strategy support value; after
 * either branch it calls checkSuccessor. getSystemData turns VendorKey queries into
 * getPlatformShareGameData calls. Every updateGameInfo overload ends in the String overload, which
 * sends JSON to the SDK only after available has become true.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.GameBoosterManager;

import java.util.HashMap;

import org.json.JSONObject;

public final class XiaomiVendorServer extends BaseVendorBridge {

    /**
     * Only a successful isAvailable call sets this to true, and nothing here clears it. Until
     * then, every updateGameInfo overload returns without doing anything.
     */
    public boolean available = false;

    /**
     * 检查Vendor是否可用，并且额外检查一下是否注册下Callback回调
     */
    @Override
    public void checkVendorServer() {
        if(isAvailable() == VendorErrCode.SUCCESS){
            LogUtil.debug("xiaomi sdk is available.");
            this.listener.onConnectSuccess(this);
            Context context = AppUtil.getAppContext();

            XiaomiThermalListener thermalLister =  new XiaomiThermalListener(this);
            XiaomiSystemCallback systemCallback = new XiaomiSystemCallback(this);
            // A failed registration is logged and swallowed, so the connection still counts as
            // successful and the strategy value below is still reported.
            try{
                GameBoosterManager.registerThermalControlListener(context,thermalLister);
                GameBoosterManager.registerSystemCallback(context,systemCallback);
            }catch (Exception e){
                LogUtil.debug("xiaomi register game callback failed.");
            }
            String strategySupport = GameBoosterManager.getPlatformShareGameData(1003, null);
            this.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, strategySupport);
        }else {
            LogUtil.debug("xiaomi sdk is not available.");
        }
        // Runs after both branches, whether or not the SDK is supported.
        checkSuccessor();
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    @Override
    public String getSystemData(VendorKey key, String payLoad) {
        switch (key) {
            case UNIQUE_ID:
                // The result is parsed as JSON. A non-empty "uuid" field is returned as is, and an
                // empty one gives the permission error code. A missing field or a null result
                // falls through to the no-support code, and a parse failure gives the exception
                // code. Error codes come back through the same string return as real data.
                String result = GameBoosterManager.getPlatformShareGameData(1002, null);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.has("uuid")){
                            String uuid = jsonObject.getString("uuid");
                            if (TextUtils.isEmpty(uuid)) {
                                return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR.getStringCode();
                            } else {
                                return uuid;
                            }
                        }

                    } catch (Exception e) {
                        LogUtil.debug("xiaomi device get unique id exception!");
                        return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION.getStringCode();
                    }
                }
                return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT.getStringCode();
            case STRATEGY_SUPPORT:
                return GameBoosterManager.getPlatformShareGameData(1003, null);
            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                return GameBoosterManager.getPlatformShareGameData(1006, payLoad);
            default:
                // Any other key passes its own integer key and the caller's payload straight to
                // the SDK.
                return GameBoosterManager.getPlatformShareGameData(key.getKey(), payLoad);
        }
    }

    /**
     * 更新游戏信息
     */
    @Override
    public void updateGameInfo(String data) {
        if(!available){
            return;
        }
        // Strings of two characters or fewer are dropped, so an empty JSON object "{}" (length 2)
        // is never sent.
        if(data != null && data.length() > 2){
            LogUtil.debug("xiaomi update game json: %s",data);
            GameBoosterManager.updateGameInfo(data);
        }
    }

    @Override
    public void updateGameInfoToSSP(int key, String data) {
        updateGameInfo(key,data);
    }

    /**
     * 更新游戏信息
     */
    @Override
    public void updateGameInfo(int key, String data) {
        if(!available){
            return;
        }
        // The single entry is wrapped into JSON tagged with the Xiaomi bridge type and then goes
        // through the String overload.
        updateGameInfo(buildGameInfoEntry(key,data, VendorBridgeType.XIAOMI));
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> data) {
        updateGameInfo(data);
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> data) {
        if(!available){
            return;
        }
        updateGameInfo(buildGameInfoJson(data, VendorBridgeType.XIAOMI));
    }

    /**
     * 检测机器是否可用通过小米SDK
     */
    @Override
    public VendorErrCode isAvailable(){
        if(GameBoosterManager.checkIfSupportGameBooster()){
            available = true;
            return VendorErrCode.SUCCESS;
        }
        return VendorErrCode.XIAOMI_MOBILE_NOT_SUPPORT_SDK;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }
}
