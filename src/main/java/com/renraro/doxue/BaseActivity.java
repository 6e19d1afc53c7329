package com.renraro.doxue;

/**
 * The older screens' base Activity under its first name: the same network check and no-title
 * window as the newer one, which it joins.
 */
public class BaseActivity extends com.renraro.version.doxue.activity.BaseActivity {
}
