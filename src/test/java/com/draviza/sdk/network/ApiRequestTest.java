/*
 * Checks ApiRequest without sending it. getUrl appends an endpoint chosen by type to
 * Config.apiUrl. putBodyParam builds a JSON body, and the content type is set only once a
 * parameter exists.
 */
package com.draviza.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draviza.sdk.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void urlByType() {
        Config.apiUrl = "http://host/api/";
        assertEquals("http://host/api/startNewAdSession_2", new ApiRequest(6, null).getUrl());
        assertEquals("http://host/api/recordBroadCastInstall", new ApiRequest(7, null).getUrl());
        assertEquals("http://host/api/recordClicksFromDevice", new ApiRequest(8, null).getUrl());
        // A type without an endpoint, such as 1, gives Config.apiUrl unchanged.
        assertEquals("http://host/api/", new ApiRequest(1, null).getUrl());
    }

    @Test
    public void jsonBody() throws Exception {
        ApiRequest request = new ApiRequest(5, null);
        // Before any parameter, the body is an empty string and the content type is null.
        assertEquals("", request.getBody());
        assertNull(request.getContentType());
        request.putBodyParam("width", 720);
        // A string holding JSON is embedded as an object, not quoted, so stats.menu reads back as
        // the number 1.
        request.putBodyParam("stats", "{\"menu\":1}");
        // The integer 1 for is_mac comes back as the string "1", while width 720 stays a number.
        request.putBodyParam("is_mac", 1);
        // Quotes and backslashes are escaped, so the name survives a JSONObject round trip.
        request.putBodyParam("name", "a \"b\" \\c");
        // A null value leaves the key out, which is why the body has 4 keys.
        request.putBodyParam("absent", null);

        JSONObject body = new JSONObject(request.getBody());
        assertEquals("application/json", request.getContentType());
        assertEquals(720, body.get("width"));
        assertEquals(1, body.getJSONObject("stats").getInt("menu"));
        assertEquals("1", body.get("is_mac"));
        assertEquals("a \"b\" \\c", body.getString("name"));
        assertEquals(4, body.length());
    }
}
