/*
 * Exit confirmation screen: Yes leaves the whole app and No returns to the screen below, and the
 * optional grid of promoted apps is chosen once while the screen is being built.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks whether to leave the app. The promoted-apps grid is shown only when
 * TELMENIX_SplashScreen.packageisLoad2 is set.
 */
public class TELMENIX__ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telmenix_exit);

        GridView grid = findViewById(R.id.grid);
        // The flag is read only here in onCreate, so changing it later has no effect on an open
        // exit screen until it is created again.
        if (TELMENIX_SplashScreen.packageisLoad2) {
            grid.setAdapter(new TELMENIX__AdvicAdapter(this));
        } else {
            grid.setVisibility(View.GONE);
        }
        findViewById(R.id.btnyes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity, so nothing of the app stays on screen.
                finishAffinity();
            }
        });
        findViewById(R.id.btnno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen, so the user lands back on whichever activity
                // started it.
                finish();
            }
        });
    }
}
