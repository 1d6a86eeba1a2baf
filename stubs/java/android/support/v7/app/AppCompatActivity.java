package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity: the framework Activity, whose theme brings
 * the action bar.
 */
public class AppCompatActivity extends Activity {
}
