/*
 * Shows one VPN server's details and lets the user connect to it, disconnect from it or bookmark
 * it, while live status and traffic from the OpenVPN service update the views. The server comes
 * from the launching intent or, if the intent has none, from the shared
 * TELMENIX_MyUtils.myConnectedServer. checkStatus treats the tunnel as this screen's only when
 * that shared server has the same host name and a VPN is active. Connecting decodes the server's
 * Base64 config into a VpnProfile, records the server as the shared connected one, asks for VPN
 * permission if needed and then launches OpenVPN from onActivityResult. A countdown task can reset
 * the screen when an attempt has not reached the connected state in time.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;
import telmenix.bvb.unlimitedkiwivpnfree.utils.TELMENIX_PropertiesService;
import telmenix.bvb.unlimitedkiwivpnfree.utils.TELMENIX_Stopwatch;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class TELMENIX_VpnConnect extends AppCompatActivity {
    /**
     * Request code for the system VPN-permission dialog, and also for the direct onActivityResult
     * call that startVpn makes when permission is already granted.
     */
    private static final int START_VPN_PROFILE = 70;
    /**
     * Action of the status broadcasts handled by receiveStatus, which reads the extras "status" (a
     * ConnectionStatus constant name) and "detailstatus".
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    private VpnProfile vpnProfile;
    /**
     * Countdown started by prepareVpn. prepareStopVPN and onBackPressed cancel it, and a cancelled
     * AsyncTask does not run onPostExecute.
     */
    private WaitConnectionAsync waitConnection;
    private boolean autoConnection;
    private boolean fastConnection;
    InterstitialAd interstitialAd;
    Context activityContext = this;
    ImageView btnbookmark;
    /**
     * Set true only on LEVEL_CONNECTED. WaitConnectionAsync reads it to decide whether the attempt
     * ran out of time.
     */
    private boolean statusConnection = false;

    ImageView btnconnect;

    LinearLayout layprogress;
    private BroadcastReceiver br;
    private BroadcastReceiver trafficReceiver;

    TextView setdownload;
    TextView setupload;
    TextView setdownload1;
    TextView setupload1;

    TextView setstatus;
    TextView setip;

    ImageView imgLogo;
    boolean isBookmark;
    DBHelper dbHelper;
    LinearLayout layupdown;

    /**
     * Records whether bindService succeeded, so onPause unbinds only a live binding.
     */
    private boolean isBindedService = false;
    private boolean inBackground = false;
    private boolean firstData = true;
    /**
     * Static, so it is shared across instances of this screen. mConnection sets and clears it, and
     * stopVpn uses it to reach the management interface.
     */
    private static OpenVPNService mVPNService;
    private TELMENIX_Stopwatch stopwatch;

    private Server currentServer = null;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mVPNService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mVPNService = null;
        }
    };
    /**
     * Order matters: init must find the views before resize, click and initView use them.
     * loadInterstitial must run before initView, because initView may call onBackPressed, which
     * reads interstitialAd. The receivers registered here are unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_vpn_connect);

        init();
        resize();
        click();
        loadInterstitial();

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context, intent);
            }
        };

        registerReceiver(br, new IntentFilter(TELMENIX_VpnConnect.BROADCAST_ACTION));

        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveTraffic(context, intent);
            }
        };

        registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));

        initView(getIntent());
    }

    /**
     * Runs from onCreate and again from onNewIntent. When neither the intent nor the shared
     * connected server supplies a server, it leaves through onBackPressed and returns before
     * anything dereferences currentServer.
     */
    private void initView(Intent intent){
        autoConnection = intent.getBooleanExtra("autoConnection",false);
        fastConnection = intent.getBooleanExtra("fastConnection",false);

        // The server parcelable is keyed by Server's canonical class name.
        currentServer = intent.getParcelableExtra(Server.class.getCanonicalName());
        if ( currentServer  == null){
            if ( TELMENIX_MyUtils.myConnectedServer == null){
                onBackPressed();
                return;
            }else {
                currentServer = TELMENIX_MyUtils.myConnectedServer;
            }

        }
        dbHelper = new DBHelper(activityContext);
        // The bookmark state read here decides the starting icon, and addtoBookmark later flips
        // it.
        isBookmark = dbHelper.checkBookmark(currentServer);

        if (isBookmark) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.bookmarkpress_button)).into(btnbookmark);

        } else
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.bookmark_button)).into(btnbookmark);


        currentServer.getCountryShort().toLowerCase().equals("do");


        setip.setText(currentServer.getIp());
        // The last log message is shown only when this screen's server is the live tunnel;
        // otherwise the status text keeps whatever it had.
        if (checkStatus()) {
            statusConnection = true;
            setstatus.setText(VpnStatus.getLastCleanLogMessage(this.getApplicationContext()));
        } else {
            statusConnection = false;
        }

        if (checkStatus()) {
            String tmp = VpnStatus.getLastCleanLogMessage(this.getApplicationContext()).replace(":", "");
            String[] array = tmp.split(",");
            if (array.length > 0)
                tmp = array[0];

            Log.e("AAA", "");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initView(intent);
    }

    private void receiveStatus(Context context, Intent intent) {
        if (checkStatus()) {
            changeServerStatus(VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status")));

            String tmp = VpnStatus.getLastCleanLogMessage(this.getApplicationContext()).replace(":", "");
            String[] array = tmp.split(",");
            if (array.length > 0)
                tmp = array[0];

            if (tmp.equalsIgnoreCase("Connected SUCCESS")) {
                setstatus.setText("Connected");
                Log.e("AAA", "Connected");
                return;
            } else {
                setstatus.setText(tmp);
                Log.e("AAA", "Status : " + tmp);
            }

        }


        // This check also runs when the shown server is not the connected one. A second later,
        // off the receiver, the screen is reset only if no VPN is still active.
        String statusDetail = intent.getStringExtra("detailstatus");
        if (statusDetail.equals("NOPROCESS")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!VpnStatus.isVPNActive())
                        prepareStopVPN();
                }
            }, 1000);
        }
    }

    /**
     * Handles only broadcasts for this screen's live tunnel, and only the totals "download_all"
     * and "upload_all" reach the views.
     */
    private void receiveTraffic(Context context, Intent intent) {
        if (checkStatus()) {
            String out;
            if (firstData) {
                firstData = false;
            } else {
                out = String.format(intent.getStringExtra("download_session"));
                out = String.format(intent.getStringExtra("upload_session"));

            }

            String in = String.format(intent.getStringExtra("download_all"));
            String up = String.format("%1$s", intent.getStringExtra("upload_all"));

            Log.e("AAA", "in : " + in + " Out : " + up);

            // values arrive as "<amount> <unit>"
            String upCode[] = up.split(" ");
            String inCode[] = in.split(" ");
            // For example, "1.5 MB" splits into "1.5" for the value label and "MB" for the unit
            // label. A value with no space leaves both labels unchanged.
            if (upCode.length >= 2) {
                setupload.setText(upCode[0]);
                setupload1.setText(upCode[1]);
            }

            if (inCode.length >= 2) {
                setdownload.setText(inCode[0]);
                setdownload1.setText(inCode[1]);
            }


        }
    }

    /**
     * LEVEL_CONNECTED marks the connection and hides the progress overlay. LEVEL_NOTCONNECTED only
     * swaps the icon and leaves statusConnection and the overlay as they are. Every other level,
     * such as connecting or waiting for user input, shows the overlay and clears statusConnection.
     */
    private void changeServerStatus(VpnStatus.ConnectionStatus status) {
        switch (status) {
            case LEVEL_CONNECTED:


                statusConnection = true;
                layprogress.setVisibility(View.GONE);
                if (!inBackground) {
                    // The threshold is 100 × 1024 × 1024 = 104,857,600 in the units getDownloaded
                    // uses. The rating flag is cleared at most once and only while the screen is
                    // in the foreground.
                    if (TELMENIX_PropertiesService.getDownloaded() >= 100 * 1024 * 1024 && TELMENIX_PropertiesService.getShowRating()) {
                        TELMENIX_PropertiesService.setShowRating(false);
                    }
                }

                btnconnect.setImageResource(R.drawable.disconnect_button);
                break;
            case LEVEL_NOTCONNECTED:
                btnconnect.setImageResource(R.drawable.connect_button);
                break;
            default:
                btnconnect.setImageResource(R.drawable.disconnect_button);
                statusConnection = false;
                layprogress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Binds to the service on every resume; onPause undoes this binding.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        intent.putExtra("start", false);
        isBindedService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Status is re-checked after one second, without holding up the main thread. If the tunnel
        // dropped in the meantime, the shared connected server is cleared as well.
        if (checkStatus()) {
            setstatus.setText("Connected");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!checkStatus()) {
                        TELMENIX_MyUtils.myConnectedServer = null;
                        btnconnect.setImageResource(R.drawable.connect_button);
                        setstatus.setText("Disconnected");
                    }
                }
            }, 1000);
        } else {
            btnconnect.setImageResource(R.drawable.connect_button);
            setstatus.setText("Disconnected");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unbinds only when the bind succeeded, and clears the flag first so a second pause does
        // not unbind twice.
        if (isBindedService) {
            isBindedService = false;
            unbindService(mConnection);
        }

        // Until onResume clears it, this flag suppresses both the rating check and the auto-switch
        // alert.
        inBackground = true;
    }


    private void click() {
        btnconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDisconnect();
            }
        });
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnbookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addtoBookmark();
            }
        });
    }

    /**
     * delBookmark or setBookmark returns a count, and a count above zero counts as success: the
     * flag and the icon flip. Zero or less leaves both unchanged and shows a failure toast.
     */
    private void addtoBookmark() {
        int a = isBookmark ? dbHelper.delBookmark(currentServer) : dbHelper.setBookmark(currentServer);
        if (a > 0) {
            isBookmark = !isBookmark;
            if (isBookmark) {
                Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.bookmarkpress_button)).into(btnbookmark);
            } else {
                Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.bookmark_button)).into(btnbookmark);
            }
        } else {
            TELMENIX_MyUtils.ToastLog(activityContext, "Bookmark Update Fail");
        }
    }

    private void resize() {
        LinearLayout.LayoutParams params;

        params = TELMENIX_MyUtils.getParamsL(this, 790, 758);
        imgLogo.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(this, 1080, 220);
        layupdown.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsLSquare(this, 90);
        btnbookmark.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(this, 447, 180);
        btnconnect.setLayoutParams(params);
    }

    /**
     * The progress overlay starts hidden, and prepareVpn or a non-connected status shows it.
     */
    private void init() {
        btnconnect = findViewById(R.id.btnconnect);
        layprogress = findViewById(R.id.layprogress);
        layprogress.setVisibility(View.GONE);
        setupload = findViewById(R.id.setupload);
        setdownload = findViewById(R.id.setdownload);
        setupload1 = findViewById(R.id.setupload1);
        setdownload1 = findViewById(R.id.setdownload1);

        setstatus = findViewById(R.id.setstatus);
        btnbookmark = findViewById(R.id.btnbookmark);
        setip = findViewById(R.id.setip);
        imgLogo = findViewById(R.id.logo);
        layupdown = findViewById(R.id.layupdown);

        ImageView back;
        back = findViewById(R.id.btnback);
        LinearLayout.LayoutParams params;
        params = TELMENIX_MyUtils.getParamsLSquare(this, 90);
        back.setLayoutParams(params);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Example: if the shared server's host is "h1", the current server's host is also "h1" and a
     * VPN is active, the result is true. If the shared server is null, it returns false without
     * touching currentServer.
     */
    private boolean checkStatus() {
        if (TELMENIX_MyUtils.myConnectedServer == null) {
            return false;
        } else if (TELMENIX_MyUtils.myConnectedServer.getHostName()
                .equals(currentServer.getHostName())) {
            return VpnStatus.isVPNActive();
        }
        return false;
    }

    /**
     * Because the choice follows checkStatus and not the icon, tapping while another server's
     * tunnel is active starts a connection to this server.
     */
    void connectDisconnect() {
        if (checkStatus()) {
            stopVpn();
        } else {
            prepareVpn();
        }
    }

    /**
     * Resets only the screen and the shared server. Stopping the tunnel itself is added by
     * stopVpn. Cancelling the countdown keeps it from firing a late alert.
     */
    private void prepareStopVPN() {
        statusConnection = false;
        setstatus.setText("Disconnected");

        if (waitConnection != null)
            waitConnection.cancel(false);
        layprogress.setVisibility(View.GONE);
        btnconnect.setImageResource(R.drawable.connect_button);

        TELMENIX_MyUtils.myConnectedServer = null;
    }

    /**
     * The countdown starts before startVpn, so the time limit covers the permission dialog as
     * well. A profile that fails to load hides the overlay again and starts nothing.
     */
    private void prepareVpn() {
        layprogress.setVisibility(View.VISIBLE);
        if (loadVpnProfile()) {
            waitConnection = new WaitConnectionAsync();
            waitConnection.execute();
            btnconnect.setImageResource(R.drawable.disconnect_button);

            startVpn();
        } else {
            layprogress.setVisibility(View.GONE);
            TELMENIX_MyUtils.Toast(activityContext, "Server Error");
        }
    }

    /**
     * The shared server is set before permission is asked, so checkStatus recognises this server
     * when status broadcasts arrive. VpnService.prepare returns null when permission is already
     * held, and then the result handler is called directly with RESULT_OK.
     */
    private void startVpn() {
        this.stopwatch = new TELMENIX_Stopwatch();
        TELMENIX_MyUtils.myConnectedServer = currentServer;
        Intent intent = VpnService.prepare(activityContext);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for VPN permission
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }

    /**
     * If the service is not bound or has no management interface, only the screen and profile
     * state are reset.
     */
    private void stopVpn() {
        this.prepareStopVPN();
        ProfileManager.setConntectedVpnProfileDisconnected(this);

        if (mVPNService != null && mVPNService.getManagement() != null) {
            mVPNService.getManagement().stopVPN(false);
        }
    }

    /**
     * A config that is not valid Base64 makes Base64.decode throw, and this returns false. On
     * success the parsed profile is named after the server's long country name, registered with
     * ProfileManager and kept in vpnProfile for onActivityResult to launch.
     */
    private boolean loadVpnProfile() {
        byte[] data;
        try {
            data = Base64.decode(currentServer.getConfigData(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnProfile = cp.convertProfile();
            vpnProfile.mName = currentServer.getCountryLong();
            ProfileManager.getInstance(this).addProfile(vpnProfile);

        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void showAlert() {
        TELMENIX_MyUtils.Toast(activityContext, "Please Select Another Vpn...");
        prepareStopVPN();
    }

    /**
     * Any result other than RESULT_OK resets the screen whatever the request code. RESULT_OK
     * starts OpenVPN only for START_VPN_PROFILE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == START_VPN_PROFILE) {
                VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            }
        } else {
            prepareStopVPN();
        }
    }

    /**
     * Both receivers are unregistered in one try, and an exception is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(br);
            unregisterReceiver(trafficReceiver);
        } catch (Exception e) {
            Log.e("AAA", "unreg without reg");
        }
    }

    /**
     * With a loaded ad, finishing waits until the ad is closed. In both branches the countdown is
     * cancelled so it cannot fire after the screen is gone.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                    if (waitConnection != null)
                        waitConnection.cancel(false);
                }
            });
            interstitialAd.show();
        } else {
            super.onBackPressed();
            if (waitConnection != null)
                waitConnection.cancel(false);
        }
    }

    /**
     * The ad request is made only when isFromPlayStore is set. Otherwise isLoaded stays false, and
     * back navigation skips the ad.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.vpn_connectmain_intertial));

        if (TELMENIX_SplashScreen.isFromPlayStore)
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Sleeps getAutomaticSwitchingSeconds on a background thread. onPostExecute then runs on the
     * main thread and can read the activity's fields there.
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The alert resets the screen only when all three hold: the attempt has not connected,
            // automatic switching is on, and the screen is in the foreground.
            if (!statusConnection) {
                if (TELMENIX_PropertiesService.getAutomaticSwitching()) {
                    Log.e("AAA", "");
                    if (!inBackground)
                        showAlert();
                }
            } else {
                Log.e("AAA", "");
            }
        }
    }
}
