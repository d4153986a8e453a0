/*
 * Stand-in for Google Play's billing service (billing services are not rebuilt). It knows the
 * products it is given and answers unpaid: nothing is owned and no purchase completes unless a
 * test's own call to pay() pays for one.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, String> prices = new LinkedHashMap<>();
    /* purchase token -> product id of each owned item */
    private final Map<String, String> owned = new LinkedHashMap<>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String productId, String price) {
        prices.put(productId, price);
    }

    /* A test's own call: pays for the product and gives the Intent that Play hands to onActivityResult */
    public Intent pay(String productId) {
        String token = UUID.randomUUID().toString();
        owned.put(token, productId);
        // Play's result Intent also carries RESPONSE_CODE and INAPP_DATA_SIGNATURE; this one
        // carries only the purchase data.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData(productId, token));
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(id)) {
                details.add(json("productId", id, "type", type, "price", prices.get(id)));
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        for (Map.Entry<String, String> e : owned.entrySet()) {
            items.add(e.getValue());
            data.add(purchaseData(e.getValue(), e.getKey()));
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return reply;
    }

    /* 0 for an owned token, which is then no longer owned; 8 (not owned) otherwise */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static String purchaseData(String productId, String token) {
        return json("productId", productId, "purchaseToken", token);
    }

    private static String json(String... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
