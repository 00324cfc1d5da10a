package telmenix.bvb.unlimitedkiwivpnfree.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Servers of the downloaded list, and the user's bookmarks. clearTable() empties the list before
 * each reload; bookmarks are kept in their own table and survive it.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "servers.db";
    private static final String TABLE_SERVERS = "servers";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String COLUMNS = "hostName TEXT PRIMARY KEY, ip TEXT, countryLong TEXT, countryShort TEXT, configData TEXT, quality INTEGER";
    private static final String[] SERVER_COLUMNS = {"hostName", "ip", "countryLong", "countryShort", "configData", "quality"};
    /** Fields of a server line: HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,... ,OpenVPN_ConfigData_Base64 */
    private static final int FIELDS = 15;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SERVERS + " (" + COLUMNS + ", type INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (" + COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearTable() {
        getWritableDatabase().delete(TABLE_SERVERS, null, null);
    }

    /** Stores one line of the list; a line that is not a server row, such as the closing "*", is skipped. */
    public void putLine(String line, int type) {
        String[] fields = line.split(",");
        if (fields.length < FIELDS) return;
        ContentValues values = values(new Server(fields[0], fields[1], fields[5], fields[6], fields[14],
                ConnectionQuality.getConnectionQuality(fields[4], fields[3])));
        values.put("type", type);
        getWritableDatabase().insertWithOnConflict(TABLE_SERVERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Server> getUniqueCountries() {
        return query(TABLE_SERVERS, null, null, "countryShort", null, null);
    }

    /** Matches the code in any case; "dom", the flag name of the Dominican Republic, reads as DO. */
    public List<Server> getServersByCountryCode(String code) {
        String country = "dom".equalsIgnoreCase(code) ? "DO" : code;
        return query(TABLE_SERVERS, "countryShort = ? COLLATE NOCASE", new String[]{country}, null, null, null);
    }

    /** A random server of the best quality present, in the given country or any for null; null when there is none. */
    public Server getGoodRandomServer(String country) {
        List<Server> servers = query(TABLE_SERVERS, country == null ? null : "countryShort = ? COLLATE NOCASE",
                country == null ? null : new String[]{country}, null, "quality DESC, RANDOM()", "1");
        return servers.isEmpty() ? null : servers.get(0);
    }

    public int setBookmark(Server server) {
        return getWritableDatabase().insertWithOnConflict(TABLE_BOOKMARKS, null, values(server), SQLiteDatabase.CONFLICT_IGNORE) == -1 ? 0 : 1;
    }

    public int delBookmark(Server server) {
        return getWritableDatabase().delete(TABLE_BOOKMARKS, "hostName = ?", new String[]{server.getHostName()});
    }

    public boolean checkBookmark(Server server) {
        return !query(TABLE_BOOKMARKS, "hostName = ?", new String[]{server.getHostName()}, null, null, null).isEmpty();
    }

    public List<Server> getBookmarks() {
        return query(TABLE_BOOKMARKS, null, null, null, null, null);
    }

    private static ContentValues values(Server server) {
        ContentValues values = new ContentValues();
        values.put("hostName", server.getHostName());
        values.put("ip", server.getIp());
        values.put("countryLong", server.getCountryLong());
        values.put("countryShort", server.getCountryShort());
        values.put("configData", server.getConfigData());
        values.put("quality", server.getQuality());
        return values;
    }

    private List<Server> query(String table, String selection, String[] args, String groupBy, String orderBy, String limit) {
        List<Server> servers = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, SERVER_COLUMNS, selection, args, groupBy, null, orderBy, limit)) {
            while (c.moveToNext()) {
                servers.add(new Server(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5)));
            }
        }
        return servers;
    }
}
