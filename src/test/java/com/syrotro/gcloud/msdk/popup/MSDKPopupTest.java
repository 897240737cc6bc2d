package com.syrotro.gcloud.msdk.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyV2Activity;
import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.Md5;
import com.tencent.lolm.lgame;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Popups for a scene, the remote popup config with its cache and report, and the policy gate screen. */
@RunWith(RobolectricTestRunner.class)
public class MSDKPopupTest {
    private final List<String> results = new ArrayList<>();
    private final IMSDKPopupWindowCallback callback = (action, msg) -> {
        assertTrue(Looper.getMainLooper().isCurrentThread());
        results.add(action + " " + msg);
    };
    private HttpServer server;

    @Before
    public void freshFacade() throws Exception {
        for (String name : new String[]{"configManager", "popupManager"}) {
            Field f = MSDKPopup.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field f = MSDKDialogFragment.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void pump(BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 1000 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(Activity activity, String idName) throws InterruptedException {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        pump(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        View v = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(idName, v);
        return v;
    }

    private Activity game() {
        return Robolectric.buildActivity(lgame.class).setup().get();
    }

    @Test
    public void localPolicyPopupShowsForItsSceneAndCancelEndsIt() throws Exception {
        Activity activity = game();
        assertTrue(MSDKPopup.havePopupWindow(activity, 0));
        MSDKPopup.showDialogs(activity, 0, callback);
        shown(activity, "msdkpopup_policy_dialog_cancel").performClick();
        pump(() -> !results.isEmpty());
        assertEquals("[CANCEL ]", results.toString());
    }

    @Test
    public void aOncePopupIsNotOfferedAgainAfterConfirm() throws Exception {
        Activity activity = game();
        MSDKPopup.showDialogs(activity, 0, callback);
        shown(activity, "msdkpopup_policy_dialog_confirm").performClick();
        pump(() -> !results.isEmpty());
        assertEquals("[SKIP ]", results.toString());
        assertFalse(MSDKPopup.havePopupWindow(activity, 0));
    }

    @Test
    public void aSceneWithoutPopupAnswersError() throws Exception {
        Activity activity = game();
        assertFalse(MSDKPopup.havePopupWindow(activity, 3));
        MSDKPopup.showDialogs(activity, 3, callback);
        pump(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("ERROR "));
    }

    @Test
    public void remoteConfigIsSignedCachedAndItsConfirmReported() throws Exception {
        String html = "<p>notice</p>";
        List<String> requests = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] in = exchange.getRequestBody().readAllBytes();
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + path + "?" + query + " " + new String(in, StandardCharsets.UTF_8));
            }
            String body = path.equals("/n.html") ? html : path.equals("/report") ? "{\"code\":0}"
                    : "{\"code\":0,\"server_time\":0,\"popups\":[{\"pop_id\":2,\"scene_type\":1,\"scene\":\"notice\","
                    + "\"pop_type\":1,\"content_type\":1,\"uri\":\"" + host + "/n.html\",\"sig\":\"" + Md5.md5(html)
                    + "\",\"pop_freq\":2,\"report_url\":\"" + host + "/report\"}]}";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = game();
        MSDKPopup.init(app);
        MSDKPopup.requestRemoteConfig(host, "12", "key");
        pump(() -> MSDKPopup.havePopupWindow(app, 1));

        File cache = new File(app.getFilesDir(), "popup/MSDKPopup.config");
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("\"scene\":\"notice\""));
        String get = requests.get(0);
        String query = get.substring(get.indexOf('?') + 1, get.indexOf("&sig="));
        assertTrue(get, get.startsWith("GET /popup/get_info?game_id=12&"));
        assertTrue(get, get.contains("&sig=" + Md5.md5("/popup/get_info?" + query + "key") + " "));

        MSDKPopup.showDialogs(activity, 1, callback);
        shown(activity, "msdkpopup_richtext_dialog_confirm").performClick();
        pump(() -> requests.stream().anyMatch(r -> r.startsWith("POST /report")));
        assertEquals("[COMMIT confirm]", results.toString());
        String report = requests.stream().filter(r -> r.startsWith("POST /report")).findFirst().get();
        assertTrue(report, report.contains("\"pop_id\":2") && report.contains("\"data\":\"confirm\""));
    }

