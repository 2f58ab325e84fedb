// Stand-in for Unity's UnityPlayerActivity: the engine is not rebuilt here. This plain Activity
// only gives the splash a target to start.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's UnityPlayerActivity, which creates the player, this stub does nothing.
 */
public class UnityPlayerActivity extends Activity {
}
