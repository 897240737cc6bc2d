// Plays the native side of com.syrotro.gcloud.msdk.api.login.MSDKLogin (the MSDK library): each native call is
// printed as "native MSDKLogin.<name> <args>"; getters answer null and switchUser false. Sign-in is not simulated.
package host;

import com.syrotro.gcloud.msdk.api.login.MSDKConnectObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MSDKLogin.class)
public class ShadowMSDKLogin {
    @Implementation
    public static void setLoginObserver(MSDKLoginObserver observer) {
        NativeLine.print("MSDKLogin.setLoginObserver", observer);
    }

    @Implementation
    public static void setConnectObserver(MSDKConnectObserver observer) {
        NativeLine.print("MSDKLogin.setConnectObserver", observer);
    }

    @Implementation
    public static void login(String param, String channel, String openId, String permissions) {
        NativeLine.print("MSDKLogin.login", param, channel, openId, permissions);
    }

    @Implementation
    public static void autoLogin() {
        NativeLine.print("MSDKLogin.autoLogin");
    }

    @Implementation
    public static void loginUI(String s) {
        NativeLine.print("MSDKLogin.loginUI", s);
    }

    @Implementation
    public static MSDKLoginRet getConnectRet() {
        NativeLine.print("MSDKLogin.getConnectRet");
        return null;
    }

    @Implementation
    public static MSDKLoginRet getLoginRet() {
        NativeLine.print("MSDKLogin.getLoginRet");
        return null;
    }

    @Implementation
    public static void qrLogin(String param, String channel, String openId, String permissions) {
        NativeLine.print("MSDKLogin.qrLogin", param, channel, openId, permissions);
    }

    @Implementation
    public static void channelPermissionAuth(String param, String channel, String openId, String permissions) {
        NativeLine.print("MSDKLogin.channelPermissionAuth", param, channel, openId, permissions);
    }

    @Implementation
    public static void loginWithConfirmCode(int channelId, String sdkChannel, String confirmCode) {
        NativeLine.print("MSDKLogin.loginWithConfirmCode", channelId, sdkChannel, confirmCode);
    }

    @Implementation
    public static void queryUserInfo() {
        NativeLine.print("MSDKLogin.queryUserInfo");
    }

    @Implementation
    public static void loginWithPrivacy(String param, String channel, String openId, String permissions) {
        NativeLine.print("MSDKLogin.loginWithPrivacy", param, channel, openId, permissions);
    }

    @Implementation
    public static void logout(String param, String channel, boolean isUseMSDKCloseUI) {
        NativeLine.print("MSDKLogin.logout", param, channel, isUseMSDKCloseUI);
    }

    @Implementation
    public static boolean switchUser(boolean isUseMSDKCloseUI, String pf) {
        NativeLine.print("MSDKLogin.switchUser", isUseMSDKCloseUI, pf);
        return false;
    }

    @Implementation
    public static void canBind(String param, String channel, String openId) {
        NativeLine.print("MSDKLogin.canBind", param, channel, openId);
    }

    @Implementation
    public static void connect(String param, String channel, String openId, String permissions) {
        NativeLine.print("MSDKLogin.connect", param, channel, openId, permissions);
    }

    @Implementation
    public static void bindUI(String param) {
        NativeLine.print("MSDKLogin.bindUI", param);
    }

    @Implementation
    public static void bind(String param, String channel, String openId, String permissions) {
        NativeLine.print("MSDKLogin.bind", param, channel, openId, permissions);
    }

    @Implementation
    public static void unConnect(String param) {
        NativeLine.print("MSDKLogin.unConnect", param);
    }

    @Implementation
    public static void resetGuest() {
        NativeLine.print("MSDKLogin.resetGuest");
    }
}
