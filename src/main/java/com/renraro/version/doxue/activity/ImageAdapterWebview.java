/*
 * Shows a web page under a title bar. The starting intent's "title" extra becomes the heading and
 * its "url" extra is loaded into the WebView, with goBack closing the activity.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.doxue.R;

public class ImageAdapterWebview extends BaseActivity {

	private TextView image_title;
	private WebView webview_Test_ID;
	private String title;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_image_webview);
		
		image_title = (TextView) this.findViewById(R.id.image_title);
		webview_Test_ID = (WebView) this.findViewById(R.id.webview_Test_ID);
		
		// Both extras are read from here; without any extras b is null and the next line throws.
		Bundle b = getIntent().getExtras();
		title = b.getString("title");
		url = b.getString("url");

		image_title.setText(title);
		webview_Test_ID.loadUrl(url);
	}

	public void goBack(View v) {
		finish();
	}

}
