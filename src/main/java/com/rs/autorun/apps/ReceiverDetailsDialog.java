/*
 * Builds the details dialog for one app: a summary text with name, package, install times when
 * known and the receiver count, followed by each receiver's class name and its detail views, all
 * inside a vertical layout in a ScrollView. The icon, message, title and scroll view are placed in
 * MyActionbarActivity's static fields, and showDialog(5) is called last.
 */
package com.rs.autorun.apps;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.apps.model.ReceiverInfo;

public final class ReceiverDetailsDialog {
	
	public static void showReceiverDetails(AppPackageInfo app, androidx.appcompat.app.AppCompatActivity activity) {
		
		MyActionbarActivity.dialogIcon = app.icon;
		MyActionbarActivity.dialogMessage =(app.label  + " " + activity.getString(R.string.dialog_details));
		
		StringBuilder info = new StringBuilder();
		info.append("Name: ").append(app.label).append("\n\n");
		info.append("Package: ").append(app.packageName).append("\n\n");
		// Both date lines appear only when installDate is non-null; lastUpdateDate is printed as
		// it is.
		if (app.installDate != null) {
			info.append("Installed: ").append(app.installDate).append("\n\n");
			info.append("Last update: ").append(app.lastUpdateDate).append("\n\n");
		}
		
		// The title holds the whole summary plus the count, ending for example in "3 receiver(s):
		// ".
		MyActionbarActivity.dialogTitle = info.append(app.receiverCount.toString()).append(" receiver(s): ").toString();
		
		ScrollView scrollView = new ScrollView(activity);
		MyActionbarActivity.helpScrollView = scrollView;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(activity);

		title.setText(MyActionbarActivity.dialogTitle);
		title.setTextColor(Color.WHITE);
		content.addView(title);
	
		LinearLayout table = new LinearLayout(activity);
		table.setOrientation(LinearLayout.VERTICAL);
			
		TextView nameView;
		for (ReceiverInfo receiver : app.getReceivers(activity).values()) {
			nameView = new TextView(activity);

			nameView.setText("\n" + receiver.className + "\n");
			nameView.setTextColor(Color.WHITE);
			 
			/* Set the TextView properties as follows.*/
			nameView.setSingleLine();
			// A marquee only scrolls while the TextView is selected, hence setSelected(true); -1
			// repeats it without limit.
			nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			nameView.setMarqueeRepeatLimit(-1);
			nameView.setSelected(true);
			table.addView(nameView, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Each receiver's detail views follow its name in the same vertical table.
			for (View v : receiver.buildDetailViews(activity)) {
				table.addView(v);
			}
		}
		content.addView(table);
		scrollView.addView(content);
		activity.showDialog(5);
	}
}
