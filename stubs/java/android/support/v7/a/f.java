package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity (shortened name): the framework Activity,
 * whose theme brings the action bar.
 */
public class f extends Activity {
}
