/*
 * Stand-in for Play Games services (not served). Its API plugs into the real GoogleApiClient and
 * signs in as the device's Google account (AccountManager, type com.google); without one the
 * connection fails with SIGN_IN_REQUIRED, resolved by an account chooser started for result.
 */
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Games {
    private static final Api.zzc<GamesClient> KEY = new Api.zzc<GamesClient>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Games.API",
            new Api.zza<GamesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GamesClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GamesClient(context, looper, callbacks);
                }
            }, KEY);

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.zza(KEY).account;
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        // Clears the account at once and answers OK without any server call, whereas the Play
        // Games library sends sign-out to the games service and its result arrives later.
        client.zza(KEY).account = null;
        return ready(new Status(GamesStatusCodes.STATUS_OK));
    }

    /** A result that is there at once. */
    public static <R extends Result> PendingResult<R> ready(final R result) {
        return new PendingResult<R>() {
            public R await() { return result; }
            public R await(long time, TimeUnit unit) { return result; }
            public void cancel() { }
            public boolean isCanceled() { return false; }
            // The callback runs at once on the caller's thread, whereas the library's pending
            // results deliver callbacks through a looper.
            public void setResultCallback(ResultCallback<? super R> callback) { callback.onResult(result); }
            public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
                callback.onResult(result);
            }
        };
    }

    static final class GamesClient implements Api.zzb {
        private final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        String account;
        private boolean connected;

        GamesClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void zza(final GoogleApiClient.zza progress) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            final ConnectionResult result;
            if (accounts.length > 0) {
                account = accounts[0].name;
                result = new ConnectionResult(ConnectionResult.SUCCESS, null);
            } else {
                Intent chooser = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
                result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(context, 0, chooser, 0));
            }
            handler.post(new Runnable() {
                public void run() { progress.zza(result); }
            });
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
            connected = true;
            handler.post(new Runnable() {
                public void run() { callbacks.onConnected(null); }
            });
        }

        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean zzmE() { return false; }
        @Override public boolean zznb() { return false; }
        @Override public Intent zznc() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder zzoT() { return null; }
    }
}
