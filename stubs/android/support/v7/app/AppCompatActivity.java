/*
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR: the plain
 * framework Activity, so that the input screen compiles and runs with a framework theme.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
