/*
 * Runs the billing plug-in end to end under Robolectric. It builds an activity and registers
 * StandInBillingService as the service that the billing bind intent resolves to. It then drives
 * AndroidInAppBilling through setup, an inventory query, a purchase launch and a cancelled result,
 * printing what the shadows recorded. The binding must be registered before initInApp. The main
 * looper is idled afterwards so that posted work, such as the service connection, runs before the
 * queries.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.google.inapp.AndroidInAppBilling;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does Unity's part for the billing plug-in, against the stand-in Play billing service
 * (stubs/com/android/vending/billing): the user starts a purchase and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

    @Test
    public void run() {
        // Sends android.util.Log output to standard output, so the plug-in's debug logging,
        // switched on below, is visible.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assigned before getInstance and initInApp, so any plug-in code that reads
        // UnityPlayer.currentActivity sees this activity.
        UnityPlayer.currentActivity = activity;

        StandInBillingService play = new StandInBillingService(activity);
        play.addProduct("coins_100", "$0.99");
        play.addProduct("remove_ads", "$2.99");
        // The intent must match the plug-in's own bind intent in action and package; otherwise the
        // shadow application would not hand back this service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), play);

        AndroidInAppBilling billing = AndroidInAppBilling.getInstance();
        billing.isDebugEnabled(true);
        billing.SetUnityCallbackListener("StoreListener");
        billing.AddProduct("coins_100", "consumable");
        billing.AddProduct("remove_ads", "nonconsumable");
        billing.initInApp("license-key");
        shadowOf(Looper.getMainLooper()).idle();

        billing.QueryInventory();
        billing.LaunchPurchase("coins_100");
        // Takes the next intent the plug-in passed to startActivityForResult, which is the
        // purchase screen requested just above.
        System.out.println("Play shows its purchase screen: " + shadowOf(activity).getNextStartedActivityForResult().intent);
        // The user cancels it.
        billing.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        billing.getPurchases();
        billing.onDestroy();
        // Idles again so that work posted by getPurchases and onDestroy, including any toast, runs
        // before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        // ShadowToast gives null when no toast was shown, which prints as "Toast: null".
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
