/*
 * Exposes an HttpAsyncClient that comes from a bound service. When the service connects, the
 * binder is cast to the service's binder type and its client is stored. Each execute overload then
 * logs and passes its arguments unchanged to that client. isReady combines the base provider's
 * readiness with the stored client being present and ready, so execute calls depend on
 * onServiceConnected having run first.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.http.module.AbstractHttpAsyncService;
import com.elnoren.util.ConstantModule;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * HttpAsyncClient的全局provider，通过绑定的服务访问HttpAsyncClient
 */

public class HttpAsyncClientProvider extends AbsServiceProvider implements HttpAsyncClient {
    private static final String TAG="httpAsyncClientProvider";

    /**
     * Set only in onServiceConnected; onServiceDisconnected does not clear it.
     */
    private HttpAsyncClient httpAsyncClient;

    public HttpAsyncClientProvider(){}

    @Override
    public boolean isReady() {
        // The null check must come before httpAsyncClient.isReady() so that an unset client is
        // never dereferenced.
        return (super.isReady() && httpAsyncClient != null && httpAsyncClient.isReady());
    }

    @Override
    public void execute(HttpUriRequest httpUriRequest, CompletedCallback completedCallback) {
        Log.v(TAG,"execute httpAsyncClient.execute(request, callback)");
        httpAsyncClient.execute(httpUriRequest,completedCallback);
    }

    @Override
    public void execute(HttpUriRequest httpUriRequest, Object state, CompletedCallback callback) {
        Log.v(TAG,"execute httpAsyncClient.execute(request, attachment, callback);");
        httpAsyncClient.execute(httpUriRequest, state,callback);
    }

    @Override
    public void execute(HttpUriRequest httpUriRequest, HttpContext httpContext, Object state, CompletedCallback callback) {
        Log.v(TAG,"execute httpAsyncClient.execute(request, attachment, callback)");
        httpAsyncClient.execute(httpUriRequest,httpContext,state,callback);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest httpUriRequest) {
        Log.v(TAG, "execute httpAsyncClient.execute(request)");
        return httpAsyncClient.execute(httpUriRequest);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest httpUriRequest, HttpContext context) {
        Log.v(TAG,"execute httpAsyncClient.execute(request,context)");
        return httpAsyncClient.execute(httpUriRequest,context);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The base class handles the connection first; only then is the client taken from the
        // binder.
        super.onServiceConnected(componentName, iBinder);
        Log.v(TAG,"onServiceConnected  (HttpAsyncClientBinder) service");
        // The cast requires the bound service to return an
        // AbstractHttpAsyncService.HttpAsyncClientBinder; any other binder throws
        // ClassCastException here.
        AbstractHttpAsyncService.HttpAsyncClientBinder httpAsyncClientBinder = (AbstractHttpAsyncService.HttpAsyncClientBinder) iBinder;
        httpAsyncClient = httpAsyncClientBinder.getHttpAsyncClient();
    }

    @Override
    protected String getAction() {
        Log.v(TAG,"getAction "+ ConstantModule.HttpServerAction);
        // Supplies the ConstantModule.HttpServerAction string to the base provider.
        return ConstantModule.HttpServerAction;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.v(TAG,"onServiceDisconnected");
        super.onServiceDisconnected(componentName);
    }
}
