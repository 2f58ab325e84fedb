package org.welrovan.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.app.R;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the app's launcher activity as the launcher does. */
    static SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.game.app");
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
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
        SplashActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("unity"));
        assertNull(started.getStringExtra("unity"));
        assertTrue(activity.isFinishing());
    }
}
