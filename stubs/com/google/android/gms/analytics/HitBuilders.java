/*
 * Stand-in for the Google Analytics SDK's HitBuilders: builders that put a hit's parameters into
 * a Map<String,String> under the Measurement Protocol's names (&t hit type, &ec/&ea/&el/&ev event
 * fields, &cdN custom dimension, &cmN custom metric).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for event and screen-view hits.
 */
public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {

		private Map<String, String> params = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		protected T set(String name, String value) {
			params.put(name, value);
			return (T) this;
		}

		public T setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}

		public T setCustomMetric(int index, float metric) {
			return set("&cm" + index, Float.toString(metric));
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", Long.toString(value));
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

}
