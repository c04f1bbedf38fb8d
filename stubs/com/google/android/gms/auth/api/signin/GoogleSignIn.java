// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not served.
// A plain sign-in service in place of Google's account picker: it signs in this device's local
// account (made once, kept in SharedPreferences) and answers on the main thread. Tests may make
// the next sign-in cancelled or failed.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Random;

public final class GoogleSignIn {
    public static final int SUCCESS = 0;
    public static final int CANCELED = 1;
    public static final int FAILED = 2;

    private static final String PREFS = "stand_in_google_sign_in";
    private static int sNextOutcome = SUCCESS;

    public interface SignInCallback {
        void onSuccess(GoogleSignInAccount account);

        void onCancel();

        void onFailure(String message);
    }

    /** Test switch: SUCCESS, CANCELED or FAILED for the next sign-in only. */
    public static synchronized void setNextOutcomeForTest(int outcome) {
        sNextOutcome = outcome;
    }

    private static synchronized int takeOutcome() {
        int outcome = sNextOutcome;
        sNextOutcome = SUCCESS;
        return outcome;
    }

    /**
     * Signs in the local account for the app with the given OAuth client id.
     */
    public static void signIn(Context context, final String clientId, final SignInCallback callback) {
        final int outcome = takeOutcome();
        final GoogleSignInAccount account = outcome == SUCCESS ? signInLocal(context, clientId) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (outcome == CANCELED) {
                callback.onCancel();
            } else if (outcome == FAILED) {
                callback.onFailure("sign in failed");
            } else {
                callback.onSuccess(account);
            }
        });
    }

    /**
     * The signed-in account, or null after signOut.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.getBoolean("signedIn", false)) {
            return null;
        }
        return account(sp, sp.getString("clientId", ""));
    }

    public static void signOut(Context context) {
        prefs(context).edit().putBoolean("signedIn", false).apply();
    }

    private static GoogleSignInAccount signInLocal(Context context, String clientId) {
        SharedPreferences sp = prefs(context);
        if (TextUtils.isEmpty(sp.getString("id", null))) {
            // 21 digits, like a Google account id
            StringBuilder id = new StringBuilder("1");
            Random random = new Random();
            for (int i = 0; i < 20; i++) {
                id.append(random.nextInt(10));
            }
            sp.edit().putString("id", id.toString()).apply();
        }
        sp.edit().putBoolean("signedIn", true).putString("clientId", clientId).apply();
        return account(sp, clientId);
    }

    private static GoogleSignInAccount account(SharedPreferences sp, String clientId) {
        String id = sp.getString("id", "");
        return new GoogleSignInAccount(id, "local." + clientId + "." + id, "Player " + id.substring(id.length() - 4),
                "player" + id.substring(id.length() - 4) + "@local");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
