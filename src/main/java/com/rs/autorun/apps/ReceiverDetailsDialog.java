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
	
	public static void showReceiverDetails(AppPackageInfo app, androidx.appcompat.app.AppCompatActivity actBase) {
		
		// The dialog data is passed through static fields of MyActionbarActivity. All of them are
		// assigned before showDialog(5) is called.
		MyActionbarActivity.dialogIcon = app.icon;
		MyActionbarActivity.dialogMessage =(app.label  + " " + actBase.getString(R.string.dialog_details));
		
		StringBuilder info = new StringBuilder();
		info.append("Name: ").append(app.label).append("\n\n");
		info.append("Package: ").append(app.packageName).append("\n\n");
		// The install and update lines appear only when installDate is present.
		if (app.installDate != null) {
			info.append("Installed: ").append(app.installDate).append("\n\n");
			info.append("Last update: ").append(app.lastUpdateDate).append("\n\n");
		}
		
		// The title ends with "<count> receiver(s): ", and the receiver list follows it.
		MyActionbarActivity.dialogTitle = info.append(app.receiverCount.toString()).append(" receiver(s): ").toString();
		
		ScrollView list = new ScrollView(actBase);
		MyActionbarActivity.helpScrollView = list;
		LinearLayout linear = new LinearLayout(actBase);
		linear.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(actBase);

		title.setText(MyActionbarActivity.dialogTitle);
		title.setTextColor(Color.WHITE);
		linear.addView(title);
	
		LinearLayout table = new LinearLayout(actBase);
		table.setOrientation(LinearLayout.VERTICAL);
			
		TextView t;
		// Receivers come from HashMap values, so they appear in no fixed order.
		for (ReceiverInfo r : app.getReceivers(actBase).values()) {
			t = new TextView(actBase);

			t.setText("\n" + r.className + "\n");
			t.setTextColor(Color.WHITE);
			 
			/* Set the TextView properties as follows.*/
			t.setSingleLine();
			t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A limit of -1 repeats the marquee without end. setSelected(true) is needed for the
			// marquee to scroll.
			t.setMarqueeRepeatLimit(-1);
			t.setSelected(true);
			table.addView(t, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			for (View v : r.buildDetailViews(actBase)) {
				table.addView(v);
			}
		}
		linear.addView(table);
		list.addView(linear);
		actBase.showDialog(5);
	}
}
