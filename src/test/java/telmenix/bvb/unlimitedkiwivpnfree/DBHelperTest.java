/*
 * Tests DBHelper on the app's own database: parsing and skipping of CSV lines, quality levels,
 * bookmarks that outlast clearTable, country-code matching and the best-quality random pick.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import telmenix.bvb.unlimitedkiwivpnfree.update.ConnectionQuality;
import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

public class DBHelperTest extends AppTest {

    /**
     * Builds exactly 15 comma fields: ping at index 3, speed at 4, country at 5, code at 6, an
     * empty field at 13 and the config at 14. An empty last field would be dropped by split,
     * leaving 14 fields and a skipped line.
     */
    private static String line(String host, String ping, String speed, String country, String code) {
        return host + ",192.0.2.1,100," + ping + "," + speed + "," + country + "," + code + ",1,1,1,1,2weeks,op,,Y2xpZW50";
    }

    @Test
    public void storesServerLinesAndSkipsTheRest() {
        DBHelper db = db();
        // Speed 20,000,000 is at least 10,000,000 and ping 20 is at most 50, so the stored quality
        // is HIGH.
        db.putLine(line("a", "20", "20000000", "Japan", "JP"), 0);
        // "*" splits into one field, fewer than 15, so nothing is stored.
        db.putLine("*", 0);
        assertEquals(1, db.getUniqueCountries().size());
        Server stored = db.getServersByCountryCode("JP").get(0);
        assertEquals("a", stored.getHostName());
        assertEquals("Y2xpZW50", stored.getConfigData());
        assertEquals(ConnectionQuality.HIGH, stored.getQuality());
    }

    @Test
    public void bookmarksSurviveClearingTheList() {
        DBHelper db = db();
        db.putLine(line("a", "20", "20000000", "Japan", "JP"), 0);
        Server server = db.getServersByCountryCode("JP").get(0);
        // The first insert returns 1; the second hits the hostName primary key, CONFLICT_IGNORE
        // makes insert return -1, and setBookmark maps that to 0.
        assertEquals(1, db.setBookmark(server));
        assertEquals(0, db.setBookmark(server));
        // clearTable deletes only from the servers table, so the bookmark row stays.
        db.clearTable();
        assertTrue(db.getServersByCountryCode("JP").isEmpty());
        assertTrue(db.checkBookmark(server));
        assertEquals(1, db.getBookmarks().size());
        assertEquals(1, db.delBookmark(server));
        // A second delete matches no row, so the count is 0.
        assertEquals(0, db.delBookmark(server));
    }

    @Test
    public void countryCodeMatchesAnyCaseAndDomReadsAsDo() {
        DBHelper db = db();
        db.putLine(line("a", "20", "20000000", "Japan", "JP"), 0);
        db.putLine(line("b", "20", "20000000", "Dominican Republic", "DO"), 0);
        assertEquals("a", db.getServersByCountryCode("jp").get(0).getHostName());
        assertEquals("b", db.getServersByCountryCode("dom").get(0).getHostName());
        assertEquals(2, db.getUniqueCountries().size());
    }

    @Test
    public void randomPickTakesTheBestQualityAndNullWhenEmpty() {
        DBHelper db = db();
        assertNull(db.getGoodRandomServer(null));
        // slow: speed 100,000 is under 1,000,000, so LOW; medium: speed 2,000,000 with ping 100
        // misses HIGH but meets MEDIUM.
        db.putLine(line("slow", "300", "100000", "Japan", "JP"), 0);
        db.putLine(line("medium", "100", "2000000", "Korea", "KR"), 0);
        // Repeated because ties are broken by RANDOM(); with quality DESC first, the single MEDIUM
        // row wins every time.
        for (int i = 0; i < 10; i++) {
            assertEquals("medium", db.getGoodRandomServer(null).getHostName());
        }
        // Limited to JP only the LOW row is left, and it is still returned rather than null.
        assertEquals("slow", db.getGoodRandomServer("jp").getHostName());
        assertEquals(ConnectionQuality.LOW, db.getGoodRandomServer("JP").getQuality());
    }
}
