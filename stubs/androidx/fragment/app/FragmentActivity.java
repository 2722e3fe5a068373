// Stand-in for androidx.fragment.app.FragmentActivity: the project uses only the framework's
// getFragmentManager(), so this is a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
