// Stand-in for androidx.appcompat.app.c, the obfuscated AppCompatActivity that hosts fragments: hands on to the framework activity.
package androidx.appcompat.app;

import androidx.e.a.i;

public class c extends AppCompatActivity {

	/** getDelegate(): window features and the action bar. */
	public AppCompatDelegate c() {
		return new AppCompatDelegate(this);
	}

	/** getSupportFragmentManager(). */
	public i e() {
		return new i(getFragmentManager());
	}
}
