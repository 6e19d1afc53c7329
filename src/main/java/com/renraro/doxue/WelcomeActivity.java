package com.renraro.doxue;

import android.app.Activity;

/**
 * The older home list screen, named only as the Context type that FirstPageAdapter takes.
 */
public class WelcomeActivity extends Activity {
}
