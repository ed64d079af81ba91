/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: holds the test devices the app registers.
 * Nothing is requested from any server.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ad request: the list of test device ids.
 */
public class AdRequest {

	private List<String> testDevices;

	private AdRequest(List<String> testDevices) {
		this.testDevices = Collections.unmodifiableList(new ArrayList<String>(testDevices));
	}

	List<String> getTestDevices() {
		return testDevices;
	}

	public static class Builder {

		private List<String> testDevices = new ArrayList<String>();

		public Builder() {
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}

}
