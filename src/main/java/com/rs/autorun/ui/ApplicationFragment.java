/*
 * A card for one mode, with a start button, scrollable help text and an optional line about the
 * detected environment. The mode and flags are stored in the arguments, and a(Bundle) reads them
 * back to choose help, icon and label. The view method styles these texts with
 * AppUtils.applySpanBetween markers. The button starts MyActionbarActivity with the mode as
 * "type". Clicking the bottom strip shows or hides the other card, looked up by tag.
 */
package com.rs.autorun.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.e.a.d;
import androidx.e.a.i;
import androidx.e.a.n;

import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;

public final class ApplicationFragment extends d {

	private Drawable buttonIcon;
	public boolean expandedByDefault = true;
	int mode;
	private String helpHtml;
	private boolean showEnvironment;
	boolean recommended;
	private float cardScale;
	private String buttonText;
	View rootView;

	/**
	 * A recommended card gets cardScale 1.5, and any other card 1.
	 */
	public ApplicationFragment(int mode, boolean showEnvironment,
			boolean recommended) {
		this.mode = mode;
		this.showEnvironment = showEnvironment;
		this.recommended = recommended;
		if (this.recommended)
			cardScale = 1.5f;
		else
			cardScale = 1;
		// Kept in the arguments, so a card recreated after rotation keeps its mode and flags.
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putBoolean("showEnvironment", showEnvironment);
		args.putBoolean("recommended", recommended);
		setArguments(args);
	}

