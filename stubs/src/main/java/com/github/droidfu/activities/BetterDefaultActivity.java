// Stand-in for droid-fu's BetterDefaultActivity (no registry serves droid-fu): a plain Activity base.
package com.github.droidfu.activities;

import android.app.Activity;

public class BetterDefaultActivity extends Activity {
}
