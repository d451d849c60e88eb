/*
 * Listens for app install, removal and change broadcasts and for external-app availability
 * broadcasts, registering itself on the loader's context as soon as it is built. On each broadcast
 * it runs a package rescan through ReceiverScanner on a new single-thread executor. While the scan
 * runs it keeps asking the loader to reload, and once the scan ends it clears AppLoader.cachedApps
 * and asks for one final reload.
 */
package com.rs.autorun.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PackageChangeReceiver extends BroadcastReceiver {
   final AppLoader loader;

   public PackageChangeReceiver(AppLoader loader) {
      this.loader = loader;
      Context context = this.loader.getContext();
      IntentFilter packageFilter = new IntentFilter();
      packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
      packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
      packageFilter.addAction("android.intent.action.PACKAGE_CHANGED");
      // Package broadcasts carry a package URI, so this filter must name the scheme to match them;
      // the storage actions get their own filter without a scheme.
      packageFilter.addDataScheme("package");
      context.registerReceiver(this, packageFilter);
      Context storageContext = this.loader.getContext();
      IntentFilter storageFilter = new IntentFilter();
      storageFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
      storageFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
      storageContext.registerReceiver(this, storageFilter);
   }

   public final void onReceive(final Context context, Intent intent) {
      Log.e("RECEIVER", "Onreceive");
      Runnable scan = new Runnable() {
         public final void run() {
            // The flag is cleared before refreshPackages so the rescan does not treat the scanner
            // as already initialized.
            ReceiverScanner.initialized = false;
            ReceiverScanner.refreshPackages(context, null);
         }
      };
      // A new executor is made for each broadcast and runs only this one scan.
      ExecutorService service = Executors.newSingleThreadExecutor();
      service.execute(scan);
      // Shutting down right after submitting lets the executor terminate once the scan ends;
      // without it isTerminated would never turn true and the loop below would not exit.
      service.shutdown();
      // Wait for the rescan to finish, letting the loader update meanwhile
      while (!service.isTerminated()) {
         this.loader.onContentChanged();
      }
      // Loads started during the scan may have read the old rows: load once more from the database.
      AppLoader.cachedApps = null;
      this.loader.onContentChanged();
   }
}
