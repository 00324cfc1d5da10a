/*
 * Screen listing VPN servers either for one country or from bookmarks, chosen by the intent's
 * bookmark flag, with an optional adaptive banner ad. Each onResume reloads the servers from
 * DBHelper into the static TELMENIX_ConstantMy.allvpn and builds a fresh adapter over that list.
 * The search box feeds that adapter's filter. Tapping a row starts TELMENIX_VpnConnect with the
 * chosen Server. The bookmark delete button opens a confirm dialog that deletes the server from
 * the database, removes it from the shared list, and then asks the adapter to redisplay the list.
 */
package telmenix.bvb.unlimitedkiwivpnfree.Online;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.unlimitedkiwivpnfree.TELMENIX_MyUtils;
import telmenix.bvb.unlimitedkiwivpnfree.TELMENIX_SplashScreen;
import telmenix.bvb.unlimitedkiwivpnfree.TELMENIX_VpnConnect;
import telmenix.bvb.unlimitedkiwivpnfree.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.unlimitedkiwivpnfree.Online.AdFolder.TELMENIX_Ad_onlinelist;
import telmenix.bvb.unlimitedkiwivpnfree.Online.AsynckFolder.TELMENIX_AsyncDownloadFile;
import telmenix.bvb.unlimitedkiwivpnfree.R;
import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.spongycastle.util.encoders.Base64;

public class TELMENIX_OnlineList extends AppCompatActivity implements TELMENIX_OnMyCommonItem{

    Context cn = TELMENIX_OnlineList.this;
    RecyclerView recyclerView;
    String scountry;
    LinearLayout layprogress;
    DBHelper dbHelper;
    Boolean isbookmark = false;

    TELMENIX_AsyncDownloadFile asyncDownloadFile;
    ImageView logo;
    EditText edtsearch;
    TELMENIX_Ad_onlinelist ad_onlinelist;

