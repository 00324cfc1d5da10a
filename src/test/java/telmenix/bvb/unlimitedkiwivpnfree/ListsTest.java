/*
 * UI tests of the lists reached from the main screen: the country list and its connected row, a
 * country's servers with the search filter, bookmarks deleted through a Yes/No dialog, and the
 * bundled list. Each test starts from openMain, so the rows come from what the app loaded from
 * StandInServers; rows are reached through AppTest.row, and every tap is followed by next to build
 * the screen it started.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import telmenix.bvb.unlimitedkiwivpnfree.Online.TELMENIX_OnlineList;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

public class ListsTest extends AppTest {

    /**
     * The adapter's item count includes rows that are not laid out and follows the search filter.
     */
    private static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, so a flag can be compared to an
     * R.drawable id.
     */
    private static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private TELMENIX_CountrySelect openCountries(TELMENIX_MainActivity main) {
        main.findViewById(R.id.btnonline).performClick();
        return next(TELMENIX_CountrySelect.class);
    }

    @Test
    public void countryListShowsEachCountryAndOpensItsServers() {
        TELMENIX_CountrySelect countries = openCountries(openMain());
        assertEquals(5, count(countries));
        // No server is marked as connected, since AppTest clears it, so the connected row stays
        // hidden.
        assertEquals(View.GONE, countries.findViewById(R.id.layconnected).getVisibility());
        View korea = null;
        // Country order is not assumed; the row is found by its shown name, and row() lays out the
        // list again on each call.
        for (int i = 0; i < 5; i++) {
            if (text(row(countries, i), R.id.setcountry).equals("South Korea")) korea = row(countries, i);
        }
        assertNotNull(korea);
        assertEquals(R.drawable.kr, image(korea, R.id.imgthumb));

        korea.findViewById(R.id.laymain).performClick();
        TELMENIX_OnlineList servers = next(TELMENIX_OnlineList.class);
        assertEquals(1, count(servers));
        assertEquals("192.0.2.77", text(row(servers, 0), R.id.setip));
    }

    @Test
    public void connectedRowShowsAndOpensTheConnectedCountry() {
        TELMENIX_MainActivity main = openMain();
        // Set after the main screen opens but before the country screen is created, so the country
        // screen can pick it up when it builds its connected row.
        TELMENIX_MyUtils.myConnectedServer = db().getServersByCountryCode("DO").get(0);
        TELMENIX_CountrySelect countries = openCountries(main);
        assertEquals(View.VISIBLE, countries.findViewById(R.id.layconnected).getVisibility());
        assertEquals("Dominican Republic", text(countries.findViewById(R.id.layselected), R.id.setcountry));
        // The connected country's flag is the dom drawable, and tapping that row lists the DO
        // server, matching DBHelper reading "dom" as DO.
        assertEquals(R.drawable.dom, image(countries.findViewById(R.id.layselected), R.id.imgthumb));

        countries.findViewById(R.id.layselected).performClick();
        TELMENIX_OnlineList servers = next(TELMENIX_OnlineList.class);
        assertEquals("192.0.2.150", text(row(servers, 0), R.id.setip));
    }

    @Test
    public void serversOfACountryShowAndFilterAndOpenTheServerScreen() {
        TELMENIX_CountrySelect countries = openCountries(openMain());
        for (int i = 0; i < 5; i++) {
            if (text(row(countries, i), R.id.setcountry).equals("Japan")) row(countries, i).findViewById(R.id.laymain).performClick();
        }
        TELMENIX_OnlineList servers = next(TELMENIX_OnlineList.class);
        assertEquals(2, count(servers));
        View first = row(servers, 0);
        assertEquals("Japan", text(first, R.id.setcountry));
        assertEquals(R.drawable.jp, image(first, R.id.imgthumb));
        // The delete button is hidden in a country's server list; the bookmarks list below shows
        // it.
        assertEquals(View.GONE, first.findViewById(R.id.btndelete).getVisibility());
        // The quality icon appears only after the row has first been bound, so the row is fetched
        // again on each poll.
        waitFor(() -> ((ImageView) row(servers, 0).findViewById(R.id.imageConnect)).getDrawable() != null);

        EditText search = servers.findViewById(R.id.edtsearch);
        // "KOR" matches neither Japanese row and "jAp" brings both back, so the match ignores
        // case; waitFor is used because the count is only checked after the filter has run.
        search.setText("KOR");
        waitFor(() -> count(servers) == 0);
        search.setText("jAp");
        waitFor(() -> count(servers) == 2);

        // The IP is read before the tap, so the server screen can be checked against the second
        // row in particular.
        String ip = text(row(servers, 1), R.id.setip);
        row(servers, 1).findViewById(R.id.laymain).performClick();
        assertEquals(ip, text(next(TELMENIX_VpnConnect.class).getWindow().getDecorView(), R.id.setip));
    }

    @Test
    public void bookmarksListAndDeleteAfterYes() {
        TELMENIX_MainActivity main = openMain();
        Server server = db().getServersByCountryCode("US").get(0);
        db().setBookmark(server);
        main.findViewById(R.id.btnbookmark).performClick();
        TELMENIX_OnlineList bookmarks = next(TELMENIX_OnlineList.class);
        assertEquals(1, count(bookmarks));
        View delete = row(bookmarks, 0).findViewById(R.id.btndelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No keeps both the list row and the bookmark; Yes below removes both from the adapter and
        // the table.
        dialog.findViewById(R.id.btnno).performClick();
        assertEquals(1, count(bookmarks));
        assertTrue(db().checkBookmark(server));

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        assertEquals(0, count(bookmarks));
        assertFalse(db().checkBookmark(server));
    }

    @Test
    public void bundledListOpensTheServerScreen() {
        // The start button opens the bundled list, whose first of four rows is also the server the
        // connect screen then shows.
        openMain().findViewById(R.id.btnstart).performClick();
        TELMENIX_VPNList list = next(TELMENIX_VPNList.class);
        assertEquals(4, count(list));
        assertEquals("203.0.113.10", text(row(list, 0), R.id.setip));

        row(list, 0).findViewById(R.id.laymain).performClick();
        TELMENIX_VpnConnect screen = next(TELMENIX_VpnConnect.class);
        assertEquals("203.0.113.10", text(screen.getWindow().getDecorView(), R.id.setip));
    }
}
