/*
 * Builds a sorted list of countries from the server rows in the local database and hands taps on
 * it to the server list screen. onCreate prepares an interstitial ad (and a banner on Play Store
 * installs), then maps each server's short code to a display name and a flag drawable name before
 * giving the map to the adapter. A tap shows a ready interstitial first and navigates only once it
 * is closed; otherwise it navigates at once. onResume reads the static
 * TELMENIX_MyUtils.myConnectedServer, shared with the rest of the app, to show or hide the box for
 * the current connection.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.unlimitedkiwivpnfree.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.unlimitedkiwivpnfree.Online.AdFolder.TELMENIX_Ad_Country;
import telmenix.bvb.unlimitedkiwivpnfree.Online.TELMENIX_OnlineList;
import telmenix.bvb.unlimitedkiwivpnfree.update.CountriesNames;
import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists every country that has servers in DBHelper. Tapping one opens TELMENIX_OnlineList with the
 * choice in EXTRA_COUNTRY.
 */
public class TELMENIX_CountrySelect extends AppCompatActivity {

    Context cn = this;
    ImageView imgthumb, setdone;
    TextView setcountry, text;
    LinearLayout layconnected, layselected;
    RecyclerView recyclerView;
    /**
     * Maps display name to lowercase flag name. As a TreeMap, it hands the adapter its keys in
     * name order.
     */
    Map<String, String> allcountry = new TreeMap<>();
    Map<String, String> localeCountries;
    DBHelper dbHelper;
    private List<Server> countryList;
    /**
     * The key under which the chosen country travels in the intent.
     */
    public static final String EXTRA_COUNTRY = "country";

    private FrameLayout adContainerView;
    private AdView adView1;

    /**
     * Rebuilt by loadInterstitial on start and again after each shown ad is closed.
     */
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_country_select);

        // The ad is only requested when isFromPlayStore is true. Otherwise isLoaded stays false
        // and every tap goes straight to the server list.
        loadInterstitial();
        if (TELMENIX_SplashScreen.isFromPlayStore){
            loadAdaptiveBanner();
        }

        init();
        resize();
        click();

        dbHelper = new DBHelper(cn);
        // Each Server here stands for one country. Its short code drives both the display name and
        // the flag name.
        countryList = dbHelper.getUniqueCountries();
        localeCountries = CountriesNames.getCountries();
        for (Server s : countryList) {
            String country;
            // Prefers the localized name keyed by short code, and falls back to the server's own
            // long name when that code is missing from the map.
            if (localeCountries.get(s.getCountryShort()) != null) {
                country = localeCountries.get(s.getCountryShort());
            } else {
                country = s.getCountryLong();
            }
            // The lowercased code is used as the drawable name, as in onResume. "do" becomes "dom"
            // because do is a Java keyword and cannot name a resource.
            String support = s.getCountryShort().toLowerCase(Locale.ROOT);
            if (support.equals("do")){
                support = "dom";
            }
            // Servers that resolve to the same display name leave one entry, which holds the code
            // put last.
            allcountry.put(country, support);
        }
        TELMENIX_Ad_Country ac = new TELMENIX_Ad_Country(cn, allcountry, new TELMENIX_OnMyCommonItem() {
            @Override
            public void OnMyClick1(int position, Object obj) {
                // With an ad ready, navigation waits for onAdClosed. The closed ad is not shown
                // again; a new one is built and requested for the next tap.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            String country= (String) obj;
                            startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra(EXTRA_COUNTRY,country));
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {
                    // No ad is ready, which includes every tap on non-Play Store installs, so the
                    // list opens at once.
                    String country= (String) obj;
                    startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra(EXTRA_COUNTRY,country));
                }
            }

            @Override
            public void OnMyClick2(int position, Object obj) {
            }
        });
        recyclerView.setAdapter(ac);
    }

    private void click() {
        layselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on myConnectedServer being set. onResume hides layconnected when it is
                // null. Sends the country code, as the rows do.
                String country=TELMENIX_MyUtils.myConnectedServer.getCountryShort();
                startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra(EXTRA_COUNTRY,country));
            }
        });
    }

    private void resize() {
        LinearLayout.LayoutParams par;
        // The width is 972/1080 of the screen width: 972 px on a 1080-pixel screen and 720 * 972 /
        // 1080 = 648 on a 720-pixel one. layconnected and text share this params object.
        par = new LinearLayout.LayoutParams((cn.getResources().getDisplayMetrics().widthPixels * 972) / 1080, LinearLayout.LayoutParams.WRAP_CONTENT);
        layconnected.setLayoutParams(par);
        text.setLayoutParams(par);
        par = TELMENIX_MyUtils.getParamsL(cn, 972, 156);
        layselected.setLayoutParams(par);
        par = TELMENIX_MyUtils.getParamsLSquare(cn, 105);
        imgthumb.setLayoutParams(par);
        par = TELMENIX_MyUtils.getParamsLSquare(cn, 90);
        setdone.setLayoutParams(par);
    }

    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, LinearLayoutManager.VERTICAL, false));

        layconnected = findViewById(R.id.layconnected);
        imgthumb = findViewById(R.id.imgthumb);
        layselected = findViewById(R.id.layselected);
        setdone = findViewById(R.id.setdone);
        setcountry = findViewById(R.id.setcountry);
        text = findViewById(R.id.text);

        TextView settitle = findViewById(R.id.settitle);
        settitle.setText("SELECT COUNTRY");


        final ImageView btnback = findViewById(R.id.btnback);
        btnback.setLayoutParams(TELMENIX_MyUtils.getParamsLSquare(cn, 90));
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, so the box follows whatever server
        // was set elsewhere, and it is hidden when none is set.
        if (TELMENIX_MyUtils.myConnectedServer != null) {
            layconnected.setVisibility(View.VISIBLE);
            setcountry.setText(TELMENIX_MyUtils.myConnectedServer.getCountryLong());
            String support = TELMENIX_MyUtils.myConnectedServer.getCountryShort().toLowerCase(Locale.ROOT);
            if (support.equals("do")){
                support = "dom";
            }
            // getIdentifier returns 0 when no drawable has that name.
            imgthumb.setImageResource(getResources().getIdentifier(support, "drawable", getPackageName()));
        } else {
            layconnected.setVisibility(View.GONE);
        }

    }


    private void loadAdaptiveBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
                     // The banner view is created in code and placed into the container from the
                     // layout. Its size has to be set before loadAd is called.
                     adView1 = new AdView(this);
        adView1.setAdUnitId(getString(R.string.vpn_county_banner));
        adContainerView.addView(adView1);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView1.setAdSize(adSize);
        // Start loading the ad in the background.
        adView1.loadAd(ConsentSDK.getAdRequest(this));
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to density-independent units. For example, 1080 px
        // at density 2.625 gives 411 after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private void loadInterstitial() {
        // Builds a new ad object each time. The ad unit is always set, but a request is made only
        // on Play Store installs.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.vpn_connect_intertial));
        if (TELMENIX_SplashScreen.isFromPlayStore){
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        }
    }
}
