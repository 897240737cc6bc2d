package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.syrotro.gcloud.msdk.api.crash.MSDKPluginCrash;
import com.syrotro.gcloud.msdk.api.lifecycle.MSDKPIXPluginLifeCycleManager;
import com.syrotro.gcloud.msdk.api.login.MSDKPluginLogin;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVM;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVMRet;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;
import com.syrotro.gcloud.msdk.tools.MSDKJSMinors;
import com.tencent.lolm.Printed;
import com.tencent.lolm.lgame;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SDK from the app's start: lifecycle, wake-up, channel login, crash reporting, switches, minors, mini-page, config. */
@RunWith(RobolectricTestRunner.class)
public class MSDKServicesTest {
    @Rule
    public Printed printed = new Printed();

    private final List<String> toScript = new ArrayList<>();

    private ActivityController<lgame> controller;

    private Activity start() {
        controller = Robolectric.buildActivity(lgame.class).setup();
        lgame activity = controller.get();
        activity.InitGCloud();
        idle(200);
        MSDKPIXMessageUtils.setJsMessageHandler(toScript::add);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private JSONObject lastToScript() throws Exception {
        return new JSONObject(toScript.get(toScript.size() - 1));
    }

    @Test
    public void theAppStartsTheSdkAndItsLifecycleObservers() {
        MSDKPlatform.releaseActivity(); // an earlier test's screen, as its destroy would
        Activity activity = start();
        assertSame(activity, MSDKPlatform.getActivity());
        assertTrue(printed.has("proxy onCreate null"));
        controller.pause().stop().destroy();
        assertTrue(printed.has("proxy onDestroy"));
        assertNull(MSDKPlatform.getActivity());
    }

    @Test
    public void aDeepLinkWakesTheGameWithItsQuery() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("itopmsdk://wake?k=v"));
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        Intent started = shadowOf(scheme).getNextStartedActivity();
        assertEquals(lgame.class.getName(), started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("k"));
        assertEquals("true", started.getStringExtra(SchemeActivity.FROM_MSDK_SCHEME_ACTIVITY));
        assertEquals(Uri.parse("itopmsdk://wake?k=v"), SchemeActivity.SCHEME_URI);
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void anotherSchemeWakesNothing() {
        SchemeActivity.resetUri();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wake?k=v"));
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        assertNull(shadowOf(scheme).getNextStartedActivity());
        assertNull(SchemeActivity.SCHEME_URI);
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void rsoLoginHandsTheTokenToTheScriptAndLogoutSucceeds() throws Exception {
        start();
        MSDKPluginLogin.login("RSO", "{'seqID':'s1','methodID':101,'extraJson':{'idToken':'t'}}");
        JSONObject msg = lastToScript();
        assertEquals("s1", msg.getString("seqID"));
        JSONObject data = new JSONObject(msg.getString("data"));
        assertEquals("109", data.getString("observerID"));
        JSONObject ret = new JSONObject(data.getString("ret"));
        assertEquals(16, ret.getInt("channelID"));
        assertEquals("t", new JSONObject(ret.getString("pluginData")).getString("id_token"));

        MSDKPluginLogin.logout("RSO", "{'seqID':'s2'}");
        assertEquals("108", new JSONObject(lastToScript().getString("data")).getString("observerID"));
    }

    @Test
    public void rsoLoginWithoutATokenReportsError11() throws Exception {
        start();
        MSDKPluginLogin.login("RSO", "{'seqID':'s3','methodID':101,'extraJson':{}}");
        JSONObject data = new JSONObject(lastToScript().getString("data"));
        assertEquals("101", data.getString("observerID"));
        assertEquals(11, new JSONObject(data.getString("ret")).getInt("retCode"));
    }

    @Test
    public void crashReportingStartsWithTheConfiguredAppAndServerAndPostsExceptions() throws Exception {
        start();
        MSDKPluginCrash.init("Bugly");
        MSDKPluginCrash.reportException("Bugly", 4, "E", "m", "s", null);
        assertEquals("crashappid", CrashReport.appId);
        assertEquals("http://127.0.0.1:18080/crash", CrashReport.serverUrl);
        assertTrue(printed.has("native CrashReport.postException 4 E m s null"));
    }

    @Test
    public void pluginLifecycleRelayReachesTheConfiguredObservers() {
        start();
        MSDKPIXPluginLifeCycleManager.registerChannel();
        Intent data = new Intent("result");
        HashMap<String, Object> info = new HashMap<>();
        info.put("requestCode", 1);
        info.put("resultCode", -1);
        info.put("intent", data);
        MSDKPIXPluginLifeCycleManager.executeLifecycle(LifeCycleMethod.onActivityResult, info);
        assertTrue(printed.has("proxy onActivityResult 1 -1 " + data));

        info.clear();
        info.put("requestCode", 2);
        info.put("permissions", new ArrayList<>(Arrays.asList("p")));
        info.put("grantResults", new ArrayList<Integer>());
        MSDKPIXPluginLifeCycleManager.executeLifecycle(LifeCycleMethod.onRequestPermissionsResult, info);
        assertTrue(printed.has("proxy onRequestPermissionsResult 2 [p] null"));
    }

    @Test
    public void sensitiveSwitchesKeepKnownKeysOnly() {
        MSDKSensitive.setCollectSensitiveInfo("{'AndroidID':true,'Imei':'x','Other':false}");
        assertEquals("true", MSDKSensitive.getCollectSensitiveInfo("AndroidID"));
        assertEquals("", MSDKSensitive.getCollectSensitiveInfo("Imei"));
        assertEquals("", MSDKSensitive.getCollectSensitiveInfo("Other"));
        assertEquals("{\"AndroidID\":true}", MSDKSensitive.getCollectSensitiveInfo(""));
    }

    @Test
    public void sensitiveHelperReadsTheLibraryStore() {
        MSDKWare.set("sensitive_could_collect", "true");
        MSDKWare.set("sensitive_collect_cache", "{\"Apn\":false,\"Other\":true}");
        assertTrue(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        assertEquals("false", MSDKSensitiveHelper.getCollectSensitiveInfo("Apn"));
        assertEquals("{\"Apn\":\"false\"}", MSDKSensitiveHelper.getCollectSensitiveInfo(""));
        MSDKWare.set("sensitive_could_collect", "1");
        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
    }

    @Test
    public void minorsModeIsUnknownAndTurnOnIsNotSupported() throws Exception {
        start();
        assertEquals(-1, MSDKJSMinors.getMode());
        MSDKJSMinors.turnOn();
        idle(50);
        JSONObject msg = lastToScript();
        assertEquals("MSDKMinors", msg.getString("module"));
        JSONObject data = new JSONObject(msg.getString("data"));
        assertEquals("7", data.getString("ret"));
        assertEquals("not support minors", data.getString("msg"));
    }

    @Test
    public void miniPageWithoutItsModuleAnswersNotFound() {
        start();
        List<MSDKPxVMRet> rets = new ArrayList<>();
        MSDKPxVM.setPxViewObserver(rets::add);
        MSDKPxVM.openUrl("u");
        idle(100);
        assertEquals(9, rets.get(0).retCode);
        assertEquals("can not found PxEntryLite module", rets.get(0).thirdMsg);
    }

    @Test
    public void configLookupReadsTheSettingsWithTypedFallbacks() {
        start();
        assertEquals("12", MSDKTools.getConfig("MSDK_GAME_ID", "0"));
        assertEquals(12, MSDKTools.getConfig("MSDK_GAME_ID", 0));
        assertEquals(5, MSDKTools.getConfig("MSDK_POP_URL", 5));
        assertTrue(MSDKTools.getConfig("MSDK_DEBUG", false));
        assertFalse(MSDKTools.getConfig("MSDK_NO_SUCH_KEY", false));
        assertEquals(7L, MSDKTools.getConfig("MSDK_NO_SUCH_KEY", 7L));
    }
}
