package model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.apps.model.ReceiverInfo;

import java.util.HashMap;

/**
 * An app of the middle version's receiver list: the package as AppPackageInfo reads it, with the
 * receiver count the list was built from.
 */
public class AppInfo {
	private final AppPackageInfo info;
	public final Drawable icon;
	public final String label;
	public final String packageName;
	public final boolean isSystem;
	public final Integer receiverCount;

	public AppInfo(PackageManager packageManager, String packageName, int receiverCount) {
		info = new AppPackageInfo(packageManager, packageName, receiverCount, 0, 0);
		icon = info.icon;
		label = info.label;
		this.packageName = packageName;
		isSystem = Boolean.TRUE.equals(info.systemApp);
		this.receiverCount = receiverCount;
	}

	/** The package's receivers from the database, by class name. */
	public HashMap<String, ReceiverInfo> getReceivers(Context context) {
		return info.getReceivers(context);
	}

	/** Sets each receiver that differs from its default back to it; returns how many were. */
	public int restoreReceivers(Context context, boolean showToast) {
		int restored = 0;
		for (ReceiverInfo receiver : getReceivers(context).values()) {
			if (receiver.isEnabled() != receiver.enabledDefault) {
				receiver.setEnabled(receiver.enabledDefault, showToast);
				restored++;
			}
		}
		return restored;
	}
}
