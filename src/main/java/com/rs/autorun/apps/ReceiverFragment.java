/*
 * Lists installed apps and their broadcast receivers, with actions to show details, freeze,
 * disable all receivers, restore defaults, open settings, launch or uninstall an app. a() builds
 * an AppLoader from the current filterMode and filterIntents, and a(Object) takes a list of
 * AppPackageInfo, fills the adapter and builds its alphabetical section index. Long-running
 * actions run on a background executor and report through Handler subclasses that hold the
 * fragment weakly and update the progress dialogs. Static fields carry the search query, selected
 * filter, first-run check and refresh handler across instances.
 */
package com.rs.autorun.apps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.e.a.r;

import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.MyApplication;
import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.apps.model.ReceiverInfo;
import com.rs.autorun.freeze.PackageFreezer;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AnalyticsConstants;
import com.rs.device.AppConfig;
import com.rs.device.AppIntents;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;
import com.rs.device.ProStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment with the list of installed apps and their receivers.
 */
public final class ReceiverFragment extends r implements androidx.appcompat.app.a.b, androidx.h.a.a.a_2 {

	/**
	 * Static, so the root and busybox checks in c(Bundle) run only for the first fragment set up
	 * while the class stays loaded.
	 */
	private static boolean firstRun = true;
	/**
	 * Shared by all instances: the query listener sets it, closing the search view resets it to
	 * "", and RefreshHandler reapplies it as the adapter filter on every refresh.
	 */
	private static String searchQuery = "";

	/**
	 * Assigned in c(Bundle) and used by the handlers, background tasks and loader; it is null
	 * before that.
	 */
	Context context;
	
	/**
	 * Filled in a(Object), emptied in s_(), and also holds sectionPositions and sections built in
	 * a(Object).
	 */
	ReceiverAdapter adapter;
	
	/**
	 * Drives listingDialog; it is also handed to every AppLoader and, through ApplyTogglesTask, to
	 * ReceiverScanner.applyToggles.
	 */
	ListingHandler listingHandler;
	
	/**
	 * Drives actionDialog for the disable-all and restore actions, fed by their background tasks.
	 */
	ActionHandler actionHandler;
	/**
	 * Static and public, so each new fragment replaces it and the handler always points at the
	 * most recently set-up instance.
	 */
	public static RefreshHandler refreshHandler;
	
	/**
	 * Holds either a non-empty search query or null, so an empty query reaches the adapter filter
	 * as null.
	 */
	private String filterText;
	/**
	 * Both dialogs stay null until first shown; handler cases that do not create a dialog check
	 * for null and isShowing before touching it.
	 */
	private ProgressDialog listingDialog = null;
	private ProgressDialog actionDialog = null;

	/**
	 * Item ids of the context menu built in onCreateContextMenu and matched in b(MenuItem); they
	 * must stay distinct because the switch picks the action by id.
	 */
	private final int ID_RESTORE = 0;
	private final int ID_MORE = 1;
	private final int ID_MANAGE = 2;
	private final int ID_UNINSTALL = 3;
	private final int ID_SWITCHTO = 4;
	private final int ID_DISABLE_ALL = 5;
	private final int ID_FREEZE = 6;
	
	/**
	 * Makes a(int) skip its first call, so registering the filter spinner in c(Bundle) does not
	 * trigger an extra reload.
	 */
	private boolean ignoreNextNavigation = true;
	
	//save last selected filter
	public static int selectedFilter = 0;
	
