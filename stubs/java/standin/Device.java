package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in helper shared by the ad network stand-ins in stubs/: what the device reports about its
 * network, and the main looper that real SDKs deliver their callbacks on.
 */
public final class Device {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Device() {
    }

    public static boolean connected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void onMain(Runnable runnable) {
        MAIN.post(runnable);
    }
}
