// Stand-in for droid-fu's DroidFuApplication (no registry serves droid-fu): a plain Application base.
package com.github.droidfu;

import android.app.Application;

public class DroidFuApplication extends Application {
}
