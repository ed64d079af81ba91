/*
 * An Integer goes in as a flag int and then, only when it is non-null, its value.
 */
package com.zenmeren.commons.utils;

import android.os.Parcel;

/**
 * Escritura y lectura en Parcel de valores que pueden ser null. Se leen en el mismo orden en que
 * se escriben.
 */
public class ParcelableUtils {

	public static void encodeInteger(Parcel parcel, Integer value) {
		parcel.writeInt(value == null ? 0 : 1);
		if (value != null) {
			parcel.writeInt(value);
		}
	}

	public static Integer decodeInteger(Parcel parcel) {
		// The flag is read first, so the second readInt runs only for a non-null value.
		return parcel.readInt() == 0 ? null : Integer.valueOf(parcel.readInt());
	}

	public static void encodeBoolean(Parcel parcel, boolean value) {
		// A boolean takes one int, 1 or 0.
		parcel.writeInt(value ? 1 : 0);
	}

	public static boolean decodeBoolean(Parcel parcel) {
		return parcel.readInt() != 0;
	}
}
