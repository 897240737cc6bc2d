package com.syrotro.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrotro.gcloud.msdk.api.extend.MSDKPluginExtend;
import com.syrotro.gcloud.msdk.api.friend.MSDKPluginFriend;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.minors.MSDKMinors;
import com.syrotro.gcloud.msdk.api.notice.MSDKNoticeRet;
import com.syrotro.gcloud.msdk.api.push.MSDKPluginPush;
import com.syrotro.gcloud.msdk.api.report.MSDKPluginReport;
import com.syrotro.gcloud.msdk.api.tools.MSDKToolsRet;
import com.tencent.lolm.Printed;

import java.util.HashMap;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's native API, the channel plugin bridges and the result objects read from JSON. */
@RunWith(RobolectricTestRunner.class)
public class MSDKPluginsTest {
    @Rule
    public Printed printed = new Printed();

    @Test
    public void nativeLoginAndMinorsCallsReachTheLibrary() {
        MSDKLogin.login("{}", "RSO", "", "");
        MSDKMinors.turnOn();
        assertTrue(printed.has("native MSDKLogin.login {} RSO  "));
        assertTrue(printed.has("native MSDKMinors.turnOn"));
    }

    @Test
    public void friendShareReachesTheChannelPluginWithTheParsedRequest() throws Exception {
        MSDKPluginFriend.share("Host", "{'title':'hi'}", "s1", 7);
        assertTrue(printed.lines().stream().anyMatch(l -> l.startsWith("proxy share MSDKFriendReqInfo{")
                && l.contains("title='hi'") && l.endsWith(" s1 7")));
    }

    @Test
    public void pushNotificationReachesThePushPlugin() throws Exception {
        MSDKPluginPush.addLocalNotification("Host", "{'title':'t'}", "s2");
        assertTrue(printed.lines().stream().anyMatch(l -> l.startsWith("proxy addLocalNotification MSDKLocalNotification{")
                && l.contains("title='t'") && l.endsWith(" s2")));
    }

    @Test
    public void reportEventReachesTheAnalyticsPlugin() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        MSDKPluginReport.reportEvent("Host", "s4", "ev", params, true, "");
        assertTrue(printed.has("proxy reportEvent s4 ev {k=v} true "));
    }

    @Test
    public void extendInvokesTheNamedMethodAndReturnsItsText() throws Exception {
        assertEquals("{'a':1}", MSDKPluginExtend.invoke("Host", "echo", "{'a':1}", "x"));
    }

    @Test
    public void aMissingPluginOrBadRequestThrowsToTheCaller() throws Exception {
        try {
            MSDKPluginFriend.share("Nobody", "{}", "s1", 1);
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals("com.syrotro.gcloud.msdk.friend.NobodyFriend", e.getMessage());
        }
        try {
            MSDKPluginFriend.share("Host", "not json", "s1", 1);
            fail();
        } catch (JSONException expected) {
        }
        assertTrue(printed.lines().stream().noneMatch(l -> l.startsWith("proxy share")));
    }

    @Test
    public void noticeResultReadsItsNestedListFromJson() throws Exception {
        MSDKNoticeRet ret = new MSDKNoticeRet("{'reqID':'q1','noticeInfoList':[{'noticeID':7}]}");
        assertTrue(ret.toString().startsWith("MSDKNoticeRet{reqID=q1, noticeInfoList=[MSDKNoticeInfo{noticeID=7,"));
    }

    @Test
    public void codeOnlyResultsKeepTheirCode() {
        assertEquals(5, new MSDKNoticeRet(5).retCode);
        assertEquals(6, new MSDKToolsRet(6).retCode);
    }

    @Test
    public void loginParamsKeepNestedJsonAsText() throws Exception {
        MSDKLoginParams params = new MSDKLoginParams("{'seqID':'s1','methodID':101,'extraJson':{'idToken':'t'}}");
        assertEquals("s1", params.seqID);
        assertEquals(101, params.methodID);
        assertEquals("t", new org.json.JSONObject(params.extraJson).getString("idToken"));
    }
}
