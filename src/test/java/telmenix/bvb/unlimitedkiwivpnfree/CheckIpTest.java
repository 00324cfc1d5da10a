package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class CheckIpTest extends AppTest {

    @Test
    public void mainScreenShowsTheCountryOfThePublicIp() {
        TELMENIX_MainActivity main = openMain();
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
