/*
 * Runnable that applies the toggle state of the fragment's adapter items through ReceiverScanner,
 * then forces the list to reload.
 */
package com.rs.autorun.apps;

public final class ApplyTogglesTask implements Runnable {

	final ReceiverFragment fragment; 
	
	
	public ApplyTogglesTask(ReceiverFragment fragment) {
		this.fragment = fragment;
		
	}
	
	@Override
	public void run() {
		ReceiverScanner.applyToggles(fragment.context, fragment.adapter.items, fragment.listingHandler);
		fragment.reloadList(true);
	}

}
