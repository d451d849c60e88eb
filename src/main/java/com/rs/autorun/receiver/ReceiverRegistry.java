package com.rs.autorun.receiver;

import android.content.Context;
import android.database.Cursor;

import com.rs.autorun.apps.model.IntentFilters;
import com.rs.autorun.db.DbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The receivers that the scan stored, as the middle version's receiver list reads them.
 */
public final class ReceiverRegistry {

	private ReceiverRegistry() {
	}

	/** The filter groups of dialog 7: a name each, with the intent actions it stands for. */
	public static HashMap<CharSequence, ArrayList<String>> getFilterMap(Context context) {
		return IntentFilters.getFilterGroups(context);
	}

	/**
	 * Receiver count by package, for every package with receivers, or with intents given, for the
	 * packages that have a receiver for one of them.
	 */
	static HashMap<String, Integer> countReceivers(List<String> intents) {
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		if (intents == null) {
			addCounts(counts, DbAdapter.getInstance().getReceiverSummary());
		} else {
			for (String intent : intents) {
				addCounts(counts, DbAdapter.getInstance().getReceiverSummaryForIntent(intent));
			}
		}
		return counts;
	}

	/** Column 0 of the summary is the package, column 1 its receiver count. */
	private static void addCounts(HashMap<String, Integer> counts, Cursor summary) {
		while (summary.moveToNext()) {
			counts.put(summary.getString(0), summary.getInt(1));
		}
		summary.close();
	}
}
