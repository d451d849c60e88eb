package com.rs.autorun;

import android.content.DialogInterface;

import com.rs.autorun.receiver.ReceiverFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A choice in ActionbarActivity's filter dialog (7): the receiver list is loaded again with the
 * intent actions of the chosen group, or with all receivers for the first choice, "all".
 */
final class FilterSelectListener implements DialogInterface.OnClickListener {
	private final ActionbarActivity activity;
	private final HashMap groups;
	private final ArrayList<String> choices;

	FilterSelectListener(ActionbarActivity activity, HashMap groups, ArrayList<String> choices) {
		this.activity = activity;
		this.groups = groups;
		this.choices = choices;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ReceiverFragment fragment = (ReceiverFragment) activity.contentFragment;
		fragment.filterIntents = which == 0 ? null : (ArrayList) groups.get(choices.get(which));
		fragment.loadApps(true);
	}
}
