/*
 * Enables or disables packages through a root shell and keeps a static cache of disabled package
 * names, read once from the package manager's disabled-package listing. setEnabled tries each
 * command prefix in AppUtils.pmCommands until the app's state matches the request, and it updates
 * the cache only then.
 */
package com.rs.autorun.freeze;

import android.content.Context;
import android.util.Log;

import com.rs.device.AppConfig;
import com.rs.device.AppUtils;
import com.rs.device.RootShell;

import java.util.ArrayList;

public final class PackageFreezer {
    private static ArrayList<String> frozenPackages;

    private static String listCommand = " list packages -d";

    /**
     * Returns the app's state after the attempts, true when enabled, rather than whether the
     * change succeeded. Callers compare it with enable to tell success.
     */
    public static boolean setEnabled(Context context, String packageName, boolean enable) {
	boolean appEnabled = !enable;
	// The cache is loaded before the command, so it lists the state this change starts from; it
	// changes only on success.
	getFrozenPackages();

        for (String pmCommand : AppUtils.pmCommands) {
            String command = String.format(pmCommand + " %s %s", enable ? "enable" : "disable", packageName);
            RootShell.getInstance().runCommandForOutput(command, true);

            appEnabled = AppUtils.isAppEnabled(context, packageName);
            if (appEnabled == enable) break;
        }

	if (appEnabled != enable) Log.w(AppConfig.TAG, "freezing was unsuccessful: " + packageName);
	else if (appEnabled) frozenPackages.remove(packageName);
	else frozenPackages.add(packageName);

	return appEnabled;
    }

    /**
     * Uses the first prefix whose listing is not empty and strips the package: prefix from each
     * line. If every listing is empty, the cache stays an empty list and is not read again.
     */
    private static ArrayList<String> getFrozenPackages() {
	if (frozenPackages == null) {
	    frozenPackages = new ArrayList<>();

            for (String pmCommand : AppUtils.pmCommands) {
                String command = String.format(pmCommand + listCommand);
                String cmdResult = RootShell.getInstance().runCommandForOutput(command, true);
                if (!cmdResult.equalsIgnoreCase("")) {
                    String[] packages = cmdResult.split("\n");
                    for (String line : packages) {
                        frozenPackages.add(line.replace("package:", ""));
                    }

                    break;
                }
            }
	}

	return frozenPackages;
    }

    public static boolean isFrozen(String packageName) {
	return getFrozenPackages().contains(packageName);
    }
}
