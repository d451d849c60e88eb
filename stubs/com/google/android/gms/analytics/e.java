package com.google.android.gms.analytics;

/**
 * Stand-in: the hit builders under their short name (e.a, e.b).
 */
public final class e extends HitBuilders {
	private e() {
	}
}