	/**
	 * Passed to each AppLoader built in a(); a(int) maps filter positions to values 0 to 4.
	 */
	private int filterMode = 0;
	/**
	 * Passed with filterMode to AppLoader; within this class only position 0 in a(int) assigns it,
	 * setting it to null.
	 */
	public ArrayList<String> filterIntents;
	
	
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.a(inflater, container, savedInstanceState);
		j().setProgressBarIndeterminateVisibility(false);
		return inflater.inflate(R.layout.frg_list, container, false);
	}
	
	
    @Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		
		n();
	}
	
    @Override
	public void p() {
		super.p();
		
		// With false, reloadList acts only when the adapter is empty, so an already loaded list is
		// kept.
		if (l()) reloadList(false);
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		
		// Initialize variables
		context = j();
		// The handlers must exist before the loader starts below, because a() posts to
		// listingHandler. Their constructors call b(...) to cache the dialog prefixes.
		listingHandler = new ListingHandler(ReceiverFragment.this);
		actionHandler = new ActionHandler(ReceiverFragment.this);
		refreshHandler = new RefreshHandler(ReceiverFragment.this);
		
	
		if (AppPreferences.getInstance(context).forceEnglish) {
			AppUtils.forceEnglishLocale(context);
		}
		
		//set adapter to hold package items
		adapter = new ReceiverAdapter(ReceiverFragment.this, (androidx.appcompat.app.c) j());
		a(adapter);
		// register the list for context menus
		b().setOnCreateContextMenuListener(this);
		
		// start the loading
		androidx.h.a.a.a(ReceiverFragment.this).a(1, ReceiverFragment.this);
		
		androidx.appcompat.app.a actionBar = ((MyActionbarActivity) j()).c().a();
		// The entries come from R.array.filters; their positions are the values a(int) receives
		// and maps onto filterMode.
		ArrayAdapter<CharSequence> filter_adapter = ArrayAdapter.createFromResource(actionBar.e(), R.array.filters,
				R.layout.support_simple_spinner_dropdown_item);
		filter_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		actionBar.c();
		actionBar.a(filter_adapter, ReceiverFragment.this);
		/* Check for root access and proper busybox install */
		if (firstRun) {
			// Without root an analytics event labelled "no root" is sent, then a toast and an info
			// dialog are shown on the UI thread; with root but no busybox only a toast appears.
			if (!DeviceCapabilities.isRooted()) {
				//ga_device no root
				MyApplication.getAnalyticsTracker().a(
					new com.google.android.gms.analytics.e.b()
						.a(AnalyticsConstants.eventCategory)
						.b(AnalyticsConstants.eventAction)
						.c("no root").a());
				
				j().runOnUiThread(new Runnable() {

					public void run() {
						AppUtils.showToastForDuration(context.getString(R.string.pop_norootmsg), context, Toast.LENGTH_LONG);
						AppUtils.createInfoDialog(context, AppUtils.closeButtonLabel).show();
					}
				});
			} else if (!DeviceCapabilities.isBusyBoxInstalled()) {
			    j().runOnUiThread(new Runnable() {
	 
			        public void run() {
						AppUtils.showToastForDuration(context.getString(R.string.pop_norootgrantedmsg), context, Toast.LENGTH_LONG);
			        }
			    });
			
			}
			// Cleared whatever the outcome, so later instances skip the checks.
			firstRun = false;
		}
	}

	@Override
	public void c() {
		super.c();
	}


	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		super.a(requestCode, resultCode, data);
		
		// Request code 3 is the one used for the uninstall intent in b(MenuItem). Reloading
		// afterwards drops the removed app from the list.
		if (requestCode == 3) reloadList(true);
	}


	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		
		// Cleared first so inflating R.menu.receiver does not add its items a second time.
		menu.clear();
		inflater.inflate(R.menu.receiver, menu);
		
		//if donator and pro, disable button
		if (ProStatus.isDonator && ProStatus.isPro()) {
			MenuItem donate = menu.findItem(R.id.m_re_donate);
			donate.setEnabled(false);
		}

		//we want to enable/disable search action from menu item
		final MenuItem searchItem = menu.findItem(R.id.m_re_search);
		SearchView searchView = (SearchView)searchItem.getActionView();
		// Without an action view the search item is hidden, since there is nothing to attach the
		// listeners to.
		if (searchView != null) {
			searchView.setOnQueryTextListener(new SearchView.c() {
			    public boolean a(String query) {
		    	    searchQuery = query;
		    	    // Disabled after a submit; the close listener enables it again.
		    	    searchItem.setEnabled(false);
			        filterText = !TextUtils.isEmpty(searchQuery) ? searchQuery : null;
			        adapter.getFilter().filter(filterText);
			        adapter.collapseExpanded(false);
			        	
			        return true;
			    	}
			}
			);
			//when search view is closed, restore
			searchView.setOnCloseListener(new SearchView.b() {

				@Override
				public boolean a() {
					// This listener leaves the adapter filter as it is; RefreshHandler picks up
					// the empty query on its next run.
					searchQuery = "";
					searchItem.setEnabled(true);
					return false;
				}
			});
		}
		else {
			searchItem.setVisible(false);
		}
	}
	
	@Override
	public boolean a(MenuItem item) {
		
		// Handled items fall through to super.a(item), unknown ids return false at once; 6 and 4
		// are dialog ids passed to showDialog.
		switch (item.getItemId()) {
		//force reload menu item
		case R.id.m_re_refresh:
			reloadList(true);
			break;
		case R.id.m_re_restore:
			j().showDialog(6);
			break;
		case R.id.m_re_settings:
			Intent intent = new Intent(context, AutorunPreferencesActivity.class);
			a(intent);
			break;
		case R.id.m_re_donate:
			AppUtils.openPlayStore(context);
			break;
		case R.id.m_re_help:
			j().showDialog(4);
			break;
		default:
			return false;
		}
		return super.a(item);
	}

	
	/**
	 * Context menu, when user long press on a package name
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.cont_head);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AppPackageInfo app = adapter.getApp(info.position);
		menu.add(Menu.NONE, ID_MORE, Menu.NONE, R.string.cont_more);
		menu.add(Menu.NONE, ID_FREEZE, Menu.NONE, R.string.cont_freeze);
		// A frozen package gets only details, freeze and uninstall; restore, disable all, manage
		// and switch-to appear only for unfrozen ones.
		if (!PackageFreezer.isFrozen(app.packageName)) {
			menu.add(Menu.NONE, ID_RESTORE, Menu.NONE, R.string.cont_restore);
			menu.add(Menu.NONE, ID_DISABLE_ALL, Menu.NONE, R.string.cont_disable_all);
			menu.add(Menu.NONE, ID_MANAGE, Menu.NONE, R.string.cont_manage);
			menu.add(Menu.NONE, ID_SWITCHTO, Menu.NONE, R.string.cont_switchto);
		}
		menu.add(Menu.NONE, ID_UNINSTALL, Menu.NONE, R.string.cont_uninstall);
	}

	/**
	 * Context menu item selections handler
	 */
	@Override
	public boolean b(MenuItem aItem) {

		AppPackageInfo app;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		
		// Any index exception from here on is answered with the pop_nosuchprocess toast below.
		try {
			app = adapter.getApp(info.position);
			switch (aItem.getItemId()) {
			case ID_MORE:
				ReceiverDetailsDialog.showReceiverDetails(app, ((androidx.appcompat.app.c) j()));
				break;
			case ID_MANAGE:
				a(AppIntents.createAppSettingsIntent(app.packageName));
				break;
			case ID_SWITCHTO:
				a(AppIntents.getLaunchIntent(context, app.packageName));
				break;
			case ID_UNINSTALL:
				// Request code 3 ties the result to a(int, int, Intent), which reloads the list;
				// if C is null the IllegalStateException is caught by the general handler and only
				// logged.
				Intent intent = AppIntents.createUninstallIntent(app.packageName);
				if (C == null) {
			            throw new IllegalStateException("Fragment " + this
			                    + " not attached to Activity");
				}
				C.a(this, intent, 3);
				break;
			case ID_FREEZE:
				// Needs both Pro flags, otherwise the Pro purchase screen opens; the current
				// frozen state is passed as the flag, so a frozen package gets true, and the rows
				// are redrawn.
				if ((ProStatus.isDonator && ProStatus.isPro())) {
					String pkg = app.packageName;
					boolean isFrozen = PackageFreezer.isFrozen(pkg);
					PackageFreezer.setEnabled(context, pkg, isFrozen);
					
					b().invalidateViews();
				}
				else {
					AutorunUtils.openBuyProVersion(context);
				}
					
				break;
			case ID_DISABLE_ALL:
				// Allowed with both Pro flags, or while ReceiverScanner.loadDbPackages() returns
				// less than 10: at 9 it runs, at 10 the pop_pro_enable_more text is shown
				// formatted with 10.
				if ((ProStatus.isDonator && ProStatus.isPro()) || (ReceiverScanner.loadDbPackages() < 10)) {
					// Packages in ignoredPackages, and system apps while systemEnabled is off, are
					// refused with a toast before anything changes.
					if(ReceiverScanner.ignoredPackages.contains(app.packageName))
					{
						Log.v(AppConfig.LOG_TAG, "app disable not allowed: " + app.packageName);
						AppUtils.showToast(j().getText(R.string.pop_prohibited_app), j());
						break;
					}
					
					if (!AppPreferences.getInstance(j()).systemEnabled && app.systemApp) {
						Log.v(AppConfig.LOG_TAG, "system disable is not enabled" );
						
						AppUtils.showToast(j().getString(R.string.pop_system_app), j());
						break;
					}
					
					
					boolean adbEnabled = DeviceCapabilities.isAdbEnabled(j());
					// ADB is switched on when off; this method does not switch it back.
					if (!adbEnabled) DeviceCapabilities.setAdbEnabled(true);
					
					// SHOW_DIALOG is queued before the task starts, so the handler creates
					// actionDialog before the task's progress messages arrive in the same queue.
					actionHandler.sendMessage(
							actionHandler.obtainMessage(ActionHandler.SHOW_DIALOG, b(R.string.dialog_disable_receivers)));
						
					runInBackground(new Runnable() {

						public void run() {
							// Runs on the executor thread; all dialog changes go through
							// actionHandler messages.
							HashMap<String, ReceiverInfo> receivers = app.getReceivers(context);
							
							// arg1 carries the receiver count, which becomes the bar's maximum.
							actionHandler.sendMessage(actionHandler.obtainMessage(ActionHandler.SHOW_DETERMINATE, receivers.size(), 0));
							
							for (ReceiverInfo receiver : receivers.values()) {
								// Receivers that are already disabled are skipped and send no
								// progress message.
								if (receiver.isEnabled()) {
									receiver.setEnabled(Boolean.FALSE, false);
									refreshHandler.sendEmptyMessage(126); // Force refresh of the listing
									actionHandler.sendMessage(actionHandler.obtainMessage(ActionHandler.SET_MESSAGE, receiver.className));
								}
							}
							actionHandler.sendMessage(actionHandler.obtainMessage(ActionHandler.DISMISS_DIALOG, null));
	
							// updateAppEntry runs once for the package after the loop, before the
							// list reloads.
							AutorunUtils.updateAppEntry(j(), app.packageName);
							
							reloadList(true);
						}
					});
				}
				else
				{
					Log.v(AppConfig.LOG_TAG, "not donated");
					AppUtils.showToast((CharSequence) String.format(j().getText(R.string.pop_pro_enable_more)
						.toString(), Integer.valueOf(10)), j());
				}
				break;
			// Restore has none of the Pro, ignored-package or system-app checks, resets every
			// receiver and calls updateAppEntry once per receiver.
			case ID_RESTORE:
					actionHandler.sendMessage(
							actionHandler.obtainMessage(ActionHandler.SHOW_DIALOG, b(R.string.dialog_restore_receivers)));
						
					runInBackground(new Runnable() {

						public void run() {
							HashMap<String, ReceiverInfo> receivers = app.getReceivers(context);
							
							actionHandler.sendMessage(actionHandler.obtainMessage(ActionHandler.SHOW_DETERMINATE, receivers.size(), 0));
							
							for (ReceiverInfo receiver : receivers.values()) {
								receiver.restoreDefault();
								AutorunUtils.updateAppEntry(context, receiver.packageName);
								actionHandler.sendMessage(actionHandler.obtainMessage(ActionHandler.SET_MESSAGE_FOR_RESTORE, receiver.className));
								
							}
							actionHandler.sendMessage(actionHandler.obtainMessage(ActionHandler.DISMISS_DIALOG, null));
														
							reloadList(true);
						}
					});
				break;
			default:
				break;
			}
						
		} catch (ArrayIndexOutOfBoundsException e) {
			AppUtils.showToastForDuration(b(R.string.pop_nosuchprocess), context, Toast.LENGTH_LONG);
		} catch (IndexOutOfBoundsException e) {
			AppUtils.showToastForDuration(b(R.string.pop_nosuchprocess), context, Toast.LENGTH_LONG);
		} catch (Exception e) { 
			Log.e(AppConfig.LOG_TAG, "Error at context item select item id:" + aItem.getItemId(), e);
		}
		// Returned in every case, also after a caught exception.
		return super.b(aItem);
	}
	
	/**
	 * A fresh single-thread executor per call; shutdown() right after execute still runs the
	 * queued runnable, refuses new work and lets the thread end when it finishes.
	 */
	public static void runInBackground(final Runnable runnable) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
	}
	
	/**
	 * This handler will be updating the progress bar in Listing receivers dialog.
	 */
	static final class ListingHandler extends Handler {

		/**
		 * A weak reference, so a queued message does not keep the fragment reachable;
		 * handleMessage returns once it is cleared or the fragment is inactive.
		 */
		private final WeakReference<ReceiverFragment> ref;
		private final String listingPrefix;
		private final String restorePrefix;

		ListingHandler(final ReceiverFragment container) {
			ref = new WeakReference<ReceiverFragment>(container);
			listingPrefix = container.b(R.string.dialog_listing_receivers)+"\n\n";
			restorePrefix = container.b(R.string.dialog_restore_receivers)+"\n\n";
		}

		
		public void handleMessage(android.os.Message msg) {
			ReceiverFragment container = ref.get();
			if (container == null) return;
			
			// If container is not active, don't change anything.
			if (!container.l() || !container.m()) return;
			
			// 0 dismisses; 1 and 2 advance the bar and show the listing or restore prefix plus
			// msg.obj; 3 resets progress and sets the maximum from arg1; 4 dismisses and toasts
			// the count in arg1; 5 opens a new dialog.
			switch (msg.what) {
			case 0:
	            if (container.listingDialog != null && container.listingDialog.isShowing()) {
	                container.listingDialog.dismiss();
	            }
				break;
			case 1:
	            if (container.listingDialog != null && container.listingDialog.isShowing()) {
	            	container.listingDialog.setMessage(listingPrefix+msg.obj);
	            	container.listingDialog.incrementProgressBy(1);
	            }
				break;
			case 2:
	            if (container.listingDialog != null && container.listingDialog.isShowing()) {
	            	container.listingDialog.setMessage(restorePrefix+msg.obj);
	            	container.listingDialog.incrementProgressBy(1);
	            }
				break;
			case 3:
	            // Case 3 creates the dialog when none exists yet, so setMax also works before
	            // message 5 has been handled.
	            if (container.listingDialog == null) {
	                container.showListingDialog(container.b(R.string.dialog_listing_receivers));
	            }
	            container.listingDialog.setProgress(0);
	            container.listingDialog.setMax(msg.arg1);
				break;
			case 4:
	            if (container.listingDialog != null && container.listingDialog.isShowing()) {
	            	container.listingDialog.dismiss();
	            }
	            AppUtils.showToast(String.format(container.b(R.string.pop_n_receivers_restored),
	            		Integer.valueOf(msg.arg1)), container.j());
				break;
			case 5:
				container.showListingDialog(container.b(R.string.dialog_listing_receivers));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Replaces listingDialog with a new cancelable horizontal dialog at 0; message 3 sets its
	 * maximum.
	 */
	public void showListingDialog(String message) {
		listingDialog = new ProgressDialog(j());
		listingDialog.setCancelable(true);
		listingDialog.setMessage(message);
		listingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		listingDialog.setProgress(0);
		listingDialog.show();
	}
	
	public void reloadList(boolean forced) {
	
		// Needs forced or an empty adapter, and the platform check; running on the UI thread lets
		// the background tasks call it too.
		if ((forced || adapter.isEmpty()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			j().runOnUiThread(new Runnable() {
				
				public void run() {
					androidx.h.a.a.a(j()).b(1, ReceiverFragment.this);
					
				}
			});
		}
	}
	
	/**
	 * This handler will be updating the progress bar in managing receivers dialog.
	 */
	static final class ActionHandler extends Handler {
	
		/**
		 * Sent only by the disable-all and restore tasks in b(MenuItem), in the order SHOW_DIALOG,
		 * SHOW_DETERMINATE, SET_MESSAGE or SET_MESSAGE_FOR_RESTORE per receiver, then
		 * DISMISS_DIALOG.
		 */
		private static final int SHOW_DIALOG = 9;
		private static final int DISMISS_DIALOG = 8;
		private static final int SHOW_DETERMINATE = 7;
		private static final int SET_MESSAGE_FOR_RESTORE = 10;
		private static final int SET_MESSAGE = 6;
		
		private final WeakReference<ReceiverFragment> ref;
		/**
		 * disablePrefix goes with SET_MESSAGE and restorePrefix with SET_MESSAGE_FOR_RESTORE; the
		 * two line breaks put the receiver name below the heading.
		 */
		private final String disablePrefix;
		private final String restorePrefix;
		
		ActionHandler(final ReceiverFragment container) {
			ref = new WeakReference<ReceiverFragment>(container);
			disablePrefix = container.b(R.string.dialog_disable_receivers)+"\n\n";
			restorePrefix = container.b(R.string.dialog_restoring_receivers)+"\n\n";
		}
	
		
		public void handleMessage(android.os.Message msg) {
			ReceiverFragment container = ref.get();
			if (container == null) return;
			
			// If container is not active, don't change anything.
			if (!container.l() || !container.m()) return;
			
			switch (msg.what) {
			case SHOW_DIALOG:
				
				// A new dialog is built on every SHOW_DIALOG; msg.obj must be non-null because
				// toString() is called on it.
				container.actionDialog = new ProgressDialog(container.j());
				container.actionDialog.setCancelable(true);
				container.actionDialog.setMessage(msg.obj.toString());
				container.actionDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				container.actionDialog.setProgress(0);
				container.actionDialog.show();
				break;
			case DISMISS_DIALOG:
		    	if (container.actionDialog != null && container.actionDialog.isShowing()) {
					container.actionDialog.dismiss();
		    	}
				break;
				
			case SET_MESSAGE_FOR_RESTORE:
		    	if (container.actionDialog != null && container.actionDialog.isShowing()) {
	            	container.actionDialog.setMessage(restorePrefix+msg.obj);
	            	container.actionDialog.incrementProgressBy(1);
	            }
				break;

			case SHOW_DETERMINATE:
		    	// If the dialog was cancelled, this and the later progress messages change
		    	// nothing.
		    	if (container.actionDialog != null && container.actionDialog.isShowing()) {
		    		container.actionDialog.setProgress(0);
		    		container.actionDialog.setMax(msg.arg1);
				}
				break;
				
			case SET_MESSAGE:
		    	if (container.actionDialog != null && container.actionDialog.isShowing()) {
	            	container.actionDialog.setMessage(disablePrefix+msg.obj);
	            	container.actionDialog.incrementProgressBy(1);
	            }
				break;
			default:
				break;
			}
		}
	};
	
	public static final class RefreshHandler extends Handler {
		private final WeakReference<ReceiverFragment> ref;
		
		public RefreshHandler(final ReceiverFragment container) {
			ref = new WeakReference<ReceiverFragment>(container);
		}
		
		public void handleMessage(Message msg) {
			ReceiverFragment container = ref.get();
			if (container == null) return;
			
			//If container is not active, don't change anything
			if (!container.l() || !container.m()) return;
			
			switch(msg.what) {
			// Swaps in the AppPackageInfo from obj when given, redraws the rows, then reapplies
			// the search query; the disable loop sends 126 without obj, so only redraw and filter
			// run.
			case 126:
				if (msg.obj != null) container.adapter.replace((AppPackageInfo) msg.obj);
				container.b().invalidateViews();
				
		        container.filterText = !TextUtils.isEmpty(searchQuery) ? searchQuery : null;
		        container.adapter.getFilter().filter(container.filterText);
		        container.adapter.collapseExpanded(false);
		        	
			}
		}
	}


	@Override
	public androidx.h.b.b<List<AppPackageInfo>> a() {
		
		// Message 5 opens the listing dialog before the loader runs. filterMode and filterIntents
		// are read at this point, so they must be set before reloadList.
		listingHandler.sendMessage(
				listingHandler.obtainMessage(0x5, 0, 0));
		// A new AppLoader is built on every call and receives listingHandler together with the
		// filter settings.
		return new AppLoader(context, filterMode, filterIntents, listingHandler);
	}


	@Override
	public void a(Object list) {
		List<AppPackageInfo> items = (List<AppPackageInfo>) list;
		
	    // Message 0 dismisses the listing dialog before the adapter is filled.
	    listingHandler.sendMessage(
				listingHandler.obtainMessage(0x0, 0, 0));
		adapter.setRunningPackages(AutorunUtils.getRunningProcesses(j()));
		adapter.setItems(items);
		
		// build the alphabetical section index of the list
		if (adapter.items != null) {
			// Goes from the end so the last put for each first letter has the smallest index. With
			// "Apple" at 0 and "Avast" at 1, "A" maps to 0. An empty or null label throws; the
			// error is caught, logged and the item is skipped.
			// The letters of an earlier list are dropped first.
			adapter.sectionPositions.clear();
			for (int i = adapter.items.size() - 1; i >= 0; i--) {
				try {
					String label = adapter.items.get(i).label;
					adapter.sectionPositions.put(label.substring(0, 1).toUpperCase(), i);
				} catch (Exception e) {
					Log.e(AppConfig.LOG_TAG, "Error at buildSectionsIndex: " + e.getMessage());
				}
			}
			// The keys are copied and sorted into sections: labels "apple" at 0 and "Bob" at 1
			// give ["A", "B"].
			Iterator<String> keys = adapter.sectionPositions.keySet().iterator();
			ArrayList<String> sectionList = new ArrayList<String>();
			while (keys.hasNext()) {
				sectionList.add(keys.next());
			}
			Collections.sort(sectionList);
			adapter.sections = new String[sectionList.size()];
			sectionList.toArray(adapter.sections);
		}
		((MyActionbarActivity) j()).weakHandler.sendEmptyMessage(1);
	}


	@Override
	public void s_() {
		((MyActionbarActivity) j()).weakHandler.sendEmptyMessage(0);
		// Both are set to null between weakHandler messages 0 and 1.
		adapter.setRunningPackages(null);
		adapter.setItems(null);
		((MyActionbarActivity) j()).weakHandler.sendEmptyMessage(1);
		
	}


	@Override
	public boolean a(int position) {
		// ignore the first navigation callback
		if (ignoreNextNavigation) {
			ignoreNextNavigation = false;
		}
		else {
			adapter.collapseExpanded(false);
			// Positions 0, 3, 4, 5 and 6 set filterMode to 0, 1, 2, 3 and 4, store the position
			// and reload; 2 and 1 open dialog 7 or 11 and return without reloading; other
			// positions reload with the mode unchanged.
			switch (position) {
			case 5:
				filterMode = 3;
				selectedFilter = position;
				break;
			case 3:
				filterMode = 1;
				selectedFilter = position;
				break;
			case 4:
				filterMode = 2;
				selectedFilter = position;
				break;
			case 6:
				filterMode = 4;
				selectedFilter = position;
				break;
			case 2:
				j().showDialog(7);
				return true;
			case 1:
				if (AppPackageInfo.supportsInstallTimes()) {
					j().showDialog(11);
				}
				else {
					// selectedFilter, still holding the earlier choice, is passed back here.
					AppUtils.showToastForDuration(b(R.string.pop_not_available_pre_gingerbread), context, Toast.LENGTH_LONG);
					((MyActionbarActivity) j()).c().a().a(selectedFilter);
				}
				return true;
			case 0:
				filterMode = 0;
				// Only the unfiltered mode clears filterIntents.
				filterIntents = null;
				selectedFilter = position;
				break;
			default:
				break;
			}
			reloadList(true);
		}
		return true;
	}
}
