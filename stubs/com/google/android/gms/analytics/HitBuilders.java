/*
 * Each builder puts hit parameters into its own map under short keys (cdN for custom dimension N,
 * t, ec, ea, el), and every build returns a new copy of that map.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: each builds the parameter map of one hit.
 * a: a hit with custom dimensions; b and EventBuilder: an event.
 */
public class HitBuilders {

	public static class a {
		private final Map<String, String> map = new HashMap<String, String>();

		public a a(final int index, final String value) {
			map.put("cd" + index, value);
			return this;
		}

		public Map<String, String> a() {
			return new HashMap<String, String>(map);
		}
	}

	public static class EventBuilder {
		private final Map<String, String> map = new HashMap<String, String>();

		public EventBuilder() {
			map.put("t", "event");
		}

		public EventBuilder setCategory(final String category) {
			map.put("ec", category);
			return this;
		}

		public EventBuilder setAction(final String action) {
			map.put("ea", action);
			return this;
		}

		public EventBuilder setLabel(final String label) {
			map.put("el", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	public static class b extends EventBuilder {
		public b a(final String category) {
			setCategory(category);
			return this;
		}

		public b b(final String action) {
			setAction(action);
			return this;
		}

		public b c(final String label) {
			setLabel(label);
			return this;
		}

		public Map<String, String> a() {
			return build();
		}
	}
}
