/*
 * Manages a SQLite database that ships prebuilt in the app's assets as VpnVc.db and is copied into
 * the app's databases directory. It holds a Server table and a Bookmark table that share the same
 * columns. createDatabase copies the asset only when no file exists at the target path yet. The
 * query methods open the database through SQLiteOpenHelper and return a cursor, or null on error,
 * while the add and delete methods write rows from TELMENIX_ServerBase objects or remove them by
 * id. Write-ahead logging is turned off on each open, and copyDatabase removes leftover journal
 * side files so the copied file stands alone.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import telmenix.bvb.unlimitedkiwivpnfree.Online.ModelFolder.TELMENIX_ServerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class TELMENIX_DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Table and column names used by the queries. Both tables are written with the same five
     * columns.
     */
    String TableVpn = "Server";
    String TableBookmark = "Bookmark";
    String ID = "id";
    String IP = "ip";
    String COUNTRY = "country";
    String HOSTNAME = "hostname";
    String CONFIG = "config";
    String THUMB = "thumb";

    /**
     * Static and filled by the constructor, so each new instance writes the same directory into
     * it. For an app data directory D, the file ends up at D/databases/VpnVc.db.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "VpnVc.db";
    private SQLiteDatabase myDataBase;
    private Context myContext;

    public TELMENIX_DataBaseHelper(Context context) {
        // Version 1. SQLiteOpenHelper calls onUpgrade only when the file on disk holds a lower
        // version than this.
        super(context, DB_NAME, null, 1);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        Log.e("Path of Db :", DB_PATH);
        this.myContext = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Rollback-journal mode keeps all the data in the single file that copyDatabase
        // overwrites.
        db.disableWriteAheadLogging();
    }

    /**
     * Left empty because the tables come from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces the file with the asset. A copy failure is only logged, so the open goes on
        // with whatever is on disk.
        if (oldVersion < newVersion)
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each query method returns null instead of throwing, so callers must check for null and close
     * the cursor they receive.
     */
    public Cursor getAllVpn() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.query(TableVpn, null, null, null, null, null, null);
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return null;
    }

    public Cursor getAllVpn(String country) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches the country column exactly, with the value bound as a parameter.
            return db.query(TableVpn, null, COUNTRY + "=?", new String[]{country}, null, null, null);
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return null;
    }

    public Cursor getAllBookmark() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.query(TableBookmark, null, null, null, null, null, null);
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return null;
    }

    public Boolean checkIpinBookmark(String ip) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cur = db.query(TableBookmark, null, IP + "=?", new String[]{ip}, null, null, null);
            // The count is read and the cursor closed before returning. Any error gives false, the
            // same as no match.
            boolean found = cur.getCount() > 0;
            cur.close();
            if (found) {
                return true;
            }
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }

        return false;
    }

    public Cursor gettest() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.query(TableVpn, null, "countryShort=? AND ip=?", new String[]{"JP", "219.100.37.160"}, null, null, null);
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return null;
    }

    public Cursor getAllVpnCountry() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // DISTINCT on (country, thumb), grouped by country, gives one row per country. If a
            // country's rows hold different thumbs, the thumb returned comes from one of those
            // rows.
            return db.query(true, TableVpn, new String[]{COUNTRY, THUMB}, null, null, COUNTRY, null, null, null);
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return null;
    }

    // Add Vpn
    public long addVpn(TELMENIX_ServerBase md) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IP, md.getIp());
        values.put(COUNTRY, md.getCountry());
        values.put(HOSTNAME, md.getHostname());
        values.put(CONFIG, md.getConfig());
        values.put(THUMB, md.getThumb());
        // insert returns the new row id, or -1 when the insert fails. The id column is not set
        // here.
        return db.insert(TableVpn, null, values);
    }

    // Add Favourite
    public long addBookmark(TELMENIX_ServerBase md) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IP, md.getIp());
        values.put(COUNTRY, md.getCountry());
        values.put(HOSTNAME, md.getHostname());
        values.put(CONFIG, md.getConfig());
        values.put(THUMB, md.getThumb());
        return db.insert(TableBookmark, null, values);
    }


    // Delete Vpn
    public int deleteVpn(int id) {
        String selId = Integer.toString(id);
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when no row has that id.
        return db.delete(TableVpn, ID + "=?", new String[]{selId});
    }

    public int deleteBookmark(int id) {
        String selId = Integer.toString(id);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TableBookmark, ID + "=?", new String[]{selId});
    }

    public int deleteAllVpn() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties only the Server table; bookmarks stay.
        return db.delete(TableVpn, null, null);
    }

    public void createDatabase() throws IOException {
        boolean dbExist = checkDatabase();
        if (!dbExist) {
            // Opening the database first creates the databases directory and file, so the
            // FileOutputStream below has a path to write over. It is closed again so that the
            // next open reads the copied file, not the empty one.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabase();
            } catch (IOException e) {
                // The file left by a failed copy is removed, so the next start copies again,
                // and the caller learns of the failure.
                myContext.deleteDatabase(DB_NAME);
                throw e;
            }
        }
    }

    private Boolean checkDatabase() {
        // Tests only that the file exists, not its contents, so any file at that path counts as
        // present.
        String myPath = DB_PATH + DB_NAME;
        File file = new File(myPath);
        if (file.exists()) {
            Log.e("AAA", "exists");
        } else {
            Log.e("AAA", "Not exists");
        }
        return file.exists();
    }

    private void copyDatabase() throws IOException {
        String outFileName = DB_PATH + DB_NAME;
        // Both streams are closed when the copy ends, also when a read or write throws.
        try (InputStream myInput = myContext.getAssets().open(DB_NAME);
             OutputStream myOutput = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[10];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // DB_PATH already ends in a slash, and the doubled slash names the same path. Side
            // files from an earlier session are removed so SQLite does not pair them with the new
            // file.
            File f = new File(DB_PATH + "/" + DB_NAME + "-shm");
            File f1 = new File(DB_PATH + "/" + DB_NAME + "-wal");
            if (f.exists()) {
                f.delete();
            }
            if (f1.exists()) {
                f1.delete();
            }

            // Flushes the data before the try block closes the stream.
            myOutput.flush();
        }
    }

    public void openDatabase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        // Opens a second handle, separate from the helper's own. It is read-write because
        // OPEN_READWRITE is zero.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Synchronized like the SQLiteOpenHelper method it overrides. It closes the handle from
     * openDatabase, if there is one, then the helper's own.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null) myDataBase.close();
        super.close();
    }
}
