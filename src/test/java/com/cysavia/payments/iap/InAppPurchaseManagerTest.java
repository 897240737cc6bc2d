package com.cysavia.payments.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cysavia.payments.iap.google.GooglePlayClient;
import com.tencent.lolm.Printed;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job C11: the payments client connects, finds nothing for sale, consumes nothing and sells nothing. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerTest {
    private static final String NATIVE = "native InAppPurchaseManager.updateNative ";

    @Rule
    public Printed printed = new Printed();

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String message) {
        return ShadowLog.getLogsForTag("pay-mobile").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void unpaidStore() throws Exception {
        InAppPurchaseManager manager = new InAppPurchaseManager(GooglePlayClient.class.getName(), context, 42);
        manager.init();
        idle();
        manager.updateUserIdentifier("u1");
        manager.requestProducts(new String[] {"gem_small"});
        manager.consumeTransaction("tok-1");
        manager.purchase("gem_small", "inapp");
        idle();
        assertTrue(logged("Google Play requesting products for purchase: gem_small"));
        assertEquals(List.of(
                NATIVE + "101 InAppPurchaseResponse{responseCode=1, responseMessage='0 : ', transaction=null, "
                        + "pendingTransactions=null, products=null, purchaseToken='null'} 42",
                NATIVE + "103 InAppPurchaseResponse{responseCode=0, responseMessage='0 : ', transaction=null, "
                        + "pendingTransactions=null, products=[], purchaseToken='null'} 42",
                NATIVE + "104 InAppPurchaseResponse{responseCode=8, responseMessage='8 : ', transaction=null, "
                        + "pendingTransactions=null, products=null, purchaseToken='tok-1'} 42"), printed.lines());
    }

    @Test
    public void failuresReachNativeOnlyWithATarget() throws Exception {
        InAppPurchaseManager manager = new InAppPurchaseManager(GooglePlayClient.class.getName(), context, 42);
        manager.destroy();
        InAppPurchaseManager.updateNative(101, null);
        assertEquals(List.of(""), printed.lines());

        new InAppPurchaseManager("no.such.Client", context, 7);
        assertTrue(printed.lines().get(0).startsWith(NATIVE + "101 InAppPurchaseResponse{responseCode=2, "
                + "responseMessage='no.such.Client'"));
        printed.clear();

        GooglePlayClient uninitialised = new GooglePlayClient(context);
        uninitialised.requestProducts(List.of("gem_small"));
        assertTrue(printed.lines().get(0).startsWith(NATIVE + "101 InAppPurchaseResponse{responseCode=2, "
                + "responseMessage='call init() first'"));
    }

    @Test
    public void purchasesReportedByState() throws Exception {
        new InAppPurchaseManager(GooglePlayClient.class.getName(), context, 42);
        GooglePlayClient client = new GooglePlayClient(context);
        client.setUserIdentifier("u1");
        BillingResult[] ok = new BillingResult[1];
        BillingClient.newBuilder(context).build().queryPurchasesAsync(null, (result, purchases) -> ok[0] = result);
        idle();
        printed.clear();

        // paid only here, by the test: one purchased and one pending purchase as the store would report them
        client.onPurchasesUpdated(ok[0], List.of(
                new Purchase("{\"orderId\":\"o-1\",\"packageName\":\"p\",\"productId\":\"gem_small\","
                        + "\"purchaseTime\":5,\"purchaseToken\":\"t-1\",\"purchaseState\":0}", "sig"),
                new Purchase("{\"orderId\":\"o-2\",\"productId\":\"gem_small\",\"purchaseState\":4}", "sig")));
        List<String> lines = printed.lines();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith(NATIVE + "102 InAppPurchaseResponse{responseCode=0, "));
        assertTrue(lines.get(0), lines.get(0).contains("o-1") && lines.get(0).contains("t-1"));
        assertFalse(lines.get(0), lines.get(0).contains("o-2"));
        assertEquals("u1", client.userIdentifier);
    }
}
