/*
 * Static helpers shared by the service and the sound code: a check for notification policy access,
 * starting and stopping VolumeWatchService, and the set of streams the volume receiver acts on.
 */
package galsania.mediaandcalls.tools;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import galsania.mediaandcalls.service.VolumeWatchService;

public class Tools {
	private Tools() {
	}

	public static boolean isNotificationAccessGranted(Context context){
		// Below API 24 the check always reports access as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return true;
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

		// This also reports granted when no settings screen resolves for the intent or there is no
		// NotificationManager.
		return intent.resolveActivity(context.getPackageManager()) == null || nm == null
				|| nm.isNotificationPolicyAccessGranted();
	}

	public static void launchVolumeService(Context context) {
		Context appContext = context.getApplicationContext();
		// On API 26 and later this starts the service as a foreground service, which then has to
		// call startForeground promptly.
		ContextCompat.startForegroundService(appContext, new Intent(appContext, VolumeWatchService.class));
	}

	public static void stopVolumeService(Context context) {
		context.stopService(new Intent(context, VolumeWatchService.class));
	}

	/**
	 * Only ring, voice call, alarm, music and Bluetooth SCO count; every other stream type returns
	 * false.
	 */
	public static boolean isRelevantStreamType(int streamType){
		boolean belongs = false;
		belongs |= (streamType == AudioManager.STREAM_RING);
		belongs |= (streamType == AudioManager.STREAM_VOICE_CALL);
		belongs |= (streamType == AudioManager.STREAM_ALARM);
		belongs |= (streamType == AudioManager.STREAM_MUSIC);
		belongs |= (streamType == AudioManager.STREAM_BLUETOOTH_SCO);
        return belongs;
	}
}
