package io.dcloud.feature.sdk;

import android.app.Activity;

/**
 * Stand-in for the uni-app engine's mini program screen: it runs no mini program.
 */
public class DCUniMPActivity extends Activity {
}
