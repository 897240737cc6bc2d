package com.tencent.lolm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.gcore.gcloud.plugin.GCloudAppLifecycleObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The jobs that run through lgame's features and its public methods. */
@RunWith(RobolectricTestRunner.class)
public class LgameFeaturesTest {
    @Rule
    public Printed printed = new Printed();

    private final ActivityController<lgame> controller = Robolectric.buildActivity(lgame.class);

    @SuppressWarnings("unchecked")
    private static List<lgameFeature> features(lgame a) throws Exception {
        Field f = lgameFeatureLifeCycle.class.getDeclaredField("featureClass");
        f.setAccessible(true);
        return (List<lgameFeature>) f.get(a);
    }

    private static void setRiotInitialized(boolean value) throws Exception {
        Field f = RiotSDKActivity.class.getDeclaredField("isInitialized");
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void lifecycleReachesThePublisherSdkOnlyAfterItIsInitialized() throws Exception {
        setRiotInitialized(false);
        lgame a = controller.setup().get();
        assertFalse(printed.lines().stream().anyMatch(l -> l.startsWith("native RiotSDKActivity")));
        RiotSDKActivity riot = (RiotSDKActivity) features(a).get(1);
        assertEquals(1, riot.getBuildNumber());

        RiotSDKActivity.SetInitialized();
        controller.pause().stop().destroy();
        List<String> lines = printed.lines();
        int pause = lines.indexOf("native RiotSDKActivity.onPauseNative");
        assertTrue(pause >= 0);
        assertEquals("native RiotSDKActivity.onStopNative", lines.get(pause + 1));
        assertEquals("native RiotSDKActivity.onDestroyNative", lines.get(pause + 2));
    }

    @Test
    public void buildNumberOfADottedVersionNameIsZero() throws Exception {
        lgame a = controller.setup().get();
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.2.3";
        assertEquals(0, ((RiotSDKActivity) features(a).get(1)).getBuildNumber());
    }

    @Test
    public void theCreateBroadcastRegistersTheExpansionFeature() throws Exception {
        lgame a = controller.setup().get();
        OBBActivity obb = OBBActivity.GetInstance();
        assertTrue(features(a).contains(obb));
        assertFalse(ShadowLog.getLogsForTag("lgame").stream().anyMatch(l -> l.msg.contains("too early")));
    }

    /** An observer of the GCloud plugin core, added by name as the plugins are. */
    public static class Observer implements GCloudAppLifecycleObserver {
        static final List<String> calls = new ArrayList<>();

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            calls.add("onCreate");
        }

        @Override
        public void onStart() {
            calls.add("onStart");
        }

        @Override
        public void onPause() {
            calls.add("onPause");
        }
    }

    @Test
    public void gcloudStartsWithTdmConfigAndForwardsToItsObservers() throws Exception {
        lgame a = controller.setup().get();
        assertEquals(a.getPackageName(),
                a.getSharedPreferences("tdm_config", Context.MODE_PRIVATE).getString("package", null));

        Observer.calls.clear();
        GCloudAppLifecycle.Instance.addObserverByName(Observer.class.getName());
        a.InitGCloud();
        shadowOf(Looper.getMainLooper()).idle();
        a.InitGCloud();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertEquals(List.of("onCreate", "onStart", "onPause"), Observer.calls);
    }

    private static Intent deepLink(String url) {
        Bundle b = new Bundle();
        b.putString("deeplink", url);
        return new Intent().putExtra("deeplink", b);
    }

    @Test
    public void deepLinksWaitForThePlatformListener() {
        lgame a = controller.setup().get();
        String line = "unity RootScripts OnUrlScheme x://a";
        a.onNewIntent(deepLink("x://a"));
        assertFalse(printed.has(line));

        a.setPlatformListenerReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed.has(line));

        printed.clear();
        a.onNewIntent(deepLink("x://a"));
        assertTrue(printed.has(line));
    }

    @Test
    public void permissionsAreCheckedRequestedAndRemembered() {
        lgame a = controller.setup().get();
        String read = Manifest.permission.READ_CALENDAR;
        assertEquals(0, a.CheckPermission(read));

        a.RequestPermission(Manifest.permission.WRITE_CALENDAR);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(19, r.requestCode);
        assertArrayEquals(new String[]{read, Manifest.permission.WRITE_CALENDAR}, r.requestedPermissions);

        a.onRequestPermissionsResult(19, new String[]{read}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, a.CheckPermission(read));
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        assertEquals(0, a.CheckPermission(read));
        assertTrue(a.CheckShouldShowRationale(read));

        shadowOf(a.getApplication()).grantPermissions(read);
        assertEquals(1, a.CheckPermission(read));
        assertEquals(1, a.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void packageAndStoreQueries() {
        lgame a = controller.setup().get();
        assertTrue(a.IsPackageInstalled(a.getPackageName(), a));
        assertFalse(a.IsPackageInstalled("a.b", a));
        assertFalse(a.HasAnyMarketInstalled("a.b", a));

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse("market://details?id=a.b")), store);
        assertTrue(a.HasAnyMarketInstalled("a.b", a));
    }

    @Test
    public void userIdIsKeptForTheEngine() {
        lgame a = controller.setup().get();
        assertEquals("unidentified", lgame.getAuid());
        a.setUid("u1");
        assertEquals("u1", lgame.getAuid());
    }
}
