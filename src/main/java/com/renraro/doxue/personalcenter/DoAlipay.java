package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.alipay.standin.AlipayStandIn;
import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

/**
 * 支付宝支付: shows the order (extras "rechargeid", "price"), keeps rechargeid and uid in prefs
 * "DOUXUE" for WXPayEntryActivity, and hands the order to the payment on a tap.
 */
public class DoAlipay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay);
		final String rechargeid = getIntent().getStringExtra("rechargeid");
		final String price = getIntent().getStringExtra("price");
		getSharedPreferences("DOUXUE", MODE_PRIVATE).edit().putString("rechargeid", rechargeid)
				.putString("uid", uid()).commit();
		((TextView) findViewById(R.id.personal_pay_info)).setText("订单号：" + rechargeid);
		((TextView) findViewById(R.id.personal_pay_data)).setText("￥" + price);
		final TextView tip = (TextView) findViewById(R.id.tip);
		findViewById(R.id.appay_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tip.setText(AlipayStandIn.pay(rechargeid, price) ? "支付成功" : "未支付");
			}
		});
	}

	/** The logged-in user: the last row of Doxue_table01, as the other com.renraro.doxue screens read it. */
	protected String uid() {
		String uid = "";
		Cursor cursor = new DBHelper(getApplicationContext()).query();
		while (cursor.moveToNext()) {
			uid = cursor.getString(cursor.getColumnIndex("uid"));
		}
		cursor.close();
		return uid;
	}
}
