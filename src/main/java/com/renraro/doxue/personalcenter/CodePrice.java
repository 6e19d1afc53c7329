/*
 * Takes a coupon code typed by the user and checks it against the server on a background task,
 * using the uid stored in the local database. If the server answers with flag "1", the screen
 * returns discount, type and the typed code to its caller with result code 20. Otherwise it shows
 * the server's message.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONException;
import org.json.JSONObject;

//优惠券/抵减券
public class CodePrice extends Activity{

	private EditText comment_text02;
	private RelativeLayout be_sure_code;
	 CodeTextTask codeTextTask;
	 /**
	  * Filled from the server reply in doInBackground and read in onPostExecute. flag and msg
	  * decide which branch runs.
	  */
	 private String flag;
	 private String msg;
	 private String discount;
	 private String type;
	 private String is_use;
	 private String addtime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupons);
		comment_text02 = (EditText) findViewById(R.id.comment_text02);
		be_sure_code = (RelativeLayout) findViewById(R.id.be_sure_code);
		be_sure_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before validating, but only when the window already has
				// a decor view.
				View view = getWindow().peekDecorView();
				if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// An empty code is rejected here, so no request is sent for it.
				if (comment_text02.getText().toString().equals("")) {
					Toast.makeText(CodePrice.this.getBaseContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
				}else{
					codeTextTask = new CodeTextTask(this);
					// The network call runs on the AsyncTask worker thread. The result is handled
					// on the main thread in onPostExecute.
					codeTextTask.execute();						
				}				
			}
		});
		
	}
	public void doNext() {
		View view = getWindow().peekDecorView();
		if (view != null) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		Intent data = new Intent();
		data.putExtra("discount", discount);
		data.putExtra("type", type);
		data.putExtra("code", comment_text02.getText().toString());
		// CommitOrderForm checks for this result code 20 and for these three extra keys.
		setResult(20, data);
		finish();
	}
	class CodeTextTask extends AsyncTask<Void, Integer, Integer>{
		private OnClickListener listener;

		CodeTextTask(OnClickListener onClickListener){
			listener=onClickListener;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new HttpClient();
			DBHelper db = new DBHelper(getApplicationContext());
			// The loop keeps the uid of the last row. If the table is empty, uid stays "".
			Cursor cursor = db.query();
			String uid_query="";
			while (cursor.moveToNext()) {
				 uid_query = cursor.getString(cursor
						.getColumnIndex("uid"));
				Log.d("", uid_query);
			}
			String uid=uid_query;
			// Uri.encode escapes the code, so spaces or '&' in the input can't split the query
			// string.
			String code=comment_text02.getText().toString();
			GetMethod httpget = new GetMethod("http://m.edushop.example/port/video/verifyCode?uid="+uid+"&code="+Uri.encode(code));
			try {
				// Waits 700 ms before sending the request.
				Thread.sleep(700);
				httpclient.executeMethod(httpget);
				byte[] by = httpget.getResponseBody();
				String response = new String(by);
				// The reply is expected to have flag, msg, and a nested data object holding
				// discount and type. On any caught exception the fields keep their earlier values.
				JSONObject obj = new JSONObject(response);
				flag = obj.getString("flag");
				msg=obj.getString("msg");
				String data=obj.getString("data");
				JSONObject obj01 = new JSONObject(data);
				discount = obj01.getString("discount");
				type = obj01.getString("type");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Integer integer) {
			// Compared as the string "1", so a null flag falls through to the toast.
			if ("1".equals(flag)) {
				doNext();
			}else{
				Toast.makeText(CodePrice.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
	}
	public void goBack(View v){
		finish();
	}
}
