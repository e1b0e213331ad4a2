package navigation;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Implemented by the host activity that shows the content fragments and opens the other screens
 * for its fragments.
 */
public interface ActivityListener {

    /**
     * Shows the fragment as the host's content.
     *
     * @param clearBackStack pops every back stack entry first
     * @param addToBackStack puts the change on the back stack
     */
    void showFragment(Fragment fragment, boolean clearBackStack, boolean addToBackStack);

    /**
     * Starts the intent; with a request code it is started for a result.
     */
    void openActivity(Intent intent, Integer requestCode);
}
