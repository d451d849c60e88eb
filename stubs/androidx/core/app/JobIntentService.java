// Stand-in for androidx.core.app.JobIntentService: a started Service that runs onHandleWork for each enqueued intent on a background thread, then stops itself.
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {

	/** One worker thread: the work items run one after another, in the order they came. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
		context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
	}

	protected abstract void onHandleWork(Intent intent);

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		worker.execute(() -> {
			onHandleWork(intent);
			// stopSelf(startId) stops the service only once the newest work item is done.
			mainHandler.post(() -> stopSelf(startId));
		});
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		worker.shutdown();
	}
}
