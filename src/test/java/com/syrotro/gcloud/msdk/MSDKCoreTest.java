package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.core.interfaces.IWakeup;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared MSDK core: JSON objects, results, the main-thread hand-off and the lifecycle dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class MSDKCoreTest {
    public static class Holder extends JsonSerializable {
        @JsonProp("ret")
        public MSDKRet ret;
        @JsonProp("rets")
        public ArrayList<MSDKRet> rets;
        @JsonProp("ids")
        public ArrayList<Long> ids;
        @JsonProp("raw")
        public String raw;
        @JsonProp("rate")
        public double rate;

        public Holder(JSONObject object) {
            super(object);
        }

        public Holder(String json) throws Exception {
            super(json);
        }
    }

    @Test
    public void jsonFieldsFillAlongTheChainAndWriteBack() throws Exception {
        Holder holder = new Holder("{'ret':{'retCode':3,'retMsg':'m'},'rets':[{'methodNameID':7}],'ids':[5,6],"
                + "'raw':{'a':1},'rate':1.5,'other':true}");
        assertEquals(3, holder.ret.retCode);
        assertEquals("m", holder.ret.retMsg);
        assertEquals(7, holder.rets.get(0).methodNameID);
        assertEquals(Arrays.asList(5L, 6L), holder.ids);
        assertEquals("{\"a\":1}", holder.raw);
        assertEquals(1.5, holder.rate, 0);

        JSONObject written = new JSONObject(holder.toJSONString());
        assertEquals(3, written.getJSONObject("ret").getInt("retCode"));
        assertFalse(written.getJSONObject("ret").has("thirdMsg"));
        assertEquals(6, written.getJSONArray("ids").getLong(1));

        MSDKLoginRet login = new MSDKLoginRet("{'openid':'o1','token_expire_time':99,'need_name_auth':true,'retCode':2}");
        assertEquals("o1", login.openID);
        assertEquals(99L, login.tokenExpire);
        assertTrue(login.realNameAuth);
        assertEquals(2, login.retCode);
        assertNull(login.token);
    }

    @Test
    public void retConstructorsKeepTheirPositions() {
        MSDKRet ret = new MSDKRet(11, 1, "msg", 22, "third");
        assertEquals(11, ret.methodNameID);
        assertEquals(1, ret.retCode);
        assertEquals("msg", ret.retMsg);
        assertEquals(22, ret.thirdCode);
        assertEquals("third", ret.thirdMsg);
        assertEquals(0, new MSDKRet(4).methodNameID);
        assertEquals(4, new MSDKRet(4).retCode);
    }

    @Test
    public void runOnMainThreadRunsInlineOnMainElsePosts() throws Exception {
        List<String> ran = new ArrayList<>();
        ThreadUtils.runOnMainThread(() -> ran.add("main"));
        assertEquals(Arrays.asList("main"), ran);
        Thread worker = new Thread(() -> ThreadUtils.runOnMainThread(() -> ran.add(Thread.currentThread().getName())));
        worker.start();
        worker.join();
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread().getName(), ran.get(1));
    }

    static class Recorder implements ILifeCycle, IWakeup {
        final List<String> calls = new ArrayList<>();

        @Override public void onCreate(Bundle b) { calls.add("onCreate " + (b == null ? null : b.getString("k"))); }
        @Override public void onNewIntent(Intent i) { calls.add("onNewIntent"); }
        @Override public void onActivityResult(int req, int res, Intent d) { calls.add("onActivityResult " + req + " " + res); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onSaveInstanceState(Bundle b) { calls.add("onSaveInstanceState"); }
        @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) {
            calls.add("onRequestPermissionsResult " + req + " " + Arrays.toString(p) + " " + Arrays.toString(g));
        }
        @Override public void notifyReceiveIntent(Intent i) { calls.add("notifyReceiveIntent " + i.getAction()); }
    }

    static class SubRecorder extends Recorder {
    }

    @Test
    public void dispatcherSkipsDuplicatesAndConvertsInfo() {
        MSDKPIXLifeCycleDispatcher dispatcher = MSDKPIXLifeCycleDispatcher.getInstance();
        SubRecorder sub = new SubRecorder();
        dispatcher.registerLifeCycle(sub);
        dispatcher.registerLifeCycle(sub);
        Recorder parentOfRegistered = new Recorder();
        dispatcher.registerLifeCycle(parentOfRegistered);

        HashMap<String, Object> info = new HashMap<>();
        info.put("intent", new Intent("wake").putExtra("k", "v"));
        info.put("requestCode", 9);
        info.put("resultCode", -1);
        info.put("permissions", new ArrayList<>(Arrays.asList("p")));
        info.put("grantResults", new ArrayList<>(Arrays.asList(0)));
        dispatcher.dispatch(LifeCycleMethod.onCreate, info);
        dispatcher.dispatch(LifeCycleMethod.onReceiveIntent, info);
        dispatcher.dispatch(LifeCycleMethod.onActivityResult, info);
        dispatcher.dispatch(LifeCycleMethod.onRequestPermissionsResult, info);
        info.put("permissions", new ArrayList<String>());
        dispatcher.dispatch(LifeCycleMethod.onRequestPermissionsResult, info);
        dispatcher.dispatch(LifeCycleMethod.onActivityPaused, info);

        assertArrayEquals(new String[] {"onCreate v", "notifyReceiveIntent wake", "onActivityResult 9 -1",
                "onRequestPermissionsResult 9 [p] [0]", "onRequestPermissionsResult 9 null [0]", "onPause"},
                sub.calls.toArray());
        assertTrue(parentOfRegistered.calls.isEmpty());
    }
}
