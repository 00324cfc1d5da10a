/*
 * Shows the device's public IP address and the country, region and city it maps to, with a flag
 * image. onCreate binds the views, sizes them against the screen width, shows a progress layer and
 * starts a background thread that fetches a JSON reply over HTTP. The parsed fields are handed to
 * the UI thread to fill the text views. A network error or an incomplete reply goes through
 * lookupFailed instead, which hides the progress layer and shows a toast.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TELMENIX_CheckIp extends AppCompatActivity {
    Context cn = this;
    LinearLayout laywidth,lay1,lay2,lay3,layprogress;
    LinearLayout laycountry;
    ImageView logo, imgthumb;
    TextView setcountry, setregion, setcity, setip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_check_ip);
        // init must run first, because resize and the thread's UI steps use the view fields it
        // fills, and those fields are null before it runs.
        init();
        resize();
        click();

        // The request runs on its own thread because OkHttp's execute blocks, and Android rejects
        // network calls made on the main thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url("http://www.ip-api.com/json").get().build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read whole and parsed whatever the HTTP status is. Text that is
                    // not a JSON object ends up in the JSONException branch.
                    String jsonData = response.body().string();
                    try {
                        final JSONObject Jobject = new JSONObject(jsonData);
                        // getString throws JSONException for any missing key. One absent field
                        // leaves every view unset and reports the lookup as failed.
                        final String ip = Jobject.getString("query");
                        final String regionname = Jobject.getString("regionName");
                        final String city = Jobject.getString("city");
                        final String country = Jobject.getString("country");
                        final String code = Jobject.getString("countryCode");
                        // The flag address is built from the two-letter code. For example, a reply
                        // with countryCode "FR" loads the image at path /FR/flat/64.png.
                        final String thumb = "https://www.countryflags.io/" + code + "/flat/64.png";

                        // Views may only be changed on the UI thread, so the parsed strings are
                        // posted there as final locals.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The user may have left before the reply came; Glide refuses a
                                // destroyed activity.
                                if (isDestroyed()) return;
                                Glide.with(cn).load(thumb).into(imgthumb);

                                setcountry.setText(country);
                                setregion.setText(regionname);
                                setcity.setText(city);
                                setip.setText(ip);

                                // The progress layer is hidden only after all four views are
                                // filled. On failure, lookupFailed hides it instead.
                                layprogress.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lookupFailed();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    lookupFailed();
                }
            }
        };

        Thread t = new Thread(r);

        // Shown just before the thread starts, after init hid it, so it covers the screen while
        // the request runs.
        layprogress.setVisibility(View.VISIBLE);
        t.start();

    }

    /** Hides the progress and tells the user, after a failed request or an incomplete reply. */
    private void lookupFailed() {
        // Called from the worker thread, so both the view change and the toast are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layprogress.setVisibility(View.GONE);
                TELMENIX_MyUtils.Toast(cn, "IP Lookup Failed");
            }
        });
    }

    private void resize() {
        LinearLayout.LayoutParams par;
        par = TELMENIX_MyUtils.getParamsLSquareH(cn, 710);
        logo.setLayoutParams(par);
        // The width is 836/1080 of the screen width in pixels, using integer division, so a
        // 720-pixel screen gives 720 * 836 / 1080 = 557. The height wraps its content.
        par = new LinearLayout.LayoutParams((cn.getResources().getDisplayMetrics().widthPixels * 836) / 1080, LinearLayout.LayoutParams.WRAP_CONTENT);
        laywidth.setLayoutParams(par);
        par = TELMENIX_MyUtils.getParamsL(cn, 836, 176);
        laycountry.setLayoutParams(par);
        par = TELMENIX_MyUtils.getParamsLSquare(cn, 105);
        imgthumb.setLayoutParams(par);
        par = TELMENIX_MyUtils.getParamsL(cn, 836, 130);
        // The three rows share one LayoutParams object, so changing it later resizes all of them
        // together.
        lay1.setLayoutParams(par);
        lay2.setLayoutParams(par);
        lay3.setLayoutParams(par);

    }
    private void click() {

    }
    private void init() {


        layprogress = findViewById(R.id.layprogress);
        // Hidden here at start, then shown again in onCreate once the request is about to begin.
        layprogress.setVisibility(View.GONE);

        setcountry = findViewById(R.id.setcountry);
        setregion = findViewById(R.id.setregion);
        setcity = findViewById(R.id.setcity);
        setip = findViewById(R.id.setip);
        laywidth = findViewById(R.id.laywidth);
        logo = findViewById(R.id.logo);
        laycountry = findViewById(R.id.laycountry);
        imgthumb = findViewById(R.id.imgthumb);
        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        lay3 = findViewById(R.id.lay3);

        final ImageView btnback = findViewById(R.id.btnback);
        btnback.setLayoutParams(TELMENIX_MyUtils.getParamsLSquare(cn, 90));
        // The on-screen back image behaves like the system back key.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
