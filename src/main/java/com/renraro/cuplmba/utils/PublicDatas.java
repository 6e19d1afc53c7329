/*
 * Carries either a course id list with an index, or a user id, as a Parcelable. Each constructor
 * fills only its own fields and leaves the others at null or zero.
 */
package com.renraro.cuplmba.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PublicDatas implements Parcelable{
	private ArrayList<String> course_id;
	private int do_index;
	private String uid;
	
	public PublicDatas(ArrayList<String> course_id, int do_index){
		this.course_id = course_id;
		this.do_index = do_index;
	}
	public ArrayList<String> getCourse_id() {
		return course_id;
	}
	public void setCourse_id(ArrayList<String> course_id) {
		this.course_id = course_id;
	}
	public int getDo_index() {
		return do_index;
	}
	public void setDo_index(int do_index) {
		this.do_index = do_index;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public PublicDatas(String uid){
		this.uid = uid;
	}
	
	
	@Override
	public int describeContents() {
		// Zero means the object holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}
	
	
}
