package galsania.mediaandcalls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service: it reaches no network. The native slot shows the given layout as
 * a plain placeholder, and interstitials show nothing.
 */
public final class AdsHelper {
    private AdsHelper() {
    }

    public static void loadInter(Activity activity) {
    }

    public static void showInter(Activity activity) {
    }

    public static void loadAndShowNative(Activity activity, LayoutInflater inflater, int layoutId, ViewGroup container) {
        container.removeAllViews();
        inflater.inflate(layoutId, container, true);
    }
}
