/*
 * Collects cards into one process-wide set that callers reach through getInstance; registering is
 * synchronized, so concurrent adds stay consistent.
 */
package com.rs.autorun.ui;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the dashboard cards that start collapsed (the non-recommended ones).
 */
public final class FragmentRegistry {
	private static final FragmentRegistry instance = new FragmentRegistry();

	/**
	 * Weak keys let a collected card drop out without any unregister call.
	 */
	private final Set<ApplicationFragment> fragments = Collections.newSetFromMap(new WeakHashMap<ApplicationFragment, Boolean>());

	public static FragmentRegistry getInstance() {
		return instance;
	}

	public synchronized void register(final ApplicationFragment fragment) {
		fragments.add(fragment);
	}
}
