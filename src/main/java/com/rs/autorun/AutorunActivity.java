/*
 * Shows a list of startup apps, each marked as running or not, disabled or enabled, and as system
 * app or self restarter, and lets the user act on an entry through a context menu. onCreate reads
 * preferences and sets up the donation and banner state, the list adapter and the row animation;
 * onStart reloads preferences, turns prevention on or off through ProcessUtils, and calls
 * loadProcesses. loadProcesses runs getProcesses on a background thread, which then posts
 * uiUpdater to the UI thread. The fields apps and runningProcesses are written by that thread and
 * read by bindRow when rows are drawn. Dialogs are opened by numeric id through showDialog.
 */
package com.rs.autorun;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.Mobclix;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.misc.AutorunPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.misc.ProcessStore;
import com.rs.autorun.misc.ProcessUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import common.AdBanner;
import common.AppChecker;
import common.AppInfo;
import common.Config;
import common.Utils;

public class AutorunActivity  extends ListActivity {

	LayoutInflater inflater;

	PackageManager packageManager;
	ProgressDialog progressDialog = null;
	protected Context mContext;
	/**
	 * Context menu item ids, used as case labels in onContextItemSelected, so they must stay
	 * distinct compile-time constants.
	 */
	protected final int disableItemId = 0;
	protected final int moreItemId = 1;
	protected final int manageItemId = 2;
	protected final int uninstallItemId = 3;
	protected final int switchItemId = 4;
	/**
	 * Defaults that onCreate replaces from the launching intent's extras when those extras are
	 * present.
	 */
	protected Boolean showAppProcesses = true;
	protected Boolean showServiceProcesses = false;
	protected AppAdapter adapter;
	protected Drawable dialogIcon;
	protected CharSequence dialogMessage;
	protected CharSequence dialogTitle;
	/**
	 * Maps process names to values; bindRow only checks its keys. getProcesses reassigns it on the
	 * loader thread.
	 */
	HashMap runningProcesses;
	boolean showSystem;
	private AdBanner bannerAds;
	private LinearLayout bannerLayout;
	/**
	 * onStart shows the banner and onStop hides it only while this is true; the donation checks
	 * and the network check set it.
	 */
	private Boolean bannerVisible = false;
	private boolean prevent;
	private boolean showStartDialog;
	private boolean forceEnglish;
	private boolean cnModeEnabled;
	
	
	/**
	 * getProcesses assigns a new sorted list here rather than filling the list that was handed to
	 * the adapter in onCreate.
	 */
	ArrayList apps = null;
	private Runnable processLoader;
	private SharedPreferences prefs;
	private Boolean enableSystem;
	private String donator;

	/**
	 * Posted to the UI thread by getProcesses once a load has finished.
	 */
	Runnable uiUpdater = new UiUpdater(this);
	
	final Handler handler = new ProcessHandler(this);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		
		AppInfo.quietLog = true;
		ProcessUtils.init();

		Context appContext = this.getApplicationContext();
		// The startup and help texts are formatted once here with the app name and version, and
		// are read later when dialogs 2 and 0 are built.
		ProcessUtils.startupMessage = String.format(appContext.getString(R.string.dialog_startup), AppInfo.appName, AppInfo.appVersion);
		ProcessUtils.helpMessage = String.format(appContext.getString(R.string.dialog_help), AppInfo.appName, AppInfo.appVersion);
		AppChecker.oldDonateMessage = appContext.getString(R.string.pop_old_donate_app);
		AppChecker.noNetworkMessage = appContext.getString(R.string.pop_no_network);

		Mobclix.onCreate(this);
		mContext = this;
		
		// Strings for the error dialog, passed to Utils under the keys title, message, yes, no and
		// prepmail.
		TreeMap errorStrings = new TreeMap();
		errorStrings.put("title", mContext.getString(R.string.dialog_error_title));
		errorStrings.put("message", mContext.getString(R.string.dialog_error));
		errorStrings.put("yes", mContext.getString(R.string.btn_yes));
		errorStrings.put("no", mContext.getString(R.string.btn_no));
		errorStrings.put("prepmail", mContext.getString(R.string.pop_preparingmail));
		Utils.setStrings(mContext, errorStrings);
		
		// Must follow the assignment of mContext, which loadPreferences uses, and must precede the
		// reads of forceEnglish, donator and showStartDialog below.
		loadPreferences();
		
		// Switches this context's resources to the US locale; strings fetched above, such as the
		// startup and help texts, keep the language they were read in.
		if(forceEnglish) {
			Configuration conf = new Configuration(mContext.getResources().getConfiguration());
			conf.locale = Locale.US;
			mContext.getResources().updateConfiguration(conf, null);
		}
		
		bannerAds = new AdBanner();
		bannerLayout = (LinearLayout)findViewById(R.id.banner_adview);