    private AdView adView1;
    private FrameLayout adContainerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_online_list);

        // The banner is loaded only when the splash screen's isFromPlayStore flag is set.
        if (TELMENIX_SplashScreen.isFromPlayStore) {
            loadAdaptiveBanner();
        }

        // Read before init, which uses it to pick the title and to hide the logo in bookmark mode.
        isbookmark = getIntent().getBooleanExtra("bookmark",false);
        init();
        resize();
        click();

        // Read here and used later by setAdapter in onResume, which runs after onCreate returns.
        scountry = getIntent().getStringExtra("country");

        edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // ad_onlinelist is created in onResume, which comes before any typing; the filter
                // runs asynchronously and replaces the shown rows when it finishes.
                ad_onlinelist.getFilter().filter(text);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the list from the database, so a new adapter shows
        // all rows even if search text remains in the box.
        setAdapter();
    }

    private void setAdapter() {
        dbHelper = new DBHelper(cn);

        if (!isbookmark) {

            // Country mode: the servers DBHelper returns for the country extra, wrapped in a new
            // ArrayList so the shared list can be changed here.
            TELMENIX_ConstantMy.allvpn = new ArrayList<>(dbHelper.getServersByCountryCode(scountry));

        }else {

            TELMENIX_ConstantMy.allvpn = new ArrayList<>(dbHelper.getBookmarks());
        }

        // Passes the shared list itself, so removals from TELMENIX_ConstantMy.allvpn are seen by the
        // adapter's setvalue().
        ad_onlinelist = new TELMENIX_Ad_onlinelist(cn, TELMENIX_ConstantMy.allvpn,isbookmark,this);
        recyclerView.setAdapter(ad_onlinelist);

    }

    @Override
    public void OnMyClick1(int pos, Object item) {
        Server onlineMod = (Server) item;
        Intent intent = new Intent(cn, TELMENIX_VpnConnect.class);
        // The whole Server is passed as an extra keyed by its class's canonical name, and the
        // receiving screen must use that same key to read it.
        intent.putExtra(Server.class.getCanonicalName(), onlineMod);
        startActivity(intent);
    }

    @Override
    public void OnMyClick2(int pos, Object item) {

        Server onlineMod = (Server) item;
        // The button listeners below capture the dialog and onlineMod, which identifies the server
        // to delete.
        Dialog dialog = new Dialog(cn);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.telmenix_dialog_delete);
        LinearLayout laymain = dialog.findViewById(R.id.laymain);
        ImageView icon = dialog.findViewById(R.id.icon);
        ImageView btnno = dialog.findViewById(R.id.btnno);
        ImageView btnyes = dialog.findViewById(R.id.btnyes);

        laymain.setLayoutParams(TELMENIX_MyUtils.getParamsL(cn, 880,820));
        icon.setLayoutParams(TELMENIX_MyUtils.getParamsL(cn, 356,334));
        // One params object is shared by both buttons, so they get identical sizes.
        LinearLayout.LayoutParams buttonParams = TELMENIX_MyUtils.getParamsL(cn, 324,122);
        btnyes.setLayoutParams(buttonParams);
        btnno.setLayoutParams(buttonParams);

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


              long isdel =   dbHelper.delBookmark(onlineMod);

                // A positive result from delBookmark is taken as success; anything else leaves the
                // list unchanged and shows a toast.
                if (isdel > 0) {

                    // ArrayList.remove(Object) drops the first element equal to onlineMod by
                    // Server.equals. This must happen before setvalue, which copies this same list
                    // into the adapter's displayed rows.
                    TELMENIX_ConstantMy.allvpn.remove(onlineMod);

                    ad_onlinelist.setvalue();

                }else {

                     TELMENIX_MyUtils.ToastLog(cn, "Delete Issue");
                }


                // The dialog is dismissed on both success and failure.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void click() {

        // An empty listener still makes the progress layer clickable, so while it is visible it
        // consumes taps instead of letting them reach the list beneath.
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    private void resize() {

        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsL(cn, 1004,814);
        logo.setLayoutParams(params);
    }

    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, LinearLayoutManager.VERTICAL, false));

        layprogress = findViewById(R.id.layprogress);
        layprogress.setVisibility(View.GONE);

        edtsearch = findViewById(R.id.edtsearch);

        logo = findViewById(R.id.logo);


        TextView settitle = findViewById(R.id.settitle);
        // This is the default title for country mode; bookmark mode overrides it and hides the
        // logo.
        settitle.setText("SELECT FREE VPN");

        if (isbookmark) {

            settitle.setText("BOOKMARK");
            logo.setVisibility(View.GONE);
        }else{
            logo.setVisibility(View.VISIBLE);
        }
        ImageView btnback = findViewById(R.id.btnback);
        btnback.setLayoutParams(TELMENIX_MyUtils.getParamsLSquare(cn, 90));
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Reads the whole file into memory, Base64-encodes it and returns the encoded bytes as an
     * ASCII string; an IOException from reading propagates to the caller.
     */
    public static String encodeFileToBase64Binary(String fileName) throws IOException {

        File file = new File(fileName);
        byte[] bytes = Base64.encode(FileUtils.readFileToByteArray(file));
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    @Override
    public void onBackPressed() {

        // Null until a download task is stored; cancel(true) requests cancellation before the
        // screen closes.
        if (asyncDownloadFile != null) {
            asyncDownloadFile.cancel(true);
        }

        super.onBackPressed();
    }



    private void loadAdaptiveBanner() {

        // Create an AdView and set the ad unit ID on it.
        adContainerView = this.findViewById(R.id.ad_view_container);
        adView1 = new AdView(this);
        // The ad unit id comes from a string resource.
        adView1.setAdUnitId(getString(R.string.vpn_onlinelist_banner));
        adContainerView.addView(adView1);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView1.setAdSize(adSize);

        // Start loading the ad in the background.
        adView1.loadAd(ConsentSDK.getAdRequest(TELMENIX_OnlineList.this));
    }


    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size API takes the width in dp: for example, 1080 px at density 2.75 gives
        // 392.7, which the cast truncates to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

}
