/*
 * Abstract base for the Robolectric app tests: StandInServers starts once per test class, and
 * before each test the shared statics and VPN state are reset and a real OpenVPNService instance
 * is created and bound. Subclasses chain openMain, clicks on views and next, since Robolectric
 * only records the activities and services the app starts and these helpers build them. waitFor
 * and idle advance the main looper, which otherwise stays paused while background threads keep
 * running.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServers;
import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;

/**
 * Runs the app from its launcher activity with the stand-in servers up. Robolectric plays
 * Android's part: the tests hand each started activity or service on, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    /**
     * Any bindService call for the OpenVPNService component gets this instance's binder, and
     * allowVpnAndRunService delivers start commands to it, so the app and the test see the same
     * service.
     */
    protected OpenVPNService vpnService;

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in the same JVM, so the connected server and the
        // promo flag are cleared here to keep one test's state out of the next.
        TELMENIX_MyUtils.myConnectedServer = null;
        TELMENIX_SplashScreen.packageisLoad2 = false;
        // Puts the shared VPN status back to a not-connected state before each test.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        vpnService = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), vpnService.onBind(null));
    }

    /**
     * For tests that stop the servers partway through; the checked exception is wrapped so a
     * finally block can call this without declaring it.
     */
    protected static void startServersAgain() {
        try {
            StandInServers.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call opens a new helper on the app's servers.db, so it reads what the app itself
     * stored.
     */
    protected DBHelper db() {
        return new DBHelper(app);
    }

    /** Idles the main thread until the condition holds, while background work runs. */
    protected static void waitFor(BooleanSupplier condition) {
        // 15 second deadline; each pass runs main-looper work due within 50 ms, then sleeps 20 ms
        // in real time so background threads can finish and post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected ActivityController<TELMENIX_SplashScreen> launch() {
        // setup takes the splash through create, start, resume and becoming visible, as a real
        // launch would.
        return Robolectric.buildActivity(TELMENIX_SplashScreen.class).setup();
    }

    /** The app's start up to its main screen: the list loaded, storage permission granted. */
    protected TELMENIX_MainActivity openMain() {
        // Granted up front, so the app's permission check passes without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TELMENIX_SplashScreen splash = launch().get();
        TextView status = splash.findViewById(R.id.tvstatus);
        // The splash shows the state_connected text in its status view; the 600 ms idle then runs
        // looper work posted after that, before the started activity is taken.
        waitFor(() -> app.getString(R.string.state_connected).contentEquals(status.getText()));
        idle(600);
        return next(TELMENIX_MainActivity.class);
    }

    /** Answers the storage permission request of the activity as a user who allows or denies it. */
    protected static void answerStoragePermission(Activity activity, int result) {
        // The permission request is recorded as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS; the reply carries the names and grant results in the extras
        // Android's permission screen uses.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** Starts the activity the app started last, which must be of the given class. */
    protected <T extends Activity> T next(Class<T> type) {
        // Permission request intents are skipped, so a screen that also asked for permissions
        // still yields the activity it opened.
        Intent intent = nextStarted();
        if (intent == null) fail("no activity started");
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent passes its extras to the new activity; the 10 ms idle
        // then runs work posted during setup.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(10);
        return activity;
    }

    /** The next activity the app started, past the permission requests. */
    protected Intent nextStarted() {
        Intent intent;
        do {
            // getNextStartedActivity removes the intent it returns, so each pass consumes one
            // recorded start.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Answers the VPN permission as a user who allows it, then delivers the start the app asked of OpenVPNService. */
    protected void allowVpnAndRunService(Activity activity) {
        // The VPN consent screen is the next activity started for result; RESULT_OK stands for the
        // user allowing it.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        Intent intent;
        do {
            // Intents with the START_SERVICE action are skipped, so the first other recorded
            // service start is the one delivered.
            intent = shadowOf(app).getNextStartedService();
        } while (OpenVPNService.START_SERVICE.equals(intent.getAction()));
        assertEquals(OpenVPNService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run a service's start itself, so onStartCommand is called directly
        // with start id 1.
        vpnService.onStartCommand(intent, 0, 1);
        idle(10);
    }

    protected static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // An exact 1080 by 1920 measure and layout make the RecyclerView create holders for the
        // rows that fit; a position outside that area has no holder and returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
