/*
 * Both directions use UTF-8, so a string survives toInputStream followed by readString. Tests use
 * toInputStream to feed a reply to ResponseHandler without a connection.
 */
package com.draviza.sdk.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions between streams and strings.
 */
public class StreamUtil {

    /* Reads the stream to its end; a read error is thrown as NetworkException */
    public static String readString(InputStream inputStream) {
        try {
            // readAllBytes reads into memory up to the end of the stream and leaves the stream
            // open.
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new NetworkException(e.getMessage());
        }
    }

    public static InputStream toInputStream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
