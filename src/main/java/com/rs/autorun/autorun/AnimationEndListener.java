package com.rs.autorun.autorun;

import android.view.animation.Animation;
import android.widget.TextView;

import com.rs.autorun.apps.model.AppEntry;

/**
 * Ends AutorunFragment's toggle: when the slide-out is over, AppActions' toggle writes the app's
 * new boot-kill state and slides the state text back in; the fragment is then told that the
 * startup receiver's state is to be set again when it is left.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	private final AutorunFragment fragment;
	private final AppActions.ToggleAnimationListener toggle;

	/** The slide-in is the one AppActions' toggle loads itself. */
	AnimationEndListener(AutorunFragment fragment, AppEntry app, TextView stateView, Animation slideIn) {
		this.fragment = fragment;
		this.toggle = new AppActions.ToggleAnimationListener(app, stateView, fragment.mContext);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		toggle.onAnimationEnd(animation);
		AutorunFragment.markStartupChanged(fragment);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
