/*
 * Main screen of a VPN client. It shows the country of the current public IP, offers one quick
 * connect/disconnect button and links to the other screens, and shows an optional native ad.
 * onCreate finds the views, wires the buttons and calls ConnectionServer, which registers the
 * status and traffic receivers and binds OpenVPNService. A tap either toggles the server already
 * in use (connectDisconnect → prepareVpn → loadVpnProfile → startVpn → onActivityResult →
 * VPNLaunchHelper) or hands a random server to TELMENIX_VpnConnect. The `server` field and the
 * static TELMENIX_MyUtils.myConnectedServer are shared state, and checkStatus treats a connection
 * as ours only when their host names match.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import telmenix.bvb.unlimitedkiwivpnfree.Online.AsynckFolder.TELMENIX_AsyncDownloadFile;
import telmenix.bvb.unlimitedkiwivpnfree.Online.TELMENIX_ConstantMy;
import telmenix.bvb.unlimitedkiwivpnfree.Online.TELMENIX_OnlineList;
import telmenix.bvb.unlimitedkiwivpnfree.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;
import telmenix.bvb.unlimitedkiwivpnfree.utils.TELMENIX_PropertiesService;
import telmenix.bvb.unlimitedkiwivpnfree.utils.TELMENIX_Stopwatch;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TELMENIX_MainActivity extends AppCompatActivity {

    Button btnstart;
    ImageView btnbookmark,imgtitle,gifView, btnquickconnect, btncheckip , btnonline;
    ImageView imgthumb;
    LinearLayout layprogress,laycountry,laytmp;
    TextView setcountry,settap;
    /**
     * Action that the `br` receiver listens for; these intents carry the "status" and
     * "detailstatus" extras read in receiveStatus.
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    /**
     * The activity itself, used as the Context for Glide, toasts, permission checks and the
     * intents that start other screens.
     */
    Context cn = this;
    private AdLoader adLoader;
    private UnifiedNativeAdView nativeAdView;
    private FrameLayout flNativeAds;
    /**
     * Static, so the most recently loaded native ad stays reachable after this activity instance
     * is gone; it is set only in the ad-loaded callback.
     */
    public static UnifiedNativeAd unifiedNativeAdbackup;
    /**
     * Checked at start-up and again before the bookmark and online screens open.
     */
    String [] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Boolean isbookmark = false;
    /**
     * Server this screen toggles; while it is null the quick connect button picks a random server
     * instead. onResume and ConnectionServer fill it from TELMENIX_MyUtils.myConnectedServer, and
     * disconnecting clears it.
     */
    private Server server = null;
    /**
     * Codes carried in Message.arg1 to updateHandler; arg2 holds either a progress value or a
     * string resource id for LOAD_ERROR.
     */
    private final int LOAD_ERROR = 0;
    private final int DOWNLOAD_PROGRESS = 1;
    private final int PARSE_PROGRESS = 2;
    private final int LOADING_SUCCESS = 3;
    private final int SWITCH_TO_RESULT = 4;
    TELMENIX_DataBaseHelper db;
    DBHelper dbHelper;
    private Handler updateHandler;
    private TELMENIX_AsyncDownloadFile asyncDownloadFile;
    /**
     * The server-list CSV is downloaded from here into the cache directory under BASE_FILE_NAME
     * and then read back by parseCSVFile.
     */
    private final String BASE_URL = "https://www.vpngate.net/api/iphone/";
    private final String BASE_FILE_NAME = "vpngate.csv";
    /**
     * Running value sent with each DOWNLOAD_PROGRESS message; it is never reset here, so each
     * progress callback adds to it.
     */
    private int percentDownload = 0;
    private VpnProfile vpnProfile;
    /**
     * Request code for the system VPN consent dialog; onActivityResult starts the profile only for
     * this code together with RESULT_OK.
     */
    private static final int START_VPN_PROFILE = 70;
    /**
     * Connection timeout task; ConnectionServer, prepareStopVPN and onBackPressed cancel it so
     * that a stale timer can't reset a newer connection.
     */
    private WaitConnectionAsync waitConnection;
    private TELMENIX_Stopwatch stopwatch;
    BroadcastReceiver br;
    BroadcastReceiver trafficReceiver;
    /**
     * Becomes true only on LEVEL_CONNECTED and is cleared by prepareStopVPN and by intermediate
     * states; WaitConnectionAsync reads it when its delay ends.
     */
    private boolean statusConnection = false;
    /**
     * Holds the result of bindService so that onPause unbinds only once, and only after a
     * successful bind.
     */
    private boolean isBindedService = false;
    /**
     * Set in onPause and cleared in onResume; it suppresses the IP lookup UI, the rating check and
     * the auto-switch reset while the screen is hidden.
     */
    private boolean inBackground = false;
    /**
     * Static service reference filled by mConnection; stopVpn uses its management interface to
     * stop the tunnel.
     */
    private static OpenVPNService mVPNService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to OpenVPNService.LocalBinder to reach the service instance
            // running in the same process.
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mVPNService = binder.getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that stopVpn skips the management call once the service is gone.
            mVPNService = null;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView so the first layout pass already uses
        // the whole window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_activity_main);
        TELMENIX_ConstantMy.isfirst = true;

        // init must run before resize because resize sets layout params on the views that init
        // looks up; init also creates updateHandler.
        init();
        resize();

        dbHelper = new DBHelper(this);

        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        // The native ad views are wired and an ad requested only for this install source;
        // otherwise the ad frame stays GONE.
        if (TELMENIX_SplashScreen.isFromPlayStore) {
            initNativeAdvanceAds();
        }

        // When the drawable loads as a GifDrawable the listener limits it to one loop, so the
        // animation plays once. Returning false in both callbacks lets Glide still put the result
        // into gifView.
        Glide.with(cn).load(R.drawable.kiwigif).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if(resource instanceof GifDrawable){
                    GifDrawable gifDrawable = (GifDrawable)resource;
                    gifDrawable.setLoopCount(1);
                }
                return false;
            }
        }).into(gifView);

        click();

        TELMENIX_MyUtils.checkPermission(cn,permission);

        // Registers the receivers and binds the service only when a server is already known, for
        // example after returning from a connect screen.
        ConnectionServer();
    }
    /**
     * Passing null to getGoodRandomServer applies no extra filter here; a null result makes the
     * quick connect button show a toast.
     */
    public Server getRandomServer() {
        return dbHelper.getGoodRandomServer(null);
    }
    /**
     * Passes the server to TELMENIX_VpnConnect as a parcelable extra keyed by the Server class
     * name, along with the two flags; quick connect passes true for both. A null server starts
     * nothing.
     */
    public void newConnecting(Server server, boolean fastConnection, boolean autoSwitch) {
        if (server == null) return;
        Intent intent = new Intent(TELMENIX_MainActivity.this, TELMENIX_VpnConnect.class);
        intent.putExtra(Server.class.getCanonicalName(), server);
        intent.putExtra("fastConnection", fastConnection);
        intent.putExtra("autoConnection", autoSwitch);
        startActivity(intent);
    }

    /**
     * Waits two seconds, hides the country row, then fetches a JSON geolocation of the current
     * public IP on a new thread. It builds a flag image URL from the two-letter countryCode and
     * posts the flag and country name to the UI. Network and JSON errors are only logged, so the
     * row stays invisible.
     */
    private void getcurrentip() {
        if (inBackground) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("http://www.ip-api.com/json")
                        .get().build();
                try {
                    Response response = client.newCall(request).execute();
                    String gdata = response.body().string();
                    try {
                        JSONObject object = new JSONObject(gdata);
                        // The two-letter countryCode from the JSON reply becomes a path segment of
                        // the flag image URL.
                        final String thumb = "https://www.countryflags.io/" + object.getString("countryCode") + "/flat/64.png";

                        Log.e("AAA", "thumb : " + thumb);
                        final String country = object.getString("country");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the screen may have paused during the
                                // network call.
                                if (inBackground) return;
                                laycountry.setVisibility(View.VISIBLE);
                                Glide.with(cn).load(thumb).into(imgthumb);
                                setcountry.setText(country);
                                Log.e("AAA", "Thumb : " + thumb);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // The thread is created now but started only inside the delayed runnable, after the row is
        // hidden.
        final Thread thread = new Thread(runnable);

        // This Handler is created on the main thread, so the delayed runnable may touch
        // laycountry.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                laycountry.setVisibility(View.INVISIBLE);
                thread.start();
            }
        }, 2000);
    }

    private void getServerData() {
        if (!TELMENIX_MyUtils.isNetworkConnected(cn)) {
            TELMENIX_MyUtils.ToastLog(cn,"Please Connect Internet");
            return;
        }
        layprogress.setVisibility(View.VISIBLE);
        downloadCSVFile(BASE_URL, BASE_FILE_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        getcurrentip();

        // With no server in the field or in the static, the button shows the connect state and no
        // service binding happens on this resume.
        if (server == null) {
            if (TELMENIX_MyUtils.myConnectedServer == null) {
                btnquickconnect.setImageResource(R.drawable.quick_connect_button);
                settap.setText("TAP TO CONNECT");
                return;
            }
            server = TELMENIX_MyUtils.myConnectedServer;
        }

        Intent intentService = new Intent(this, OpenVPNService.class);
        intentService.setAction(OpenVPNService.START_SERVICE);
        intentService.putExtra("start", true);
        // The service is bound on every resume and unbound in onPause, which keeps mVPNService
        // current while the screen is visible.
        isBindedService = bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);

        if (checkStatus()) {

            btnquickconnect.setImageResource(R.drawable.quick_disconnect_button);
            settap.setText("TAP TO DISCONNECT");

            // Checked again a second later, without holding up the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the VPN dropped within that second, the static is cleared so the next
                    // resume and quick connect treat the app as disconnected.
                    if (checkStatus()==false){
                        TELMENIX_MyUtils.myConnectedServer = null;
                        btnquickconnect.setImageResource(R.drawable.quick_connect_button);
                        settap.setText("TAP TO CONNECT");
                    }
                    else {
                        btnquickconnect.setImageResource(R.drawable.quick_disconnect_button);
                        settap.setText("TAP TO DISCONNECT");
                    }
                }
            }, 1000);

        } else {
            btnquickconnect.setImageResource(R.drawable.quick_connect_button);
            settap.setText("TAP TO CONNECT");
        }
    }

    /**
     * Downloads the file into getCacheDir() with 60-second connect, read and write timeouts.
     * Progress goes to updateHandler as DOWNLOAD_PROGRESS, completion starts parseCSVFile and
     * failure posts LOAD_ERROR with the network_error string id.
     */
    private void downloadCSVFile(String url, String fileName) {

        final OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        AndroidNetworking.download(url, getCacheDir().getPath(), fileName)
                .setTag("downloadCSV")
                .setPriority(Priority.MEDIUM)
                .setOkHttpClient(okHttpClient)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // When the server sends no length a fixed total of 1,200,000 bytes is
                        // assumed; for example 600,000 bytes gives (600,000 × 100) / 1,200,000 =
                        // 50, which is added to percentDownload.
                        if (totalBytes <= 0)
                            totalBytes = 1200000;
                        percentDownload += (int) ((bytesDownloaded * 100) / totalBytes);
                        Message msg = new Message();
                        msg.arg1 = DOWNLOAD_PROGRESS;
                        msg.arg2 = percentDownload;
                        updateHandler.sendMessage(msg);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        parseCSVFile(BASE_FILE_NAME);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Message msg = new Message();
                        msg.arg1 = LOAD_ERROR;
                        msg.arg2 = R.string.network_error;
                        updateHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Opens the cached CSV, empties the server table and stores every line from the third onward
     * through putLine. It posts PARSE_PROGRESS for each line read and LOADING_SUCCESS 200 ms after
     * the last line. If the file can't be opened, only the csv_file_error message is sent.
     */
    private void parseCSVFile(String fileName) {
        BufferedReader reader = null;
        try {
            File file = new File(this.getCacheDir().getPath().concat("/").concat(fileName));
            reader = new BufferedReader(new FileReader(file));
        } catch (IOException ex) {
            ex.printStackTrace();
            Message msg = new Message();
            msg.arg1 = LOAD_ERROR;
            msg.arg2 = R.string.csv_file_error;
            updateHandler.sendMessage(msg);
        }
        if (reader != null) {
            // Parsing Data
            try {
                // The table is cleared before any insert, so the new list replaces the old one; an
                // exception while reading leaves only the lines stored so far.
                dbHelper.clearTable();
                String line;
                int index = 0;
                while ((line = reader.readLine()) != null) {
                    // In a 100-line file, indexes 0 and 1 are skipped and 98 lines are stored,
                    // while index ends at 100.
                    if (index >= 2) { // skip the first two lines
                        dbHelper.putLine(line,0);
                    }
                    index++;
                    Message msg = new Message();
                    msg.arg1 = PARSE_PROGRESS;
                    msg.arg2 = index;
                    updateHandler.sendMessage(msg);
                }
                Message msg = new Message();
                msg.arg1 = LOADING_SUCCESS;
                updateHandler.sendMessageDelayed(msg, 200);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = LOAD_ERROR;
                msg.arg2 = R.string.csv_file_error_parsing;
                updateHandler.sendMessage(msg);
            }
        }
    }

    private void click() {

        btnbookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark list opens only when the permission is held and a network is up;
                // without a network nothing happens and no toast is shown, unlike the online
                // button.
                if (TELMENIX_MyUtils.checkPermission(TELMENIX_MainActivity.this.cn,permission)) {
                    if (TELMENIX_MyUtils.isNetworkConnected(TELMENIX_MainActivity.this.cn)){
                        startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra("bookmark",true));
                    }
                }
            }
        });

        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(cn, TELMENIX_VPNList.class));
            }
        });
        btnonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TELMENIX_MyUtils.checkPermission(TELMENIX_MainActivity.this.cn,permission)) {
                    if (!TELMENIX_MyUtils.isNetworkConnected(cn)) {
                        TELMENIX_MyUtils.ToastLog(cn,"Please Connect Internet");
                        return;
                    }
                    startActivity(new Intent(cn, TELMENIX_CountrySelect.class));
                }
            }
        });
        btncheckip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TELMENIX_MyUtils.isNetworkConnected(cn)) {
                    TELMENIX_MyUtils.ToastLog(cn,"Please Connect Internet");
                    return;
                }
                startActivity(new Intent(cn, TELMENIX_CheckIp.class));
            }
        });
        // The empty listener makes the progress overlay clickable, so taps land on it and not on
        // the buttons beneath while it is visible.
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnquickconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A known server toggles its connection here; otherwise a random good server is
                // handed to the connect screen with fast connection and auto switching enabled.
                if (server != null) {
                    connectDisconnect();
                } else {
                    Server autoServer = getRandomServer();
                    if (autoServer != null) {
                        newConnecting(autoServer, true, true);
                    } else {
                        Toast.makeText(cn,"No Fast Server Is Currently Available",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Bookmarked rows take precedence: when any exist, isbookmark becomes true and the bookmark
     * cursor is read. Otherwise it reads either every VPN row ("all", compared case-insensitively)
     * or the rows matching `where`, falling back to all rows when that filter matches none.
     * Columns are read by position: id, ip, country, hostname, config, thumb.
     */
    private void getalldatatfromdb(String where) {
        TELMENIX_ConstantMy.allvpn.clear();
        Cursor cursor = db.getAllBookmark();
        if (cursor.getCount()>0){
            isbookmark = true;
        }else{
            if (where.equalsIgnoreCase("all")){
                cursor = db.getAllVpn();
            }else{
                cursor = db.getAllVpn(where);
                if (cursor.getCount()>0){
                }else{
                    cursor = db.getAllVpn();
                }
            }
            isbookmark = false;
        }
        if (cursor.moveToFirst()) {
            do {
                TELMENIX_ServerBase serverBase = new TELMENIX_ServerBase();
                int id = cursor.getInt(0);
                String ip = cursor.getString(1);
                String country = cursor.getString(2);
                String hostname = cursor.getString(3);
                String config = cursor.getString(4);
                String thumb = cursor.getString(5);

                serverBase.setId(id);
                serverBase.setIp(ip);
                serverBase.setCountry(country);
                serverBase.setHostname(hostname);
                serverBase.setConfig(config);
                serverBase.setThumb(thumb);

            } while (cursor.moveToNext());
        }
    }

    /**
     * Sizes views through TELMENIX_MyUtils helpers from fixed design dimensions; btncheckip and
     * btnbookmark share one params object, so they always get the same size.
     */
    private void resize() {
        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsLSquare(cn,105);
        imgthumb.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsLSquareH(cn,1080);
        gifView.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(cn,334,86);
        imgtitle.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(cn,584,138);
        laycountry.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(cn,468,178);
        btnquickconnect.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(cn,462,210);
        btncheckip.setLayoutParams(params);
        btnbookmark.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(cn,964,210);
        btnonline.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsLSquareH(cn,900);
        laytmp.setLayoutParams(params);
    }

    private void init() {
        btnstart = findViewById(R.id.btnstart);
        btnonline = findViewById(R.id.btnonline);
        btncheckip = findViewById(R.id.btncheckip);
        btnquickconnect = findViewById(R.id.btnquickconnect);
        layprogress = findViewById(R.id.layprogress);
        btnbookmark = findViewById(R.id.btnbookmark);
        layprogress.setVisibility(View.GONE);
        imgthumb = findViewById(R.id.imgthumb);
        gifView = findViewById(R.id.gif);
        imgtitle = findViewById(R.id.imgtitle);
        laycountry = findViewById(R.id.laycountry);
        setcountry = findViewById(R.id.setcountry);
        settap = findViewById(R.id.settap);
        laytmp = findViewById(R.id.laytmp);

        // The animated logo and title are hidden whenever a network is available at creation and
        // stay visible only when offline.
        if (isNetworkAvailable()) {
            gifView.setVisibility(View.INVISIBLE);
            imgtitle.setVisibility(View.INVISIBLE);
        }

        // Created on the main thread, so messages sent from download and parse callbacks are
        // handled on the UI thread, switched on arg1. LOADING_SUCCESS queues SWITCH_TO_RESULT 500
        // ms later, which hides the progress overlay; together with the 200 ms delay in
        // parseCSVFile, the overlay goes away about 700 ms after parsing ends.
        updateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case LOAD_ERROR:
                        // arg2 is a string resource id, so the toast shows that id as a number
                        // after the prefix.
                        TELMENIX_MyUtils.ToastLog(cn,"Load Error : " + msg.arg2);
                        break;
                    case DOWNLOAD_PROGRESS:
                        Log.v("AAA","Downloading....");
                        break;
                    case PARSE_PROGRESS:
                        Log.v("AAA", "Parsing servers list...");
                        break;
                    case LOADING_SUCCESS:
                        Log.v("AAA", "Load Success");
                        Message msg1 = new Message();
                        msg1.arg1 = SWITCH_TO_RESULT;
                        updateHandler.sendMessageDelayed(msg1, 500);
                        break;
                    case SWITCH_TO_RESULT:
                        Log.v("AAA","Ready To Use");
                        layprogress.setVisibility(View.GONE);

                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        // Set before the unbind so that callbacks arriving during pause already see the screen as
        // hidden.
        inBackground = true;
        super.onPause();
        if (isBindedService) {
            isBindedService = false;
            unbindService(mConnection);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-runs the permission check when a result arrives for request code 101, which asks
        // again if the permission is still missing.
        switch (requestCode) {
            case 101:
                TELMENIX_MyUtils.checkPermission(cn,permission);
        }
    }

    /**
     * Cancels pending tasks and opens the exit screen; super is not called, so this activity is
     * not finished by the back key.
     */
    @Override
    public void onBackPressed() {
        if (asyncDownloadFile != null)
            asyncDownloadFile.cancel(true);
        if (waitConnection != null)
            waitConnection.cancel(false);
        startActivity(new Intent(getApplicationContext(), TELMENIX__ExitActivity.class));
    }

    /**
     * Reached either from the system consent dialog or directly from startVpn when consent is
     * already granted. Any result other than RESULT_OK, whatever its request code, resets the UI
     * through prepareStopVPN.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == START_VPN_PROFILE) {
                VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            }
        } else {
            prepareStopVPN();
            Log.e("AAA", "Onactivity Result False");
        }
    }

    /**
     * Does nothing unless a server is known. It then cancels any old timeout, registers the status
     * and traffic receivers and binds OpenVPNService so stop requests can reach the management
     * interface.
     */
    void ConnectionServer() {
        if (server == null) {
            if (TELMENIX_MyUtils.myConnectedServer == null) return;
            server = TELMENIX_MyUtils.myConnectedServer;
        }

        if (waitConnection != null)
            waitConnection.cancel(false);

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context, intent);
            }
        };

        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveTraffic(context, intent);
            }
        };

        // Registration failures are logged and not rethrown, so onCreate always goes on to bind
        // the service.
        try {
            registerReceiver(br, new IntentFilter(BROADCAST_ACTION));
            registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));

        } catch (Exception e) {
            Log.e("AAA", "already Register");
        }

        if (checkStatus()) {
            String status = VpnStatus.getLastCleanLogMessage(getApplicationContext()).replace(":", "");

            String[] parts = status.split(",");
            if (parts.length > 0) {
                status = parts[0];
            }

            Log.e("AAA", "");
        }

        Intent intentService = new Intent(this, OpenVPNService.class);
        intentService.setAction(OpenVPNService.START_SERVICE);
        intentService.putExtra("start", true);
        isBindedService = bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * True only when the static connected server has the same host name as this screen's server
     * and VpnStatus reports an active VPN. Any exception, including a null `server`, makes the
     * result false.
     */
    private boolean checkStatus() {
        try {
            if (TELMENIX_MyUtils.myConnectedServer != null && TELMENIX_MyUtils.myConnectedServer.getHostName().equals(server.getHostName())) {
                return VpnStatus.isVPNActive();
            }
        } catch (Exception e) {
            Log.e("AAA", "aaa");
        }
        return false;
    }

    /**
     * The caller must guarantee a non-null server. Disconnecting clears both the field and the
     * static, so the next tap takes the random-server path.
     */
    void connectDisconnect() {
        Log.e("AAA", "ip : " + server.getIp());
        Log.e("AAA", "Country : " + server.getCountryLong());
        if (checkStatus()) {
            Log.e("AAA","disconnect REQ");
            stopVpn();
            server = null;
            TELMENIX_MyUtils.myConnectedServer = null;

        } else {
            Log.e("AAA", "Connect REQ");
            prepareVpn();
        }
    }

    /**
     * Resets the connecting flag, the timeout, the overlay, the button state and the static
     * server, then refreshes the IP country so it shows the unprotected address.
     */
    private void prepareStopVPN() {
        statusConnection = false;
        if (waitConnection != null)
            waitConnection.cancel(false);
        layprogress.setVisibility(View.GONE);
        btnquickconnect.setImageResource(R.drawable.quick_connect_button);
        settap.setText("TAP TO CONNECT");
        TELMENIX_MyUtils.myConnectedServer = null;
        getcurrentip();
    }

    /**
     * The timeout task starts before startVpn so its countdown also covers the time the consent
     * dialog is open. A config that fails to load hides the overlay and shows a toast without
     * touching the VPN.
     */
    private void prepareVpn() {
        layprogress.setVisibility(View.VISIBLE);
        if (loadVpnProfile()) {
            waitConnection = new WaitConnectionAsync();
            waitConnection.execute();
            btnquickconnect.setImageResource(R.drawable.quick_disconnect_button);
            settap.setText("TAP TO DISCONNECT");
            startVpn();
        } else {
            layprogress.setVisibility(View.GONE);
            TELMENIX_MyUtils.Toast(cn,"Server Error");
        }
    }

    /**
     * The static is set before consent so that checkStatus and later broadcasts match this server.
     * VpnService.prepare returns null when consent is already held, and onActivityResult is then
     * called directly with RESULT_OK.
     */
    private void startVpn() {
        stopwatch = new TELMENIX_Stopwatch();
        TELMENIX_MyUtils.myConnectedServer = server;
        Intent intent = VpnService.prepare(cn);
        if (intent != null) {
            // Publishes the waiting-for-user state through VpnStatus while the system consent
            // dialog is shown.
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "",
                    R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    /**
     * The UI is reset first and the profile marked disconnected, so status broadcasts arriving
     * while the tunnel stops already find no matching server.
     */
    private void stopVpn() {
        prepareStopVPN();
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mVPNService != null && mVPNService.getManagement() != null)
            mVPNService.getManagement().stopVPN(false);
        getcurrentip();
    }

    /**
     * Decodes the server's Base64 config data, parses it with ConfigParser into a VpnProfile named
     * after the country and adds it to ProfileManager. It returns false on a decode failure, an
     * IOException or a ConfigParseError, and in that case vpnProfile keeps its previous value.
     */
    private boolean loadVpnProfile() {
        byte[] data;
        try {
            data = Base64.decode(server.getConfigData(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnProfile = cp.convertProfile();
            vpnProfile.mName = server.getCountryLong();
            ProfileManager vpl = ProfileManager.getInstance(this);
            vpl.addProfile(vpnProfile);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shows nothing; it clears the field and the static and resets the UI, which is how a
     * timed-out connection gets abandoned.
     */
    private void showAlert() {
        server = null;
        TELMENIX_MyUtils.myConnectedServer = null;
        prepareStopVPN();
    }

    /**
     * Lets receiveTraffic tell the first traffic broadcast apart from later ones.
     */
    private boolean firstData = true;

    /**
     * While our server is active, maps the "status" extra to a ConnectionStatus with valueOf and
     * updates the UI. A "NOPROCESS" detail status triggers a check one second later, and if no VPN
     * is active by then every connection reference is cleared.
     */
    private void receiveStatus(Context context, Intent intent) {
        if (checkStatus()) {
            VpnStatus.ConnectionStatus level = VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status"));
            changeServerStatus(level);

            // The last log message is reduced to its first comma-separated part with colons
            // removed, then tested for "Connected" to decide whether to refresh the IP country.
            String status = VpnStatus.getLastCleanLogMessage(getApplicationContext()).replace(":", "");
            String[] parts = status.split(",");
            if (parts.length > 0) {
                status = parts[0];
            }
            if (status.contains("Connected")) {
                getcurrentip();
                Log.e("AAA","Connected");
            }
            Log.e("AAA", "Status : " + status);
        }

        String dstatus = intent.getStringExtra("detailstatus");

        if (dstatus.equals("NOPROCESS")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (VpnStatus.isVPNActive() == false) {
                        server = null;
                        TELMENIX_MyUtils.myConnectedServer = null;
                        prepareStopVPN();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Runs only while our server is active and logs the totals from the "download_all" and
     * "upload_all" extras.
     */
    private void receiveTraffic(Context context,Intent intent){
        if (checkStatus()) {
            if (firstData == true) {
                firstData = false;
            } else {
                String.format(intent.getStringExtra("download_session"));
                String.format(intent.getStringExtra("upload_session"));
            }
            String byteIn = String.format(intent.getStringExtra("download_all"));
            String byteOut =String.format("%1$s",intent.getStringExtra("upload_all"));
            Log.e("AAA", "in : " + byteIn + " Out : " + byteOut);
        }
    }

    /**
     * LEVEL_CONNECTED marks the connection live and hides the overlay. While in the foreground it
     * clears the show-rating flag once at least 100 × 1024 × 1024 = 104,857,600 bytes have been
     * downloaded. LEVEL_NOTCONNECTED shows the connect state. Any other level counts as
     * connecting: disconnect label, overlay shown, statusConnection false.
     */
    private void changeServerStatus(VpnStatus.ConnectionStatus level) {

        switch (level) {
            case LEVEL_CONNECTED:
                statusConnection = true;
                layprogress.setVisibility(View.GONE);
                if (inBackground) {
                } else {
                    if (TELMENIX_PropertiesService.getDownloaded() >= 100 * 1024 * 1024 && TELMENIX_PropertiesService.getShowRating()) {
                        TELMENIX_PropertiesService.setShowRating(false);
                    }
                }
                btnquickconnect.setImageResource(R.drawable.quick_disconnect_button);
                settap.setText("TAP TO DISCONNECT");

                break;
            case LEVEL_NOTCONNECTED:
                btnquickconnect.setImageResource(R.drawable.quick_connect_button);
                settap.setText("TAP TO CONNECT");

                break;
            default:
                btnquickconnect.setImageResource(R.drawable.quick_disconnect_button);
                settap.setText("TAP TO DISCONNECT");
                statusConnection = false;
                layprogress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sleeps for the configured automatic-switching seconds on a background thread, then checks on
     * the UI thread whether LEVEL_CONNECTED arrived. If it hasn't, switching is enabled and the
     * screen is visible, showAlert abandons the attempt. cancel(false) doesn't interrupt the
     * sleep, but a cancelled AsyncTask skips onPostExecute.
     */
    private class WaitConnectionAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                TimeUnit.SECONDS.sleep(TELMENIX_PropertiesService.getAutomaticSwitchingSeconds());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (!statusConnection) {
                if (TELMENIX_PropertiesService.getAutomaticSwitching()) {
                    Log.e("AAA","");
                    if (!inBackground) {
                        showAlert();
                    }
                }
            } else {
                Log.e("AAA","" );
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    /**
     * unregisterReceiver throws for a receiver that was never registered; that is caught and
     * logged, so onDestroy still completes.
     */
    private void unregister() {
        try {
            if (br != null) {
                unregisterReceiver(br);
            }
            if (trafficReceiver != null) {
                unregisterReceiver(trafficReceiver);
            }

        } catch (Exception e) {
            Log.e("AAA", "unreg without reg");
        }
    }
    /**
     * The asset views must be registered with the UnifiedNativeAdView before an ad is bound to it
     * in populateNativeAdView.
     */
    private void initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        loadNativeAds();
    }

    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    /**
     * Sets the headline, body and button text, then shows or hides the icon, star rating and
     * advertiser views depending on whether the ad provides them. setNativeAd comes last, so it
     * binds an ad whose asset views are already filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a loader whose video ads start unmuted. The callback shows the frame and binds an ad
     * only once isLoading is false, so an ad that arrives while others are still loading is not
     * shown. A failed load leaves the frame GONE, and the request is sent only for the Play Store
     * install source.
     */
    private void loadNativeAds() {

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        adLoader = new AdLoader.Builder(this, getString(R.string.vpn_start_nativ))
                .forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                if (adLoader.isLoading()) {

                                } else {
                                    flNativeAds.setVisibility(View.VISIBLE);
                                    unifiedNativeAdbackup = unifiedNativeAd;
                                    populateNativeAdView(unifiedNativeAd, nativeAdView);
                                }
                            }
                        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        if (TELMENIX_SplashScreen.isFromPlayStore) {
            adLoader.loadAd(ConsentSDK.getAdRequest(this));
        }
    }

    /**
     * True only when an active network exists and reports itself connected; init uses it to decide
     * whether the logo is shown.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
