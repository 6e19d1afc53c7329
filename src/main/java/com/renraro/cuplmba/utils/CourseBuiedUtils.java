/*
 * Holds six strings given at construction, each returned unchanged by its matching getter, and
 * declares Parcelable so instances can be typed as one.
 */
package com.renraro.cuplmba.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseBuiedUtils implements Parcelable{
	private String data01;
	private String data02;
	private String data03;
	private String data04;
	private String data05;
	private String data06;

	public CourseBuiedUtils(String data01, String data02, String data03, String data04, String data05, String data06){
		this.data01 = data01;
		this.data02 = data02;
		this.data03 = data03;
		this.data04 = data04;
		this.data05 = data05;
		this.data06 = data06;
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
	public String getData05() {
		return data05;
	}
	public String getData06() {
		return data06;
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
