package com.rs.autorun.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dashboard cards that start collapsed (the non-recommended ones).
 */
public final class FragmentRegistry {
	private static final FragmentRegistry instance = new FragmentRegistry();

	private final List<WeakReference<ApplicationFragment>> fragments = new ArrayList<WeakReference<ApplicationFragment>>();

	public static FragmentRegistry getInstance() {
		return instance;
	}

	public synchronized void register(final ApplicationFragment fragment) {
		for (int i = fragments.size() - 1; i >= 0; i--) {
			final ApplicationFragment f = fragments.get(i).get();
			if (f == null || f == fragment) {
				fragments.remove(i);
			}
		}
		fragments.add(new WeakReference<ApplicationFragment>(fragment));
	}
}
