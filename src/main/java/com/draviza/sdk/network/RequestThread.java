/*
 * Thread body for one request. It opens a new HttpConnection, executes the request, and on success
 * passes the response stream with the request to ResponseHandler.dispatchResponse; on failure it
 * logs the error body instead. Every exception is caught and logged under info_RequestThread, and
 * the connection is closed in finally, so a failed request never reaches the caller's callback.
 */
package com.draviza.sdk.network;

import com.draviza.sdk.log.Logger;

/**
 * Runs one ApiRequest: a successful reply goes to ResponseHandler, a failed one is logged.
 */
class RequestThread extends Thread {

    private static final String logTag = "info_RequestThread";

    private final ApiRequest apiRequest;

    RequestThread(ApiRequest apiRequest) {
        this.apiRequest = apiRequest;
    }

    @Override
    public void run() {
        // A fresh connection for each run; nothing is shared between threads.
        HttpConnection connection = new HttpConnection();
        try {
            connection.execute(apiRequest);
            // The error body is read to a string so the server's answer appears in the ERROR log.
            if (connection.isFailed()) {
                Logger.getInstance().log(logTag, "Request " + apiRequest.getType() + " failed: " + StreamUtil.readString(connection.getInputStream()), Logger.LogLevel.ERROR, Logger.LogScope.ALL);
            } else {
                ResponseHandler.getInstance().dispatchResponse(connection.getInputStream(), apiRequest);
            }
        } catch (Exception e) {
            Logger.getInstance().log(logTag, "Request " + apiRequest.getType() + " failed: " + e, Logger.LogLevel.ERROR, Logger.LogScope.ALL);
        } finally {
            try {
                // Runs after success and failure alike; a closing error is only logged with LOCAL
                // scope.
                connection.close();
            } catch (Exception e) {
                Logger.getInstance().log(logTag, "Closing the connection failed: " + e, Logger.LogLevel.WARNING, Logger.LogScope.LOCAL);
            }
        }
    }
}
