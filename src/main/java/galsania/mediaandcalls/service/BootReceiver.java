/*
 * Restarts the volume service on any received broadcast, but only when AppData says the
 * notification should be shown.
 */
package galsania.mediaandcalls.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.tools.Tools;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppData.getInstance(context).shouldShowNotification()) {
            Tools.launchVolumeService(context);
        }
    }
}
