package com.rs.autorun;

/**
 * "Move it" of AutorunActivity's external-storage dialog (3).
 */
final class MoveListener extends MoveToInternalListener {
	MoveListener(AutorunActivity activity) {
		super(activity);
	}
}
