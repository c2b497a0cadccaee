/*
 * Stand-in for the connection to the Play services app of a phone (a device that no machine here
 * has): the GoogleApiClient that GoogleApiClient.Builder builds connects at once, calling back
 * onConnected on the main thread; disconnect() stops it and its location updates.
 */
package stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.signin.zad;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

@Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
public class ShadowGoogleApiClient {

    @RealObject
    private GoogleApiClient realClient;

    private List<GoogleApiClient.ConnectionCallbacks> callbacks;
    private boolean connected;

    @Implementation
    protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings clientSettings,
            GoogleApiAvailability availability, Api.AbstractClientBuilder<? extends zad, SignInOptions> signInBuilder,
            Map<Api<?>, Boolean> apis, List<GoogleApiClient.ConnectionCallbacks> connectionCallbacks,
            List<GoogleApiClient.OnConnectionFailedListener> failedListeners, Map<Api.AnyClientKey<?>, Api.Client> clients,
            int autoManageId, int signInMode, ArrayList<?> apiCallbacks, boolean unused) {
        // Only the connection callbacks are kept. The failure listeners and the API settings are
        // ignored, so unlike the real client, a connection here never fails.
        callbacks = new ArrayList<>(connectionCallbacks);
    }

    @Implementation
    protected void connect() {
        if (connected)
            return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    for (GoogleApiClient.ConnectionCallbacks callback : callbacks)
                        callback.onConnected(null);
                }
            }
        });
    }

    @Implementation
    protected void disconnect() {
        connected = false;
        ShadowFusedLocationApi.stopUpdates(realClient);
    }
}
