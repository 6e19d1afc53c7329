package com.renraro.version.doxue.activity;

/** The payment screen of the com.renraro.version screens: the same screen, with the uid that they keep in prefs. */
public class DoAlipay extends com.renraro.doxue.personalcenter.DoAlipay {

	@Override
	protected String uid() {
		return getSharedPreferences("DOUXUE", MODE_PRIVATE).getString("uid", "");
	}
}
