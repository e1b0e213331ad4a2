package base;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat activity every screen of the app extends, so each has the support action bar,
 * fragment manager and loader manager.
 */
public class BaseActivity extends AppCompatActivity {
}
