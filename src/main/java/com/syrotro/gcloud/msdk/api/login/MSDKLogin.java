package com.syrotro.gcloud.msdk.api.login;

public class MSDKLogin {

    /**
     * Results come back through the login and connect observers set here, or from getLoginRet and
     * getConnectRet, which return MSDKLoginRet objects.
     */
    public static native void setLoginObserver(MSDKLoginObserver observer);
    public static native void setConnectObserver(MSDKConnectObserver observer);
    /**
     * login, qrLogin, channelPermissionAuth, loginWithPrivacy, connect and bind all take the same
     * four strings: param, channel, openId and permissions.
     */
    public static native void login(String param, String channel,String openId,String permissions);
    public static native void autoLogin();
    public static native void loginUI(String s);
    public static native MSDKLoginRet getConnectRet();
    public static native MSDKLoginRet getLoginRet();
    public static native void qrLogin(String param, String channel,String openId,String permissions);
    public static native void channelPermissionAuth(String param, String channel,String openId,String permissions);
    public static native void loginWithConfirmCode(int channelId, String sdkChannel, String confirmCode);
    public static native void queryUserInfo();
    public static native void loginWithPrivacy(String param, String channel,String openId,String permissions);
    public static native void logout(String param, String channel, boolean isUseMSDKCloseUI);
    public static native boolean switchUser(boolean isUseMSDKCloseUI, String pf);
    public static native void canBind(String param, String channel, String openId);
    public static native void connect(String param, String channel,String openId,String permissions);
    public static native void bindUI(String param);
    public static native void bind(String param, String channel,String openId,String permissions);
    public static native void unConnect(String param);
    public static native void resetGuest();
}
