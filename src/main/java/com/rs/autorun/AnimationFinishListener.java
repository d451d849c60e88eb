package com.rs.autorun;

import android.view.animation.Animation;
import android.widget.TextView;

import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.autorun.AppActions;

/**
 * Ends AutorunActivity's disable/enable slide-out: the newer startup list's ToggleAnimationListener
 * flips the app's boot kill mark in the database and slides the new status text in.
 */
final class AnimationFinishListener implements Animation.AnimationListener {
	private final AppActions.ToggleAnimationListener toggle;

	AnimationFinishListener(AutorunActivity activity, AppEntry app, TextView statusView, Animation slideIn) {
		toggle = new AppActions.ToggleAnimationListener(app, statusView, activity);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		toggle.onAnimationEnd(animation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
