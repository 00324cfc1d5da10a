/*
 * Drives the main screen and the exit screen under Robolectric through the shared AppTest helpers.
 * Each test opens the main activity, clicks views by id or presses back, then checks the activity
 * started next, the latest toast, the last permission request or which screens are finishing. The
 * guard paths are reached by switching off the network or the storage permission through
 * Robolectric shadows before the click. The promoted-app grid is reached by setting static fields
 * on TELMENIX_SplashScreen before back is pressed.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import telmenix.bvb.unlimitedkiwivpnfree.Online.TELMENIX_OnlineList;

public class MainScreenTest extends AppTest {

    @Test
    public void buttonsOpenTheirScreens() {
        TELMENIX_MainActivity main = openMain();
        main.findViewById(R.id.btnonline).performClick();
        next(TELMENIX_CountrySelect.class);
        main.findViewById(R.id.btnbookmark).performClick();
        // The default of false makes this fail when the bookmark extra is missing, so the bookmark
        // button must open the list screen in bookmark mode.
        assertTrue(next(TELMENIX_OnlineList.class).getIntent().getBooleanExtra("bookmark", false));
        main.findViewById(R.id.btncheckip).performClick();
        next(TELMENIX_CheckIp.class);
        main.findViewById(R.id.btnstart).performClick();
        next(TELMENIX_VPNList.class);
    }

    @Test
    public void withoutNetworkCountryListAndCheckIpOpenNothing() {
        TELMENIX_MainActivity main = openMain();
        // A null active network must make both buttons toast and start nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.btnonline, R.id.btncheckip}) {
            main.findViewById(button).performClick();
            assertEquals("Please Connect Internet", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        }
    }

    @Test
    public void withoutStoragePermissionCountryListAndBookmarksAskForIt() {
        for (int button : new int[]{R.id.btnonline, R.id.btnbookmark}) {
            // Main is opened again for each button so the last requested permission can only come
            // from this button's click.
            TELMENIX_MainActivity main = openMain();
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main.findViewById(button).performClick();
            assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
            assertNull(nextStarted());
        }
    }

    @Test
    public void exitScreenLeavesOnYesAndReturnsOnNo() {
        TELMENIX_MainActivity main = openMain();
        main.onBackPressed();
        TELMENIX__ExitActivity exit = next(TELMENIX__ExitActivity.class);
        // Without promoted apps set up by this test, the grid must be hidden.
        assertEquals(View.GONE, exit.findViewById(R.id.grid).getVisibility());
        exit.findViewById(R.id.btnno).performClick();
        // No closes only the exit screen and leaves main running.
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit = next(TELMENIX__ExitActivity.class);
        exit.findViewById(R.id.btnyes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitScreenShowsThePromotedAppsWhenLoaded() {
        TELMENIX_MainActivity main = openMain();
        TELMENIX_SplashScreen.packageisLoad2 = true;
        // Entries read as package, underscore, title and .png; row 1 must show only the title
        // part, Trail Maps.
        TELMENIX_SplashScreen.packArr2 = new ArrayList<>(Arrays.asList("com.example.notes_Quick Notes.png", "com.example.maps_Trail Maps.png"));
        main.onBackPressed();
        GridView grid = next(TELMENIX__ExitActivity.class).findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Trail Maps", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