    @Test
    public void aPopupShowsOnlyForItsChannelsAndWithinItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sig = Md5.md5(new String(app.getAssets().open("popup/MSDKPolicy.html").readAllBytes(), StandardCharsets.UTF_8));
        String base = "{'scene_type':1,'scene':'s','pop_type':1,'content_type':1,'pop_freq':2,"
                + "'uri':'popup/MSDKPolicy.html','sig':'" + sig + "'";
        MSDKPopupManager manager = new MSDKPopupManager(app);
        MSDKPopupLoginState.getInstance().channelID = 0;
        MSDKPopupConfig all = MSDKPopupConfig.parse(base + "}");
        MSDKPopupConfig channel3 = MSDKPopupConfig.parse(base + ",'valid_platform':'1,3'}");
        MSDKPopupConfig future = MSDKPopupConfig.parse(base + ",'valid_time':4102444800}");
        MSDKPopupConfig missing = MSDKPopupConfig.parse("{'scene_type':1,'pop_type':1,'content_type':1,'pop_freq':2,'uri':'popup/none.html'}");
        for (MSDKPopupConfig c : new MSDKPopupConfig[]{all, channel3, future, missing}) {
            c.checkLegality(app);
        }
        assertTrue(manager.shouldPopup(all, false));
        assertFalse(manager.shouldPopup(channel3, false));
        assertFalse(manager.shouldPopup(future, false));
        assertFalse(manager.shouldPopup(missing, false));
        MSDKPopupLoginState.getInstance().channelID = 3;
        assertTrue(manager.shouldPopup(channel3, false));
        MSDKPopupLoginState.getInstance().channelID = 0;
    }

    @Test
    public void aOnceRichTextPopupIsNotOfferedAgainAfterItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sig = Md5.md5(new String(app.getAssets().open("popup/MSDKPolicy.html").readAllBytes(), StandardCharsets.UTF_8));
        MSDKPopupConfig once = MSDKPopupConfig.parse("{'scene_type':1,'scene':'s','pop_type':1,'content_type':1,'pop_freq':1,"
                + "'uri':'popup/MSDKPolicy.html','sig':'" + sig + "'}");
        once.checkLegality(app);
        Activity activity = game();
        MSDKPopupManager manager = new MSDKPopupManager(app);
        new Thread(() -> manager.show(activity, once, callback, false)).start();
        shown(activity, "msdkpopup_richtext_dialog_confirm").performClick();
        pump(() -> !results.isEmpty());
        assertEquals("[COMMIT confirm]", results.toString());
        assertFalse(manager.shouldPopup(once, false));
    }

    private ActivityController<MSDKPolicyV2Activity> gate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSDKPolicyV2Activity.class);
        return Robolectric.buildActivity(MSDKPolicyV2Activity.class, intent).setup();
    }

    @Test
    public void gateOpensTheGameOnceThePolicyIsAgreedAndThePermissionHeld() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MSDKPolicyV2Activity activity = gate().get();
        shown(activity, "msdkpopup_policy_dialog_confirm").performClick();
        pump(activity::isFinishing);
        assertEquals(lgame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionShowsTheSecondScreenWhoseQuitCloses() throws Exception {
        MSDKPolicyV2Activity activity = gate().get();
        shown(activity, "msdkpopup_policy_dialog_confirm").performClick();
        pump(() -> shadowOf(activity).getLastRequestedPermission() != null);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View second = activity.findViewById(activity.getResources().getIdentifier(
                "msdk_perimission_layout_second", "id", activity.getPackageName()));
        assertEquals(View.VISIBLE, second.getVisibility());
        second.findViewById(activity.getResources().getIdentifier(
                "msdk_permission_second_quit_btn", "id", activity.getPackageName())).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectingThePolicyClosesTheGate() throws Exception {
        MSDKPolicyV2Activity activity = gate().get();
        shown(activity, "msdkpopup_policy_dialog_cancel").performClick();
        pump(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
