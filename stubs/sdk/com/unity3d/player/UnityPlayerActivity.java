// Stand-in for the Unity player's activity (the game engine is not rebuilt): a plain Activity, so the
// host activity runs its lifecycle without the engine's view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
