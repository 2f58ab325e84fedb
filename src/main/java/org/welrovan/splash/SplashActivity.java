/*
 * Shows a full-screen splash image, then after a short delay asks the Play install referrer
 * service where the app was installed from and launches the Unity player activity with that string
 * as the "unity" extra. The splash finishes itself once the Unity activity is started, from either
 * the setup callback or the disconnect callback, so the user cannot return to it.
 */
package org.welrovan.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayerActivity;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values, not density-independent units, so the visible gap
        // varies with screen density.
        imageLayoutParams.topMargin = 96;
        imageLayoutParams.bottomMargin = 96;
        imageLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The drawable is looked up by name at runtime; getIdentifier returns 0 when no such
        // resource exists, in which case the image is left empty instead of failing.
        int drawableId = getResources().getIdentifier("ic_bg_splash", "drawable", getPackageName());
        if (drawableId > 0) {
            imageView.setBackground(getDrawable(drawableId));
        }
        frameLayout.addView(imageView);
        setContentView(frameLayout);
        // 延迟读取安装来源，然后跳转
        frameLayout.postDelayed(() -> {
            InstallReferrerClient client = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Stays null when the response code is not OK or the lookup throws, so the
                    // Unity activity then receives a null extra.
                    String referrerValue = null;
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            ReferrerDetails details = client.getInstallReferrer();
                            if (details != null) {
                                referrerValue = details.getInstallReferrer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The connection is closed before navigating, since the referrer string has
                    // already been read by this point.
                    client.endConnection();
                    // 跳转到 Unity 主界面
                    Intent intent = new Intent(SplashActivity.this, UnityPlayerActivity.class);
                    intent.putExtra("unity", referrerValue);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // 跳转到 Unity 主界面
                    Intent intent = new Intent(SplashActivity.this, UnityPlayerActivity.class);
                    // A lost service connection passes an empty string, unlike the null passed
                    // when setup fails.
                    intent.putExtra("unity", "");
                    startActivity(intent);
                    finish();
                }
            });
        }, 100);
    }
}
