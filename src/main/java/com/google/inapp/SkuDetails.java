/*
 * Parses one JSON string when constructed. A missing "productId" throws JSONException, while a
 * missing "price" becomes an empty string.
 */
package com.google.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the billing service's DETAILS_LIST.
 */
public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
