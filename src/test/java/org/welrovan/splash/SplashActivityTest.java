/*
 * Robolectric tests for the launch flow: the launcher intent must open SplashActivity, which shows
 * a splash image and, once the main looper has idled 100 ms, starts UnityPlayerActivity and
 * finishes itself. The started intent always carries a "unity" extra holding the install referrer.
 * It is null with no Play Store, the store's recorded value when installPlayStore has registered
 * the store package and its referrer service, and an empty string when the service connection
 * drops.
 */
package org.welrovan.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.app.R;
import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Shared by installPlayStore, which routes bindService to the referrer service, and by tests
     * that inspect the bound and unbound connections.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Starts the app's launcher activity as the launcher does. */
    private SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.game.app");
        // Fails early if the manifest's launcher activity is not SplashActivity, rather than
        // testing the wrong screen.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Installs the Play Store stand-in as a Play Store would be on a device. */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        var packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(store);
        ComponentName service = new ComponentName(store.packageName, GetInstallReferrerService.class.getName());
        packages.addServiceIfNotPresent(service);
        // Without this filter the referrer client's bind intent would not resolve to the
        // registered service.
        packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Any bindService call for this component is answered with this binder, which reports the
        // given referrer for com.game.app.
        app.setComponentNameAndServiceForBindService(service, new GetInstallReferrerService(Map.of("com.game.app", "utm_source=newsletter&utm_medium=email")));
        // Unbinding then does not call onServiceDisconnected, so the only disconnect a test sees
        // is one it makes itself.
        app.setUnbindServiceCallsOnServiceDisconnected(false);
    }

    private Intent startedAfter100ms(SplashActivity activity) {
        // Advances the clock 100 ms and runs every main-looper task due by then, so the game must
        // be started within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The splash must have finished itself after starting the game.
        assertTrue(activity.isFinishing());
        return started;
    }

    @Test
    public void showsSplashImage() {
        SplashActivity activity = launch();
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        ImageView image = (ImageView) ((FrameLayout) frame.getChildAt(0)).getChildAt(0);
        assertNotNull(image.getBackground());
        assertEquals(R.drawable.ic_bg_splash, activity.getResources().getIdentifier("ic_bg_splash", "drawable", "com.game.app"));
    }

    @Test
    public void withoutPlayStoreStartsGameWithNullReferrer() {
        Intent started = startedAfter100ms(launch());
        // hasExtra tells a key present with a null value from a missing key, which getStringExtra
        // alone cannot.
        assertTrue(started.hasExtra("unity"));
        assertNull(started.getStringExtra("unity"));
    }

    @Test
    public void referrerReachesGame() {
        installPlayStore();
        assertEquals("utm_source=newsletter&utm_medium=email", startedAfter100ms(launch()).getStringExtra("unity"));
        // Exactly one unbound connection shows the splash released the referrer service after
        // reading it.
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    @Test
    public void droppedConnectionStartsGameWithEmptyReferrer() {
        installPlayStore();
        SplashActivity activity = launch();
        // Runs only the next queued task, not the 100 ms wait, so the connection is dropped before
        // any timed start.
        shadowOf(Looper.getMainLooper()).runOneTask();
        app.getBoundServiceConnections().get(0).onServiceDisconnected(null);
        // A dropped connection must start the game at once with "" rather than null.
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("unity"));
    }
}