	/**
	 * Used when Android recreates the card; a(Bundle) reads mode and flags back from the arguments.
	 * Without arguments it leaves mode 0, with showEnvironment and recommended both false.
	 */
	public ApplicationFragment() {
	}

	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		if (getArguments() != null) {
			mode = getArguments().getInt("mode");
			showEnvironment = getArguments().getBoolean("showEnvironment");
			recommended = getArguments().getBoolean("recommended");
		}
		// Mode 0 takes the basic help, gear icon and basic label, and mode 1 the advanced ones.
		// Any other value leaves helpHtml, buttonIcon and buttonText null.
		switch (mode) {

		case 0:
			helpHtml = AutorunUtils.basicHelpHtml;
			buttonIcon = k().getDrawable(R.drawable.btn_ic_gear);
			buttonText = b(R.string.btn_basic);
			break;
		case 1:
			helpHtml = AutorunUtils.advancedHelpHtml;
			buttonIcon = k().getDrawable(R.drawable.btn_ic_dgear);
			buttonText = b(R.string.btn_advanced);
			break;
		}
	}

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frg_application, container, false);

		TextView envInfo = (TextView) rootView.findViewById(R.id.info_text);

		if (showEnvironment) {
			String statusRoot;
			String statusBusybox;
			// A missing root or busybox status is wrapped in "%%" so it turns red and bold below.
			if (DeviceCapabilities.isRooted())
				statusRoot = j().getString(R.string.rooted);
			else
				statusRoot = "%%"
						+ j().getString(R.string.notrooted) + "%%";
			if (DeviceCapabilities.isBusyBoxInstalled())
				statusBusybox = j().getString(R.string.busybox);
			else
				statusBusybox = "%%"
						+ j().getString(R.string.nobusybox) + "%%";

			// "#+", "##" and "%%" mark the text ranges that get styled below
			CharSequence title = String.format(
					"%s%s%s\nAndroid %s%s%s%s%s", "#+",
					j().getString(R.string.detectedEnvironment), "#+",
					Build.VERSION.RELEASE, "## | ##", statusRoot,
					"## | ##", statusBusybox);

			// The format puts "##" four times, one pair around each separator, and "%%" up to four
			// times, once per missing status. Each of those markers gets two calls.
			title = AppUtils.applySpanBetween(title, "#+",
					new ForegroundColorSpan(Color.WHITE),
					new StyleSpan(Typeface.BOLD));
			title = AppUtils.applySpanBetween(title, "##",
					new ForegroundColorSpan(Color.WHITE));
			title = AppUtils.applySpanBetween(title, "##",
					new ForegroundColorSpan(Color.WHITE));
			title = AppUtils.applySpanBetween(title, "%%",
					new ForegroundColorSpan(Color.RED),
					new StyleSpan(Typeface.BOLD));
			title = AppUtils.applySpanBetween(title, "%%",
					new ForegroundColorSpan(Color.RED),
					new StyleSpan(Typeface.BOLD));

			envInfo.setText(title);

		} else {
			envInfo.setVisibility(View.GONE);
		}

		Button button = (Button) rootView.findViewById(R.id.start_button);
		button.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null,
				null);

		// Only the label is wrapped in "++", so on a recommended card the prefix line added next
		// stays unbolded.
		buttonText = "++" + buttonText + "++";

		if (recommended) {
			// A recommended card gets the glow background and a "recommended" line above the
			// label.
			button.setBackgroundResource(R.drawable.btn_gray_glow);
			buttonText = b(R.string.recommended) + "\n"
					+ buttonText;
		}

		button.setText(AppUtils.applySpanBetween(buttonText, "++",
				new StyleSpan(Typeface.BOLD)));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				j().startActivity(
						new Intent(j(), MyActionbarActivity.class)
								.putExtra("type", mode));
			}
		});

		TextView scrollText = (TextView) rootView.findViewById(R.id.scrollText);
		if (helpHtml != null) {
			scrollText.setText(Html.fromHtml(helpHtml));
			scrollText.setMovementMethod(LinkMovementMethod.getInstance());
		}

		RelativeLayout bottomGrad = (RelativeLayout) rootView
				.findViewById(R.id.bottom_grad);

		final ImageView openArrow = (ImageView) rootView
				.findViewById(R.id.open_arrow);
		
		bottomGrad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				i fm = j().e();
				n ft = fm.a();
				ApplicationFragment otherCard = null;
				// Mode 0 looks up the card tagged "receiver" and mode 1 the card tagged "autorun".
				// The cast expects those tags to hold ApplicationFragment cards.
				if (mode == 0)
					otherCard = (ApplicationFragment) fm.a("receiver");
				else if (mode == 1)
					otherCard = (ApplicationFragment) fm.a("autorun");

				// When otherCard.m() is true, the other card is passed to ft.c and its parent view
				// is hidden, and the arrow flips to the reversed image. Otherwise it is passed to
				// ft.d, its parent is shown, and the arrow rotates back.
				if (otherCard.m()) {
					ft.c(otherCard);
					((View) otherCard.S.getParent()).setVisibility(View.GONE);
					
					openArrow.setImageResource(R.drawable.ic_arrowdown_rev);
					openArrow.startAnimation(AnimationUtils.loadAnimation(
							j(),
							R.anim.rotate_to_180));
					if (!recommended)
						rootView.startAnimation(AnimationUtils.loadAnimation(
								j(), R.anim.fade_in));

				} else {
					ft.d(otherCard);
					((View) otherCard.S.getParent()).setVisibility(View.VISIBLE);
					openArrow.startAnimation(AnimationUtils.loadAnimation(
							j(),
							R.anim.rotate_from_180));
					openArrow.setImageResource(R.drawable.ic_arrowdown);
					if (!recommended)
						rootView.startAnimation(AnimationUtils.loadAnimation(
								j(), R.anim.fade_out));

				}
				// Called once after either branch.
				ft.c();
			}
		});

		// Only non-recommended cards start with the fade_out animation and are registered with
		// FragmentRegistry.
		if (!recommended)
			rootView.startAnimation(AnimationUtils.loadAnimation(j(),
					R.anim.fade_out));

		if (!recommended)
			FragmentRegistry.getInstance().register(this);

		return rootView;
	}

}
