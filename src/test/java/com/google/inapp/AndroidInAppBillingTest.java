package com.google.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AndroidInAppBillingTest {

    private Activity activity;
    private StandInBillingService play;
    private AndroidInAppBilling billing;

    @Before
    public void connect() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        play = new StandInBillingService(activity);
        play.addProduct("coins", "$0.99");
        play.addProduct("no_ads", "$2.99");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), play);
        // These statics outlive a single test in the JVM, so clearing them makes each test bind
        // afresh instead of reusing the last test's service.
        AndroidInAppBilling.initialized = false;
        AndroidInAppBilling.mService = null;

        billing = AndroidInAppBilling.getInstance();
        billing.isDebugEnabled(true);
        billing.SetUnityCallbackListener("Store");
        billing.AddProduct("coins", "Consumable");
        billing.AddProduct("no_ads", "nonconsumable");
        billing.initInApp("key");
        // The connection callback runs as queued main-thread work, so the binding is only in place
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sentToUnity() {
        // The stub's UnitySendMessage logs under this tag as GameObject.method(message), so this
        // is every message sent to Unity, in order.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private List<String> owned() throws Exception {
        return play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @Test
    public void queryInventoryGivesPrices() {
        billing.QueryInventory();
        // Sorted so the check does not depend on the order in which details come back.
        List<String> inventory = billing.purchaseList.stream().map(d -> d.getSku() + " " + d.getPrice()).sorted().collect(Collectors.toList());
        assertEquals(List.of("coins $0.99", "no_ads $2.99"), inventory);
    }

    @Test
    public void paidPurchases() throws Exception {
        billing.LaunchPurchase("coins");
        billing.onActivityResult(1001, Activity.RESULT_OK, play.pay("coins"));
        // no_ads is reported without a LaunchPurchase of its own, so the success message follows
        // the result Intent alone.
        billing.onActivityResult(1001, Activity.RESULT_OK, play.pay("no_ads"));
        assertEquals(List.of("Store.PurchaseSuccessfullEvent(coins)", "Store.PurchaseSuccessfullEvent(no_ads)"), sentToUnity());
        // coins is gone because the plug-in consumed it; the non-consumable no_ads stays owned.
        assertEquals(List.of("no_ads"), owned());
    }

    @Test
    public void restoreOwnedPurchases() throws Exception {
        play.pay("coins");
        play.pay("no_ads");
        billing.getPurchases();
        // Runs the work queued on the main thread before the messages and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Store.RestoreSuccessfullEvent(coins)", "Store.RestoreSuccessfullEvent(no_ads)"), sentToUnity());
        assertEquals(List.of("no_ads"), owned());
        assertEquals("Your purchases have been successfully restored.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidSendsNothing() {
        billing.LaunchPurchase("coins");
        billing.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        billing.onActivityResult(1001, Activity.RESULT_OK, new StandInBillingService(activity).pay("unknown"));
        billing.getPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), sentToUnity());
        assertEquals("You have no purchases to restore.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addProductKeepsTheFirstTypeAndIgnoresEmpty() {
        billing.AddProduct("gems", "nonconsumable");
        billing.AddProduct("gems", "consumable");
        // A whitespace-only id and an empty type both leave the map unchanged, as the assertion
        // below checks.
        billing.AddProduct(" ", "consumable");
        billing.AddProduct("gold", "");
        assertEquals("nonconsumable", billing.skuHash.get("gems"));
        assertTrue(!billing.skuHash.containsKey(" ") && !billing.skuHash.containsKey("gold"));
    }

    @Test
    public void onDestroyUnbinds() {
        billing.onDestroy();
        // One unbound connection shows that onDestroy released the binding made by initInApp.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }
}
