package model;

import java.util.Comparator;

/**
 * Orders AppInfos by label, ignoring case.
 */
public class AppNameComparator implements Comparator<AppInfo> {
	@Override
	public int compare(AppInfo a, AppInfo b) {
		return a.label.compareToIgnoreCase(b.label);
	}
}
