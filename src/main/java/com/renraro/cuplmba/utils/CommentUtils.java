/*
 * Holds four strings given at construction and returns each from its own getter; it also declares
 * Parcelable.
 */
package com.renraro.cuplmba.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentUtils implements Parcelable{
	private String data01;
	private String data02;
	private String data03;
	private String data04;

	public CommentUtils(String data01, String data02, String data03, String data04){
		this.data01 = data01;
		this.data02 = data02;
		this.data03 = data03;
		this.data04 = data04;
	}
	public String getData01() {
		return data01;
	}
	public String getData02() {
		return data02;
	}
	public String getData03() {
		return data03;
	}
	public String getData04() {
		return data04;
	}

	/**
	 * 0 means the contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}
}
