/*
 * Tests the public IP lookup: the main screen's country label, the CheckIp screen's fields filled
 * from the StandInServers reply, leaving the screen before the reply comes, and the failure
 * message shown when the servers are down.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

public class CheckIpTest extends AppTest {

    @Test
    public void mainScreenShowsTheCountryOfThePublicIp() {
        TELMENIX_MainActivity main = openMain();
        // Two seconds of looper time let the lookup the main screen starts run before the country
        // row is polled.
        idle(2000);
        View country = main.findViewById(R.id.laycountry);
        waitFor(() -> country.getVisibility() == View.VISIBLE);
        assertEquals("Japan", ((TextView) main.findViewById(R.id.setcountry)).getText().toString());
    }

    @Test
    public void checkIpShowsTheLookup() {
        openMain().findViewById(R.id.btncheckip).performClick();
        TELMENIX_CheckIp checkIp = next(TELMENIX_CheckIp.class);
        waitFor(() -> checkIp.findViewById(R.id.layprogress).getVisibility() == View.GONE);

        assertEquals("127.0.0.1", text(checkIp, R.id.setip));
        assertEquals("Tokyo", text(checkIp, R.id.setregion));
        assertEquals("Chiyoda", text(checkIp, R.id.setcity));
        assertEquals("Japan", text(checkIp, R.id.setcountry));
    }

    @Test
    public void leavingBeforeTheReplyIsSafeAndAFailedLookupIsShown() {
        TELMENIX_MainActivity main = openMain();
        main.findViewById(R.id.btncheckip).performClick();
        // Left before the reply: no idling until the screen is gone.
        Robolectric.buildActivity(TELMENIX_CheckIp.class, nextStarted()).create().start().resume().pause().stop().destroy();
        // About 1.5 seconds of pumping let the reply to the abandoned lookup arrive after its
        // screen is destroyed; the test only goes on if that late reply is handled.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);

        // With the servers stopped, the next lookup fails; finally restarts them, because the
        // class-level start runs only once for all tests in this class.
        StandInServers.stop();
        try {
            main.findViewById(R.id.btncheckip).performClick();
            TELMENIX_CheckIp checkIp = next(TELMENIX_CheckIp.class);
            waitFor(() -> checkIp.findViewById(R.id.layprogress).getVisibility() == View.GONE);
            assertEquals("IP Lookup Failed", ShadowToast.getTextOfLatestToast());
            // After a failed lookup the IP field stays empty besides showing the toast.
            assertEquals("", text(checkIp, R.id.setip));
        } finally {
            startServersAgain();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
