/*
 * Runs the launch screen: it shows an animated GIF, downloads a server list CSV into the cache
 * directory, stores its rows through DBHelper, and then opens TELMENIX_MainActivity. Each
 * download, parse and completion step posts a Message to updateHandler; arg1 picks the step and
 * arg2 carries a percent, a line count or a string resource id. Alongside this, the permission
 * result drives a consent check and an interstitial ad, and both end in next(), which also opens
 * TELMENIX_MainActivity. Both paths check exited and isFinishing(), so once one of them has
 * finished the activity the other does nothing.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;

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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Splash screen. It downloads the server list CSV into the cache directory, loads its rows into
 * DBHelper, then opens TELMENIX_MainActivity. The permission result can also open
 * TELMENIX_MainActivity through the consent and ad flow.
 */
public class TELMENIX_SplashScreen extends AppCompatActivity {
    ImageView setgif;
    TextView tvstatus;
    Runnable runnable;
    Handler handler;
    /**
     * Step codes carried in Message.arg1 and dispatched by the switch in updateHandler.
     */
    private final int  LOAD_ERROR = 0;
    private final int  DOWNLOAD_PROGRESS = 1;
    private final int  PARSE_PROGRESS = 2;
    private final int  LOADING_SUCCESS = 3;
    private Handler updateHandler;
    private final int SWITCH_TO_RESULT = 4;
    private final String BASE_URL = "https://www.vpngate.net/api/iphone/";
    private final String BASE_FILE_NAME = "vpngate.csv";
    /**
     * Holds the last percent computed in onProgress.
     */
    private int percentDownload = 0;
    boolean exited = false;
    DBHelper dbHelper;
    Context cn = TELMENIX_SplashScreen.this;
    String[] permission =  {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_splash_screen);
        permission();
        init();
        resize();
        // Both listener methods return false, so Glide still applies its default failure and
        // display handling to setgif.
        Glide.with(cn)
                .asGif()
                .load(R.drawable.splashm)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(setgif);

    }
    private void resize() {
        LinearLayout.LayoutParams paramsLSquareH = TELMENIX_MyUtils.getParamsLSquareH(cn,546);
        setgif.setLayoutParams(paramsLSquareH);
    }

    private void init() {
        setgif = findViewById(R.id.setgif);
        tvstatus = findViewById(R.id.tvstatus);
        dbHelper = new DBHelper(cn);
        // A Handler built without a Looper binds to the thread that calls init, which is the main
        // thread from onCreate, so handleMessage may update tvstatus.
        updateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1){
                    case DOWNLOAD_PROGRESS:
                        Log.v("AAA","Downloading....");
                        break;
                    case PARSE_PROGRESS:
                        Log.v("AAA","Parsing servers list...");
                        break;
                    case LOAD_ERROR:
                        // For LOAD_ERROR, arg2 is a string resource id, so setText(int) looks up
                        // the text.
                        tvstatus.setText(msg.arg2);
                        break;
                    case LOADING_SUCCESS:
                        Log.v("AAA","Load Success");
                        tvstatus.setText(R.string.state_connected);
                        // The switch is queued 500 ms later; a back press in that gap removes it
                        // through removeCallbacksAndMessages.
                        Message m = new Message();
                        m.arg1 = SWITCH_TO_RESULT;
                        updateHandler.sendMessageDelayed(m, 500);
                        break;
                    case SWITCH_TO_RESULT:
                        Log.v("AAA","Ready To Use");
                        // Set by onBackPressed. This stops a SWITCH_TO_RESULT that is already
                        // queued or posted later from opening the main screen after the user
                        // backed out, or after next() has already opened it.
                        if(!exited && !isFinishing()) {
                            startActivity(new Intent(cn, TELMENIX_MainActivity.class));
                            TELMENIX_SplashScreen.this.finish();
                        }
                        break;
                }
                // Returning true marks every message as handled, including unknown arg1 values.
                return true;
            }
        });



    }

    private void getServerData ()
    {


        // When offline, only a toast is shown: no retry, no handler message, and tvstatus keeps
        // its text.
        if (!TELMENIX_MyUtils.isNetworkConnected(cn))
        {
            TELMENIX_MyUtils.ToastLog(cn,"Please Connect Internet");
            return;
        }
        downloadCSVFile(BASE_URL, BASE_FILE_NAME);
    }

    private void downloadCSVFile (final String baseUrl, final String fileName)
    {
        // A new client is built for each download, with 60 second connect, read and write
        // timeouts, and is passed to the request below.
        final OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // The file is saved as cacheDir/vpngate.csv, the same path that parseCSVFile rebuilds.
        AndroidNetworking.download(baseUrl, getCacheDir().getPath(), fileName)
                .setTag("downloadCSV")
                .setPriority(Priority.MEDIUM)
                .setOkHttpClient(okHttpClient) // Set download time-out
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // With an unknown total of zero or less, a fixed divisor is used: 600000
                        // bytes downloaded gives 100*600000/1200000 = 50.
                        if (totalBytes <= 0)
                        {
                            totalBytes = 1200000;
                        }
                        // This is long arithmetic, multiplied before divided so small ratios are
                        // not truncated to zero. bytesDownloaded is a running total, so the share
                        // replaces the last one.
                        percentDownload = (int) (100 * bytesDownloaded / totalBytes);

                        Message m = new Message();
                        m.arg1 = DOWNLOAD_PROGRESS;
                        m.arg2 = percentDownload;
                        updateHandler.sendMessage(m);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Parsing starts only after the whole file is written, and it reads the
                        // same fileName from the cache directory.
                        parseCSVFile(fileName);
                    }
                    @Override
                    public void onError(ANError error) {
                        Message m = new Message();
                        m.arg1 = LOAD_ERROR;
                        m.arg2 = R.string.network_error;
                        updateHandler.sendMessage(m);
                    }
                });
    }

    private void parseCSVFile (String fileName)
    {
        // Counts every line read, including the two skipped header lines.
        int strLine = 0;
        BufferedReader reader = null;
        try
        {
            // Rebuilds cacheDir + "/" + fileName, which is the download target.
            reader = new BufferedReader(new FileReader(getCacheDir().getPath().concat("/").concat(fileName)));
        } catch (IOException e)
        {
            e.printStackTrace();
            Message m = new Message();
            m.arg1 = LOAD_ERROR;
            m.arg2 = R.string.csv_file_error;
            updateHandler.sendMessage(m);
        }
        // reader is null only when opening failed; the error has already been posted, so nothing
        // else runs.
        if (reader != null)
        {
            try
            {
                String line;
                // The table is cleared before the first insert so that rows from an earlier load
                // do not remain; if parsing fails partway, it holds only the rows inserted so far.
                dbHelper.clearTable();
                while ((line = reader.readLine()) != null)
                {
                    // Первые две строки пропускаем
                    if (strLine >= 2)
                    {
                        dbHelper.putLine(line,0);
                    }

                    strLine++;
                    Message m = new Message();
                    m.arg1 = PARSE_PROGRESS;
                    m.arg2 = strLine;
                    updateHandler.sendMessage(m);
                }
                Message m = new Message();
                m.arg1 = LOADING_SUCCESS;
                // LOADING_SUCCESS comes 200 ms after the last line and SWITCH_TO_RESULT 500 ms
                // after that, so the main screen opens about 700 ms after parsing ends.
                updateHandler.sendMessageDelayed(m, 200);
            } catch (Exception e)
            {
                e.printStackTrace();
                Message m = new Message();
                m.arg1 = LOAD_ERROR;
                m.arg2 = R.string.csv_file_error_parsing;
                updateHandler.sendMessage(m);
            } finally {
                try {
                    // reader is non-null here because this block runs only inside the null check.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            // The null token removes every pending message and callback of updateHandler,
            // including a queued LOADING_SUCCESS or SWITCH_TO_RESULT.
            updateHandler.removeCallbacksAndMessages(null);
            Message m = new Message();
            m.arg1 = LOAD_ERROR;
            m.arg2 = R.string.cancelled;
            // Sent after the clear so that it survives; it shows the cancelled text.
            updateHandler.sendMessage(m);
            exited = true;
        }catch (Exception e){}
        // Exceptions above are swallowed, so the default back handling always runs.
        super.onBackPressed();
    }


    private void permission()
    {
        // From API 23, the permission is requested with code 123 and the download starts at once,
        // without waiting for the answer; below 23, no download starts here and only the consent
        // and ad flow runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Inside the M branch this check always holds, since M comes after LOLLIPOP_MR1.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(PERMISSIONS, 123);
                getServerData();
            }
        } else {
            onSuccess();
        }
    }

    //PrivacyConsent:::

    Context context;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // 123 is the request code used in permission().
            case 123:
                // An empty result array, as for an interrupted request, is treated like a refusal.
                if (grantResults.length>0)
                {
                    for (int d:grantResults)
                    {
                        // A single denied entry shows a toast and closes the app.
                        if (d == PackageManager.PERMISSION_DENIED)
                        {
                            Toast.makeText(cn," First   You Didn't allow the Important permission !",Toast.LENGTH_SHORT).show();
                            closeNow();
                            return;
                        }
                    }
                    // Reached only when every requested permission was granted.
                    onSuccess();
                }
                else
                {
                    Toast.makeText(cn," First   You Didn't allow the Important permission !",Toast.LENGTH_SHORT).show();
                    closeNow();
                }
        }
    }

    private void closeNow()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // finishAffinity finishes this activity and the ones below it in the task that share
            // its affinity.
            finishAffinity();
        }
        else
        {
            finish();
        }
    }
    public void onSuccess()
    {
        // Set before loadInterstitial, which reads it to decide whether to request an ad.
        isFromPlayStore = isStoreVersion(this);
        initConsentSDK(this);

        // The consent dialog is skipped when consent was stored earlier, when there is no network,
        // or when ConsentSDK reports the user as outside the EEA.
        if(isConsentDone() || !isNetworkAvailable() || !ConsentSDK.isUserLocationWithinEea(this)) {
            if(isNetworkAvailable()) {
                loadInterstitial();
            } else {
                // When offline, no ad is requested; next() runs after a 3000 ms delay on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                },3000);
            }
        } else {
            // Once the user answers, setPref stores that consent is done, so later launches take
            // the branch above.
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    loadInterstitial();
                }
            });
        }
    }

    public void next() {
        // Not after the user backed out, nor a second time once the list's load opened it.
        if (exited || isFinishing()) return;
        startActivity(new Intent(TELMENIX_SplashScreen.this, TELMENIX_MainActivity.class));
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the method returns false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    InterstitialAd interstitialAd;
    private ConsentSDK consentSDK;
    /**
     * Written by onSuccess and read by loadInterstitial.
     */
    public static boolean isFromPlayStore;
    public static boolean packageisLoad2;
    public static ArrayList<String > packArr2;
    private void initConsentSDK(Context context){
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.admob_publisher_id))
                .build();
    }

    void setPref() {
        // Writes the same preference file and key that isConsentDone reads; apply saves in the
        // background.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        // Defaults to false, so a first launch counts as consent not yet given.
        return getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false);
    }


    /**
     * Returns true only when the installer package name is non-empty and is one of the two listed
     * names. A null installer, as for an app installed by adb, or any exception, gives false.
     */
    public static boolean isStoreVersion(Context context) {
        final String GOOGLE_PLAY = "com.android.vending";
        final String GOOGLE_FEEDBACK = "com.google.android.feedback";
        final List<String> STORES = Arrays.asList(new String[]{GOOGLE_PLAY, GOOGLE_FEEDBACK});
        List listt = new ArrayList<>(STORES);
        boolean result = false;
        try {
            final String installer = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
            result = !TextUtils.isEmpty(installer) && listt.contains(installer);
        } catch (Exception ignored) {

        }
        return result;
    }

    private void loadInterstitial() {
        // A new ad object is created on each call.
        interstitialAd = new InterstitialAd(TELMENIX_SplashScreen.this);
        interstitialAd.setAdUnitId(getString(R.string.vpn_splash_intertial));
        // The listener is attached before loadAd so that no callback is missed; a closed ad and a
        // failed load both continue to next().
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                next();
            }
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads; next() then waits for onAdClosed.
                interstitialAd.show();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                next();
            }
        });

        // Installs not from a listed store send no ad request and go straight to next().
        if(isFromPlayStore) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        } else {
            next();
        }
    }


}
