package telmenix.bvb.unlimitedkiwivpnfree;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The README's start command: runs the app from its launcher activity with the stand-in servers
 * up, allows the storage permission, lets the list load, and prints the screen it reaches. It
 * asserts nothing and is left out of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        TELMENIX_SplashScreen splash = launch().get();
        System.out.println("Started: " + splash.getClass().getSimpleName() + " " + texts(splash.getWindow().getDecorView()));
        answerStoragePermission(splash, PackageManager.PERMISSION_GRANTED);
        TextView status = splash.findViewById(R.id.tvstatus);
        waitFor(() -> app.getString(R.string.state_connected).contentEquals(status.getText()));
        System.out.println("Splash: " + status.getText() + ", " + db().getUniqueCountries().size() + " countries with servers");
        TELMENIX_MainActivity main = next(TELMENIX_MainActivity.class);
        idle(2000);
        waitFor(() -> main.findViewById(R.id.laycountry).getVisibility() == View.VISIBLE);
        System.out.println("Reached: " + main.getClass().getSimpleName() + " " + texts(main.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
