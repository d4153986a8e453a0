/*
 * Built from a reader positioned at a reply object and consumed through its closing brace.
 * ResponseHandler hands it to onAdSessionStartResponse, onAdSessionPauseResponse or onResponse
 * according to the request type, and get looks values up by top-level name.
 */
package com.draviza.sdk.network;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The top-level values of a reply object. Strings and numbers are kept as text, booleans as
 * Boolean and null as null; nested objects and arrays are skipped.
 */
public class ApiResponse {

    /**
     * A later duplicate key overwrites an earlier one, and get returns null both for a missing key
     * and for a JSON null.
     */
    private final Map<String, Object> values = new HashMap<>();

    public ApiResponse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                // nextString returns a number's text as written, so a reply of 30 is stored as
                // "30" and callers compare strings.
                values.put(name, reader.nextString());
            } else if (token == JsonToken.BOOLEAN) {
                values.put(name, reader.nextBoolean());
            } else if (token == JsonToken.NULL) {
                // The null token must be consumed before the next name; storing null keeps the key
                // visible in toString.
                reader.nextNull();
                values.put(name, null);
            } else {
                // Consumes a whole nested value, such as "nested":{"a":[1]}, so the loop stays at
                // the top level.
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public Object get(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        // Prints the map as {name=value, …}, in HashMap order.
        return "ApiResponse" + values;
    }
}
