/*
 * Unchecked wrapper that carries another exception as its cause.
 */
package com.draviza.sdk.network;

public class CompressionException extends RuntimeException {

    public CompressionException(Throwable cause) {
        super(cause);
    }
}
