/*
 * Gathers the category and action strings sent with analytics events, in pairs: generic events,
 * the beta link, install referrers, receiver changes and app list clicks.
 */
package com.rs.device;

/**
 * Category and action names of the analytics events.
 */
public final class AnalyticsConstants {
	public static final String eventCategory = "event";
	public static final String eventAction = "action";
	public static final String betaCategory = "beta";
	public static final String betaAction = "link";
	public static final String referrerCategory = "referrer";
	public static final String referrerAction = "install";
	public static final String CATEGORY_RECEIVER = "receiver";
	public static final String ACTION_RECEIVER_CHANGED = "changed";
	public static final String CATEGORY = "applist";
	public static final String ACTION = "click";

	private AnalyticsConstants() {
	}
}
