/*
 * Width and height pair held as Integer objects, writable to an Android Parcel through
 * ParcelableUtils. CREATOR rebuilds it with the private constructor and readFromParcel. Two
 * builders return new copies ordered for landscape or portrait.
 */
package com.zenmeren.cointeractiveviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.utils.ParcelableUtils;

public class Size implements Parcelable {
	
	private Integer width;
	private Integer height;
	
	/**
	 * No-argument constructor used only by CREATOR, which fills both fields from the parcel
	 * straight after.
	 */
	private Size() {
	}
	
	public Size(Integer width, Integer height) {
		this.width = width;
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}
	
	public void setWidth(Integer width) {
		this.width = width;
	}
	
	public Integer getHeight() {
		return height;
	}
	
	public void setHeight(Integer height) {
		this.height = height;
	}
	
	public static Size getZeroSize() {
		return new Size(Integer.valueOf(0), Integer.valueOf(0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Width is written before height. readFromParcel must decode in the same order, or the two
	 * values come back swapped.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.encodeInteger(dest, width);
		ParcelableUtils.encodeInteger(dest, height);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Size createFromParcel(Parcel in) {
			Size dataReaderNode = new Size();
			dataReaderNode.readFromParcel(in);
			return dataReaderNode;
		}

		public Object[] newArray(int size) {
			return new Size[size];
		}
	};

	private void readFromParcel(Parcel in) {
		this.width = ParcelableUtils.decodeInteger(in);
		this.height = ParcelableUtils.decodeInteger(in);
	}

	/**
	 * Math.max and Math.min unbox both fields, so a null width or height throws
	 * NullPointerException. For 600x800 this gives 800x600, and the portrait builder below gives
	 * 600x800.
	 */
	public Size buildNewMetricsLandscape(){
		return new Size(
				Integer.valueOf(Math.max(this.width, this.height)),
				Integer.valueOf(Math.min(this.width, this.height)));
	}

	public Size buildNewMetricsPortrait(){
		return new Size(
				Integer.valueOf(Math.min(this.width, this.height)),
				Integer.valueOf(Math.max(this.width, this.height)));
	}
}