		if(Config.checkDonor(mContext))
			this.updateDonationState(false);

		// A stored donator name starts a background check; an empty one shows the donation banner
		// instead.
		if(!Config.donorCheckDisabled) {
			if (!donator.equalsIgnoreCase("")) {
				/* do a donation check in the background */
				new DonatorCheckTask(this).execute(this.donator);
			} else { 
				/* show donate */
				bannerVisible = true;
			}

			// When checkAccess returns false, a toast reports no network and the banner is hidden
			// again, overriding what was set just above.
			Boolean reallyChecked = AppChecker.checkAccess(mContext, false);
			if(reallyChecked == false) {
				AppChecker.showToast(AppChecker.noNetworkMessage, Toast.LENGTH_LONG, mContext);
				bannerVisible = false;
				bannerAds.hide();
			}
		}
			
		ProcessStore.setContext(mContext);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showAppProcesses = extras.getBoolean(AppInfo.packageName+".AppProcesses",true);
			showServiceProcesses = extras.getBoolean(AppInfo.packageName+".ServiceProcesses",false);	
		}
		
		packageManager = getPackageManager();
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The list starts empty; it fills only after onStart calls loadProcesses.
		apps = new ArrayList();
		adapter = new AppAdapter(this,this,apps);
		setListAdapter(adapter);
		this.registerForContextMenu(this.getListView());
		this.getListView().setOnItemClickListener(new ItemClickListener(this));

		// Each row fades in over 200 ms while sliding down over 100 ms; the 0.5 delay starts each
		// row half an animation duration after the row before it.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// A Y offset of -1.0 relative to the row itself starts the slide one row height above its
		// final place.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

		ListView lv = getListView();
		lv.setAlwaysDrawnWithCacheEnabled(true);
		lv.setLayoutAnimation(controller);

		// Dialog 2 is the startup text; dialog 3 below offers to move the app off external
		// storage.
		if(showStartDialog)
			showDialog(2);

		if(AppChecker.isOnExternalStorage(mContext, mContext.getPackageName())) {
			Log.i(AppInfo.logTag, "app on external storage");
			showDialog(3);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AppInfo.flurryKey());
		// Keeps the previous donator name, so a change made in the settings screen triggers
		// updateDonationState with a toast.
		String oldDonator = donator;
		this.loadPreferences();

		if(prevent) {
			ProcessUtils.restartPreventionAlarm(mContext);

			// These extra keys are the ones AutorunService.handleIntent reads; the cnmodeEnabled
			// preference travels as chuck.
			Bundle extras = new Bundle();
			extras.putBoolean("prevent", prevent);
			extras.putBoolean("chuck",cnModeEnabled );
			extras.putBoolean("system",enableSystem );

			ProcessUtils.applyPrevention(mContext, true, extras);
		} else {
			ProcessUtils.applyPrevention(mContext, false, null);
			ProcessUtils.stopPreventionAlarm(mContext);
		}
		
		if(!donator.equalsIgnoreCase(oldDonator) && !Config.donorCheckDisabled)
			updateDonationState(true);
		
		if(bannerVisible)
			showBanner();
		
		// The list is reloaded on every start, so changes such as showSystem take effect on
		// returning from settings.
		loadProcesses();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!AppInfo.quietLog)
			Log.i(AppInfo.logTag,"MainActivity onResume");
	}
	
	@Override
	protected void onPause() {			
		super.onPause();
		if(!AppInfo.quietLog)
			Log.i(AppInfo.logTag,"MainActivity onPause");
		// The process store is saved and then closed each time the activity leaves the foreground.
		ProcessStore.save();
		ProcessStore.close();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(bannerVisible)
			bannerAds.hide();
		if(!AppInfo.quietLog)
			Log.i(AppInfo.logTag,"MainActivity onStop");
		FlurryAgent.onEndSession(this);
		Mobclix.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog = null;
		String event = null;
		
		switch (id) {
			case 0:
				AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
				helpDialog.setView(AppChecker.createMessageView(ProcessUtils.helpMessage, this))
					.setCancelable(false)
					.setNeutralButton(getString(R.string.btn_close), new HelpCloseListener(this));
					dialog = helpDialog.create();
					event = "helpDialog";
				break;
	        case 1:
	            AlertDialog.Builder builder = null;
	            builder = new AlertDialog.Builder(this);
	            builder
	            .setMessage(dialogMessage)
	            .setCancelable(false)
	            .setIcon(dialogIcon)
	            .setTitle(dialogTitle)
	            .setNeutralButton(getString(R.string.btn_close), new DetailsCloseListener(this));
	            dialog = builder.create();
	            event = "moreDetailsDialogProcman";
	            break;
	        case 2:
				AlertDialog.Builder startupDialog = new AlertDialog.Builder(this);
				startupDialog.setView(AppChecker.createMessageView(ProcessUtils.startupMessage, this))
					.setCancelable(false)
					.setNeutralButton(getString(R.string.btn_close), new StartCloseListener(this));
					dialog = startupDialog.create();
					event = "startDialog";
	        	break;
			case 3:
	            AlertDialog.Builder externalDialog = null;
	            externalDialog = new AlertDialog.Builder(this);
				externalDialog
				.setMessage(getString(R.string.dialog_external))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.btn_later), new LaterListener(this))
				.setPositiveButton(getString(R.string.btn_moveit), new MoveListener(this));

				dialog = externalDialog.create();
				event = "externalDialog";
				break;
		}
		if(event != null)
			FlurryAgent.onEvent(event, null);

		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 1 is built only once, so its message, icon and title are reset here from the
		// fields on every show.
		switch(id) {
			case 1:
				((AlertDialog)dialog).setMessage(dialogMessage);
				((AlertDialog)dialog).setIcon(dialogIcon);
				((AlertDialog)dialog).setTitle(dialogTitle);
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		boolean result = super.onCreateOptionsMenu(menu);
		// Item ids 1, 2, 4 and 5 must match the cases in onOptionsItemSelected.
		menu.add (0, 1, 0, R.string.menu_refresh).setIcon(android.R.drawable.ic_menu_rotate);
		menu.add (0, 2, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add (0, 4, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_manage);
		menu.add (0, 5, 0, R.string.menu_donate).setIcon(R.drawable.love);
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		String event = null;

		switch (item.getItemId()) {
		case 1:
			event = "refreshMenu";
			this.loadProcesses();
			break;
		case 2:
			event = "helpMenu";
			showDialog(0);
			break;
		case 4:
			event = "settingsMenu";
			startActivity(new Intent(mContext, AutorunPreferences.class));
			break;
		case 5:
			event = "donateMenu";
			// When no activity can handle the donate intent, the error is only logged.
			try {
				startActivity(AppChecker.donateIntent());
			} catch (ActivityNotFoundException e) {
				Log.e(AppInfo.logTag,"No browser installed");
			}
			break;
		}
		
		FlurryAgent.onEvent(event, null);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.cont_head);
		menu.add(Menu.NONE, disableItemId, Menu.NONE, R.string.cont_disable);
		menu.add(Menu.NONE, moreItemId, Menu.NONE, R.string.cont_more);
		menu.add(Menu.NONE, manageItemId, Menu.NONE, R.string.cont_manage);
		menu.add(Menu.NONE, uninstallItemId, Menu.NONE, R.string.cont_uninstall);
		menu.add(Menu.NONE, switchItemId, Menu.NONE, R.string.cont_switchto);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// The menu position selects the adapter entry; an index outside the adapter is caught
		// below and shown as a toast.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo)item.getMenuInfo();

		Intent intent;
		String target;
		AppEntry ai;
		
		try {
			ai = adapter.getItem(menuInfo.position);
			switch (item.getItemId()) {
				case disableItemId:
					// Animates the status text view of the row that was long-pressed.
					disableWithAnimation(ai, menuInfo.targetView.findViewById(R.id.pstatus));
					break;
	
				case moreItemId:
					dialogIcon = ai.icon;
					dialogTitle = ai.label + " " + getString(R.string.dialog_details);
					// With label Foo and process com.foo, the message reads "Name: Foo", a blank
					// line, then "Package: com.foo"; onPrepareDialog copies it into dialog 1.
					dialogMessage = "Name: " + ai.label + "\n\n";
					dialogMessage = dialogMessage + "Package: " + ai.processName + "\n";
					showDialog(1);
	
					break;
	
				case manageItemId:
					target = ai.processName;
					intent = AppChecker.appInfoIntent(target);
					startActivity(intent);
					break;
	
				case uninstallItemId:
					target = ai.processName;
					// The process name is used as the package name in a package: URI, and
					// ACTION_DELETE opens the system uninstall screen for it.
					Uri pkgURI = Uri.parse("package:" + target);
					intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(pkgURI);
					startActivity(intent);
					break;
				case switchItemId:
					startActivity(AppChecker.switchToIntent(mContext, ai.processName));
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			AppChecker.showToast(getString(R.string.pop_nosuchprocess), Toast.LENGTH_LONG, mContext);
		} catch (IndexOutOfBoundsException e) {
			AppChecker.showToast(getString(R.string.pop_nosuchprocess), Toast.LENGTH_LONG, mContext);
		} catch (Exception e) {
			Log.e(AppInfo.logTag,"Error at context item select item id:"+item.getItemId());
		}
		return super.onContextItemSelected(item);
	}

	void disableWithAnimation(AppEntry ai, View view) {
		// Whitelisted apps can be changed only when the enableSystem preference is on; otherwise a
		// toast is shown and nothing else happens.
		if(!enableSystem && ai.whitelisted) {
			AppChecker.showToast(getString(R.string.pop_system_app), Toast.LENGTH_SHORT, mContext);
		} else {
			TextView tv = (TextView)view;
			Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.slideout);
			Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slidein);
			tv.startAnimation(slideOut);		
			// The listener receives the entry, the view and the slide-in animation, to carry on
			// once the slide-out has ended.
			slideOut.setAnimationListener(new AnimationFinishListener(this, ai, tv, slideIn));
		}
	}

	private void loadProcesses() {
		// Start a new thread to load the application list
		processLoader = new ProcessLoader(this);
		Thread thread = new Thread(null, processLoader, "ProcessLoadBackground");
		thread.start();
		// The two true arguments make the progress dialog indeterminate and cancelable by the
		// user.
		progressDialog = ProgressDialog.show(this,
				getString(R.string.dialog_pleasewait_title),
				getString(R.string.dialog_listing_processes), true, true);
	}

	/**
	 * Each view is checked for null, so a row layout may leave out any of them.
	 */
	protected final void bindRow(AppEntry ai, RowHolder holder) {
		if (holder.iconView != null)
			holder.iconView.setImageDrawable(ai.icon);
		if (holder.nameView != null) {
			holder.nameView.setText(ai.label);
			holder.nameView.setSelected(true);
		}
		if (holder.runningView != null) {
			// A row shows the running text only when its process name is a key of
			// runningProcesses.
			holder.runningView.setText(runningProcesses.keySet().contains(ai.processName)?getString(R.string.running):"");
			holder.runningView.setTextColor(Color.CYAN);
		}
		if (holder.statusView != null) {
			// An entry with a stored config is shown as disabled in red; otherwise it is shown as
			// enabled in yellow.
			if (ai.hasConfig) {
				holder.statusView.setText(getString(R.string.disabled));
				holder.statusView.setTextColor(Color.RED);
			} else {
				holder.statusView.setText(getString(R.string.enabled));
				holder.statusView.setTextColor(Color.YELLOW);
			}
		}
		if (holder.systemView != null) {
			String msg = "";
			if(ai.whitelisted) {
				msg = getString(R.string.system);
				holder.systemView.setTextColor(Color.WHITE);
			}
			// A whitelisted self restarter shows the system text followed by the self restarter
			// text set between double exclamation marks.
			if(ai.autoStart) {
				msg += " !!"+getString(R.string.selfrestarter)+"!!";
			}

			holder.systemView.setText(msg);

		}
	}

	/** Loads the startup apps and running processes, then updates the list on the UI thread. */
	void getProcesses() {
		// Runs on the loader thread; when any step throws, the error is only logged and uiUpdater
		// is not posted.
		try {
			apps = ProcessUtils.loadStartupApps(packageManager, getResources().getDrawable(R.drawable.icon_apps), showSystem);
			runningProcesses = AutorunUtils.getRunningProcesses(this);
			Log.i(AppInfo.logTag, apps.size()+" startup apps recognized");
			Collections.sort(apps, new AppEntry.LabelComparator());
			runOnUiThread(uiUpdater);
		} catch (Exception e) {
			Log.e(AppInfo.logTag,"Error at getProcesses");
		}
	}

	private void loadPreferences() {
		// The shared preferences are fetched once and cached; mContext must already be set.
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		this.donator = prefs.getString("donator", "");
		this.enableSystem = prefs.getBoolean("enableSystem", false);
		this.showSystem = prefs.getBoolean("showSystem", false);
		this.prevent = prefs.getBoolean("prevent", false);
		this.forceEnglish = prefs.getBoolean("forceEnglish", false);
		this.showStartDialog = prefs.getBoolean("startDialog", true);
		this.cnModeEnabled = prefs.getBoolean("cnmodeEnabled", false);
	}

	/**
	 * A donor gets the banner hidden and, when show is true, a thank-you toast with the donor
	 * name. A non-donor gets the banner unless donor checks are disabled, in which case nothing
	 * changes.
	 */
	final void updateDonationState(boolean show) {
		if (Config.isDonor) {
			bannerVisible = false;
			bannerAds.hide();

			if(show)
				AppChecker.showToast(getString(R.string.pop_donate_thank)+" "+Config.donorName+".", Toast.LENGTH_SHORT, this.getApplicationContext());
		} else if(!Config.donorCheckDisabled) {
			bannerVisible = true;
			showBanner();
			if(show)
				AppChecker.showToast(getString(R.string.pop_donate_nf), Toast.LENGTH_SHORT, this.getApplicationContext());
		}
	}

	private void showBanner() {
		bannerAds.show(bannerLayout);
	}
}
