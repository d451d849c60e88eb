// Stand-in for androidx.appcompat.app.AppCompatActivity: a framework Activity (the screens use the framework action bar theme).
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
