package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: keeps the parameters set and the hits sent in
 * memory; nothing leaves the device.
 */
public final class Tracker {
	public final Map<String, String> params = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/** Sets a parameter sent with every later hit. */
	public void a(final String key, final String value) {
		params.put(key, value);
	}

	public void a(final Map<String, String> hit) {
		send(hit);
	}

	public synchronized void send(final Map<String, String> hit) {
		final Map<String, String> all = new HashMap<String, String>(params);
		all.putAll(hit);
		hits.add(all);
	}
}
