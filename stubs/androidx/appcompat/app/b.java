// Stand-in for androidx.appcompat.app.b, the obfuscated AlertDialog (b.a its Builder): the same dialog as AlertDialog here.
package androidx.appcompat.app;

import android.content.Context;

public class b extends AlertDialog {

	b(Params p) {
		super(p);
	}

	public static class a extends AlertDialog.Builder {
		public a(Context context) {
			super(context);
		}

		/** create */
		@Override
		public b a() {
			return new b(this.a);
		}
	}
}
