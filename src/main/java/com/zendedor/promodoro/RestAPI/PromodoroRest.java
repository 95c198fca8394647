/*
 * Posts requests through one shared AsyncHttpClient and puts the base URL from BaseRestAsyncTask
 * in front of each path.
 */
package com.zendedor.promodoro.RestAPI;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * The shared asynchronous client that the deprecated PromodoroRestClient posts through.
 */
public class PromodoroRest {

    /**
     * A single static client for the whole process, created when the class loads.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            ResponseHandlerInterface responseHandler) {
        // url is appended unchanged to BaseRestAsyncTask.baseUrl(), so it must be a path relative
        // to that base; the reply reaches responseHandler asynchronously.
        client.post(context, BaseRestAsyncTask.baseUrl() + url, entity, contentType, responseHandler);
    }
}
