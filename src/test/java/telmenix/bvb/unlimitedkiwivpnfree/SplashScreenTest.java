/*
 * Checks the splash screen's start-up: launch() opens it, tests wait for its status text to reach
 * the connected or network-error string, then idle the clock and check which activity started.
 * Tests that need the list download to fail stop StandInServers first and start them again in
 * finally, so later tests find them up.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

import standin.StandInServers;
import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;

public class SplashScreenTest extends AppTest {

    @Test
    public void listDownloadsIntoTheDatabaseAndOpensTheMainScreen() {
        TELMENIX_SplashScreen splash = launch().get();
        TextView status = splash.findViewById(R.id.tvstatus);
        waitFor(() -> app.getString(R.string.state_connected).contentEquals(status.getText()));

        // The list must be saved as vpngate.csv in the cache dir and parsed into 5 countries with
        // 2 JP servers, counts fixed by the list StandInServers serves.
        assertTrue(new File(app.getCacheDir(), "vpngate.csv").exists());
        DBHelper db = db();
        assertEquals(5, db.getUniqueCountries().size());
        assertEquals(2, db.getServersByCountryCode("JP").size());
        // 600 ms of idle lets the delayed start of the main screen run.
        idle(600);
        next(TELMENIX_MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listServerDownShowsNetworkErrorAndStays() {
        StandInServers.stop();
        try {
            TELMENIX_SplashScreen splash = launch().get();
            TextView status = splash.findViewById(R.id.tvstatus);
            waitFor(() -> app.getString(R.string.network_error).contentEquals(status.getText()));
            // Idling 1000 ms, longer than the 600 the success path needs, makes a late start of
            // main show up here.
            idle(1000);
            assertNull(nextStarted());
        } finally {
            startServersAgain();
        }
    }

    @Test
    public void allowedPermissionOpensTheMainScreenAndDeniedClosesTheApp() {
        // With the download failing, the storage permission answer alone decides: granted opens
        // main, denied finishes the splash.
        StandInServers.stop();
        try {
            TELMENIX_SplashScreen splash = launch().get();
            answerStoragePermission(splash, PackageManager.PERMISSION_GRANTED);
            next(TELMENIX_MainActivity.class);

            TELMENIX_SplashScreen denied = launch().get();
            answerStoragePermission(denied, PackageManager.PERMISSION_DENIED);
            assertTrue(denied.isFinishing());
        } finally {
            startServersAgain();
        }
    }

    @Test
    public void mainScreenOpensOnceAndNotAfterBack() {
        TELMENIX_SplashScreen splash = launch().get();
        answerStoragePermission(splash, PackageManager.PERMISSION_GRANTED);
        TextView status = splash.findViewById(R.id.tvstatus);
        waitFor(() -> app.getString(R.string.state_connected).contentEquals(status.getText()));
        idle(600);
        next(TELMENIX_MainActivity.class);
        // Main must start only once although both the download and the permission answer happened.
        assertNull(nextStarted());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TELMENIX_SplashScreen offline = launch().get();
        answerStoragePermission(offline, PackageManager.PERMISSION_GRANTED);
        // Offline, pressing back and idling 3000 ms must start nothing.
        offline.onBackPressed();
        idle(3000);
        assertNull(nextStarted());
    }
}
