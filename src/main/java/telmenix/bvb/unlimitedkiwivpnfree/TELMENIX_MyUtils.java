package telmenix.bvb.unlimitedkiwivpnfree;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

/**
 * Shared helpers. Sizes are given for a 1080 x 1920 design and scaled to the screen: widths by
 * screen width / 1080, heights by screen height / 1920.
 */
public class TELMENIX_MyUtils {
    /** The server of the tunnel started last, or null once it is stopped. */
    public static Server myConnectedServer;

    public static LinearLayout.LayoutParams getParamsL(Context cn, int width, int height) {
        DisplayMetrics dm = cn.getResources().getDisplayMetrics();
        return new LinearLayout.LayoutParams(dm.widthPixels * width / 1080, dm.heightPixels * height / 1920);
    }

    /** A square whose side is scaled by the screen width. */
    public static LinearLayout.LayoutParams getParamsLSquare(Context cn, int side) {
        int size = cn.getResources().getDisplayMetrics().widthPixels * side / 1080;
        return new LinearLayout.LayoutParams(size, size);
    }

    /** A square whose side is scaled by the screen height. */
    public static LinearLayout.LayoutParams getParamsLSquareH(Context cn, int side) {
        int size = cn.getResources().getDisplayMetrics().heightPixels * side / 1920;
        return new LinearLayout.LayoutParams(size, size);
    }

    public static boolean isNetworkConnected(Context cn) {
        NetworkInfo info = ((ConnectivityManager) cn.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void Toast(Context cn, String message) {
        android.widget.Toast.makeText(cn, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void ToastLog(Context cn, String message) {
        Toast(cn, message);
        Log.e("AAA", message);
    }

    /** True when all are granted; otherwise asks for them with request code 101 and returns false. */
    public static boolean checkPermission(Context cn, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(cn, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) cn, permissions, 101);
                return false;
            }
        }
        return true;
    }
}
