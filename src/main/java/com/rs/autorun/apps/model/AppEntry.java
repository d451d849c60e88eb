/*
 * Holds one entry's icon, label and ResolveInfo, and at construction derives from its process name
 * whether a saved autostart setting exists, what it is, and whether the name starts with a system
 * prefix; LabelComparator orders entries by label ignoring case.
 */
package com.rs.autorun.apps.model;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.rs.autorun.misc.AutorunUtils;

import java.io.Serializable;
import java.util.Comparator;

public final class AppEntry {

    public Drawable icon;
    public String label;
    public Boolean whitelisted;
    public Boolean hasConfig;
    public Boolean autoStart = Boolean.FALSE;
    public String processName;
    public Object resolveInfo;

    public AppEntry(final Drawable icon, final String label, final ResolveInfo resolveInfo) {
        this.icon = icon;
        this.label = label;
        this.resolveInfo = resolveInfo;
        // Requires resolveInfo.activityInfo to be non-null.
        processName = resolveInfo.activityInfo.processName;
        if (AutorunUtils.getEnabledPackages(true, false).containsKey(processName)) {
            // A stored value of 1 means autostart on, any other value off; with no entry,
            // autoStart keeps its FALSE default and hasConfig is FALSE.
            autoStart = AutorunUtils.getEnabledPackages(true, false).get(processName) == 1;
            hasConfig = Boolean.TRUE;
        } else {
            hasConfig = Boolean.FALSE;
        }

        whitelisted = matchesWhitelist();
    }

    private Boolean matchesWhitelist() {
        final String[] prefixWhitelist = AutorunUtils.getSystemPrefixes().toArray(new String[0]);

        for (final String prefix : prefixWhitelist) {
            if (processName.startsWith(prefix)) {
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    public static final class LabelComparator implements Serializable,
            Comparator<AppEntry> {

        @Override
        public int compare(final AppEntry object1, final AppEntry object2) {
            final String label1 = object1.label;
            final String label2 = object2.label;
            // Both labels must be non-null.
            return label1.compareToIgnoreCase(label2);
        }
    }
}
