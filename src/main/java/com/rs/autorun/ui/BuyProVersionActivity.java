/*
 * Shows the pro-version offer. The text resource is formatted with AppConfig.appName and rendered
 * from HTML with tappable links. The positive button calls AppUtils.openPlayStore, and the
 * negative one closes the screen.
 */
package com.rs.autorun.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rs.autorun.R;
import com.rs.device.AppConfig;
import com.rs.device.AppUtils;

public final class BuyProVersionActivity extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dlg_buy_pro_version);

		String content = String.format(
				this.getString(R.string.buy_pro_version_text),
				AppConfig.appName);

		TextView tv = (TextView) findViewById(R.id.tv_buy_pro_content);
		tv.setText(Html.fromHtml(content), TextView.BufferType.SPANNABLE);
		tv.setTextColor(tv.getTextColors().getDefaultColor());
		// Lets taps on links inside the HTML text open them.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public final void onPositiveButtonClicked(View view) {
		AppUtils.openPlayStore(this);
	}

	public final void onNegativeButtonClicked(View view) {
		finish();
	}
}
