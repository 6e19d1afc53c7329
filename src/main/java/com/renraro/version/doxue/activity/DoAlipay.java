package com.renraro.version.doxue.activity;

/** The payment screen of this flow: the same screen, with the uid that this flow keeps in prefs. */
public class DoAlipay extends com.renraro.doxue.personalcenter.DoAlipay {

	@Override
	protected String uid() {
		return getSharedPreferences("DOUXUE", MODE_PRIVATE).getString("uid", "");
	}
}
