/*
 * Builds an order from the rows selected in BuiedCar's shared static lists and shows their
 * subtotal. A discount returned by CodePrice can replace the displayed deduction and amount to
 * pay. On submit, a background task packs the selected ids into nested JSON and posts them with
 * the uid and coupon code. A server flag of "1" opens DoAlipay with the returned rechargeid and
 * price.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.BuiedCarUtils;
import com.renraro.doxue.adapter.BuiedCarCommitAdapter;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrderForm extends Activity {

	private RelativeLayout code_price;// 优惠券
	private BuiedCarCommitAdapter adapter;
	private ListView buied_commit_listview;// 已购订单listview
	/**
	 * References to the selected BuiedCar rows, kept in their original row order.
	 */
	private ArrayList<BuiedCarUtils> buiedCarUtils_select = new ArrayList<BuiedCarUtils>();

	private TextView price_all;
	private TextView code_price_text;
	private TextView code_used;
	private TextView comment_price;
	private RelativeLayout commit_form;

	/**
	 * last_price_all is the sum of the selected prices and stays fixed after initData.
	 * code_price_data starts at 0, so the first deduction shown is "-￥0.00".
	 */
	private double last_price_all = 0;
	private double code_price_data = 0;
	private MakeOrderFormTask makeOrderFormTask;
	private String flag;
	private String msg;
	private String rechargeid;
	private String price;
	/**
	 * Stays "" until CodePrice returns. It is always sent as the "code" form field.
	 */
	private String code = "";// 所用优惠券的券码
	JSONObject obj;
	JSONArray jsonArray;

	/**
	 * getData04 of each selected row. Each value may hold several comma-separated ids.
	 */
	private ArrayList<String> array = new ArrayList<String>();// 购买的订单vid
	/**
	 * getData02 of each selected row, checked for "大礼包" before submitting.
	 */
	private ArrayList<String> array_dalibao = new ArrayList<String>();// 大礼包
	/**
	 * Holds the split of the last entry processed in doInBackground. Its length decides whether
	 * type becomes 1.
	 */
	private String[] str2;
	private int type = 0;
	private String uid_query;
	private CommitOrderForm instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_buied);
		instance=this;
		initView();
		initData();
	}

	private void initData() {

		// Uses the same "C_CB" key that BuiedCar stores.
		for (int i = 0; i < BuiedCar.childCheckBox.size(); i++) {
			if (BuiedCar.childCheckBox.get(i).get("C_CB").equals(true)) {// 选择的item
				buiedCarUtils_select.add(BuiedCar.buiedCarUtils.get(i));
				array.add(BuiedCar.buiedCarUtils.get(i).getData04());
				array_dalibao.add(BuiedCar.buiedCarUtils.get(i).getData02());
			}
		}

		Log.d("123445", "" + buiedCarUtils_select);
		Log.d("123445", "" + array);

		adapter = new BuiedCarCommitAdapter(this, buiedCarUtils_select);
		buied_commit_listview.setAdapter(adapter);

		// For example, selected prices "12.5" and "30" give a subtotal of 42.5.
		for (int j = 0; j < buiedCarUtils_select.size(); j++) {
			last_price_all = last_price_all
					+ Double.parseDouble(buiedCarUtils_select.get(j).getData03());
		}
		DecimalFormat df = new DecimalFormat("######0.00");
		String last_price_all_data = df.format(last_price_all);
		String code_price_data_data = df.format(code_price_data);

		price_all.setText("￥" + last_price_all_data);
		comment_price.setText("￥" + last_price_all_data);
		code_price_text.setText("-￥" + code_price_data_data);
		commit_form.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blocks the order when any selected item contains "大礼包" and more than one item is
				// selected. A single 大礼包 item alone is allowed.
				for (int i = 0; i < array_dalibao.size(); i++) {
					if (array_dalibao.get(i).indexOf("大礼包") != -1
							&& array_dalibao.size() > 1) {
						Toast.makeText(CommitOrderForm.this.getBaseContext(),
								"大礼包需单独支付！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				makeOrderFormTask = new MakeOrderFormTask(instance);
				makeOrderFormTask.execute();
			}
		});
	}

	private void initView() {
		code_price = (RelativeLayout) findViewById(R.id.code_price);
		code_price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommitOrderForm.this, CodePrice.class);
				startActivityForResult(intent, 100);
			}
		});
		price_all = (TextView) findViewById(R.id.price_all);
		code_price_text = (TextView) findViewById(R.id.code_price_text);
		code_used = (TextView) findViewById(R.id.code_used);
		comment_price = (TextView) findViewById(R.id.comment_price_all);
		commit_form = (RelativeLayout) findViewById(R.id.commit_form);
		buied_commit_listview = (ListView) findViewById(R.id.buied_commit_listview);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (20 == resultCode) {
			code = data.getExtras().getString("code");
			// Type "0" treats discount as the fraction left to pay. With a subtotal of 100 and
			// discount 0.8, the deduction is "-￥20.00" and the amount to pay is "￥80.00".
			if (data.getExtras().getString("type").equals("0")) {
				code_used.setText("优惠券");
				String discount = data.getExtras().getString("discount");
				double count = Double.parseDouble(discount);
				double result01 = last_price_all * (1 - count);
				double result02 = last_price_all * count;
				DecimalFormat df = new DecimalFormat("#######0.00");
				String result01_data = df.format(result01);
				String result02_data = df.format(result02);
				code_price_text.setText("-￥" + result01_data);
				comment_price.setText("￥" + result02_data);

			} else {
				// Any other type treats discount as a fixed amount. With a subtotal of 100 and
				// discount 15, this shows "-￥15.00" and "￥85.00". Both branches start from
				// last_price_all, so a second coupon replaces the first rather than stacking.
				code_used.setText("抵扣券");
				String discount = data.getExtras().getString("discount");
				double count = Double.parseDouble(discount);
				DecimalFormat df = new DecimalFormat("#######0.00");
				String count_data = df.format(count);
				String count_02 = df.format(last_price_all - count);
				code_price_text.setText("-￥" + count_data);
				comment_price.setText("￥" + count_02);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MakeOrderFormTask extends AsyncTask<Void, Integer, Integer> {
		private CommitOrderForm context;

		MakeOrderFormTask(CommitOrderForm commitOrderForm) {
			context = commitOrderForm;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			flag = null;// 不沿用上一次下单的结果
			msg = null;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			DBHelper db = new DBHelper(getApplicationContext());
			Cursor cursor = db.query();
			// Keeps the uid of the last row in the table.
			while (cursor.moveToNext()) {
				uid_query = cursor.getString(cursor.getColumnIndex("uid"));
				Log.d("", uid_query);
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			NameValuePair pairs1 = new BasicNameValuePair("uid", uid_query);
			obj = new JSONObject();
			ArrayList<String> add = new ArrayList<String>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj01 = new JSONObject();
				try {
					// Removes ",null" fragments, so "5,null" becomes "5", before splitting on
					// commas.
					String str = array.get(i).replace(",null", "");
					str2 = str.split(",");
					String str_test = "" + str2;
					add.add(str);
					str = str.replaceAll("\"", "");
					obj01.put(i + "", str);
					String test = "" + obj01;
					test = test.replace("{", "");
					test.replace("}", "");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// One entry per selected row, keyed "0", "1", and so on.
			JSONObject obj02 = new JSONObject();
			for (int j = 0; j < add.size(); j++) {
				try {
					obj02.put(j + "", add.get(j));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			int z = str2.length;
			// 多个vid时逐个放入，并标记类型为1
			if (str2.length > 1) {
				// Keys restart at "0" and overwrite the earlier entries. A single selection
				// "7,8,9" ends as {"0":"7","1":"8","2":"9"} under outer key "1", while a single
				// "5" gives {"0":{"0":"5"}}.
				for (int k = 0; k < str2.length; k++) {
					try {
						obj02.put(k + "", str2[k]);
						type = 1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				String str = "" + obj02;

				obj.put(type + "", obj02);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 String str_03="" + obj;
			// The whole nested JSON text is sent as one form field.
			NameValuePair pairs2 = new BasicNameValuePair("vids", "" + obj);

			pairs.add(pairs1);
			pairs.add(pairs2);
			pairs.add(new BasicNameValuePair("code", code));
			HttpPost post = new HttpPost("http://m.edushop.example/port/video/createOrder");
			try {
				// The form body is URL-encoded as UTF-8, so Chinese text survives the transfer.
				HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
				post.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(post);
				HttpEntity result = response.getEntity();
				String result_02 = EntityUtils.toString(result);
				// The reply is expected to have msg, flag, and a data object holding rechargeid
				// and price. On failure, msg and flag stay null because onPreExecute reset them.
				JSONObject obj = new JSONObject(result_02);
				msg = obj.getString("msg");
				flag = obj.getString("flag");
				String data = obj.getString("data");
				JSONObject obj01 = new JSONObject(data);
				rechargeid = obj01.getString("rechargeid");
				price = obj01.getString("price");

			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// A toast is shown on every outcome. When no message arrived, a generic network-error
			// text is used instead.
			Toast.makeText(CommitOrderForm.this.getBaseContext(), msg != null ? msg : "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			// Only flag "1" moves on to payment. Any other result leaves the user on this screen.
			if ("1".equals(flag)) {
				Intent intent = new Intent(CommitOrderForm.this, DoAlipay.class);// 支付宝
				intent.putExtra("rechargeid", rechargeid);
				intent.putExtra("price", price);
				startActivity(intent);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	public void goBack(View v) {
		finish();
	}
}
