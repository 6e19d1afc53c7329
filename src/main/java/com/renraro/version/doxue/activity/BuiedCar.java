/*
 * Shows one course's image, title and price from the Intent extras. Its buy button forwards the
 * same four extras to BuiedGotoOrder. The image is fetched through AsyncBitmapLoader, and the
 * title bar and menu support come from BaseActivity.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncBitmapLoader;

public class BuiedCar extends BaseActivity{
	private AsyncBitmapLoader asyncBitmapLoader;
	private ImageView goto_buy;
	private String course_image_url;
	private String course_title_data;
	private String course_price_data,course_vid_data;
	private TextView course_title,course_price,price_do;
	private ImageView course_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_edit_emptycar01);
		// The starting Intent must carry extras, because b is dereferenced without a check.
		Bundle b = getIntent().getExtras();
		course_image_url = b.getString("course_image_url");
		course_title_data = b.getString("course_title_data");
		course_price_data = b.getString("course_price_data");
		course_vid_data = b.getString("course_vid_data");
	
		initView();
	}

	
	private void initView() {
		course_image = (ImageView) findViewById(R.id.course_image);
		course_title = (TextView) findViewById(R.id.course_title);
		course_price = (TextView) findViewById(R.id.course_price);
		price_do = (TextView) findViewById(R.id.price_do);
		goto_buy =(ImageView) findViewById(R.id.goto_buy);
		goto_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent buiedGotoOrder = new Intent(BuiedCar.this, BuiedGotoOrder.class);
				buiedGotoOrder.putExtra("course_image_url", course_image_url);
				buiedGotoOrder.putExtra("course_title_data", course_title_data);
				buiedGotoOrder.putExtra("course_price_data", course_price_data);
				buiedGotoOrder.putExtra("course_vid_data", course_vid_data);
			startActivity(buiedGotoOrder);
				
			}
		});
		course_title.setText(course_title_data);
		// The price is shown twice: with a yuan sign in course_price, and as the bare string in
		// price_do.
		course_price.setText("￥" + course_price_data);
		price_do.setText(course_price_data);
		initImage();
		
	}



	private void initImage() {
		asyncBitmapLoader=new AsyncBitmapLoader();
		// A bitmap returned right away is set below. Otherwise the callback sets it on the image
		// view the loader hands back.
		Bitmap bitmap=asyncBitmapLoader.loadBitmap(course_image, course_image_url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
	          public void imageLoad( ImageView imageView, Bitmap bitmap) {
			     imageView.setImageBitmap(bitmap);
			     }
	                });
		     if(bitmap!=null){
		    	 course_image.setImageBitmap(bitmap);
		    }
     }
	
	/** 返回按钮*/
	public void goBack(View v){
		finish();
	}
}
