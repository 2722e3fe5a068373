// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity, as in the library.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
