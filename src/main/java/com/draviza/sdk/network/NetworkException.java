/*
 * Unchecked exception carrying only a message; StreamUtil.readString throws it with the
 * IOException's message.
 */
package com.draviza.sdk.network;

public class NetworkException extends RuntimeException {

    /* Part of the request signing key; HttpConnection.signRequest builds the key from it */
    static final String keyFragment = "e";

    public NetworkException(String message) {
        super(message);
    }
}
