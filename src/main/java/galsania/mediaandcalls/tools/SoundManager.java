/*
 * Applies and enforces stored volume settings. updateStreamVolume and updateRangeStreamVolume
 * write stream volumes through AudioManager. VolumeReceiver handles system volume and ringer-mode
 * broadcasts: it reads the stored VolumeControllerEntity for the stream, pushes the volume back to
 * the locked value or into the stored range, and calls the listener only when the new level is
 * allowed to stand. The singleton's isEnabled flag is the shared state: updateStreamVolume clears
 * it before writing and restores it in finally, so the broadcasts caused by the app's own change
 * are ignored.
 */
package galsania.mediaandcalls.tools;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import galsania.mediaandcalls.App;
import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.db.dao.VolumeControllerEntity;
import galsania.mediaandcalls.service.VolumeWatchService;

public class SoundManager {

	/**
	 * The volume broadcast action and its extra keys are spelled out as literal strings and
	 * matched against incoming intents.
	 */
	public static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
	public static final String ACTION_EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
	public static final String ACTION_EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

	/**
	 * Read by VolumeReceiver before it does anything; false only while the app itself is changing
	 * volume or ringer mode.
	 */
	public boolean isEnabled = true;

	private SoundManager() {
	}

	public static SoundManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Only one listener is held, and each set replaces the previous one; null means no callback.
	 */
	public OnVolumeLevelChangedListener onVolumeLevelChangedListener;

	public void setOnVolumeLevelChangedListener(OnVolumeLevelChangedListener onVolumeLevelChangedListener) {
		this.onVolumeLevelChangedListener = onVolumeLevelChangedListener;
	}

	/**
	 * Moves the volume only when it lies outside min to max. For example, with a range of 3 to 7,
	 * volume 9 becomes 7, volume 1 becomes 3, and volume 5 is left as it is.
	 */
	public void updateRangeStreamVolume(Context context, int streamType, int min, int max, boolean withUI) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(streamType);
		if (volume < min)
			getInstance().updateStreamVolume(context, streamType, min, withUI);
		else if (volume > max) {
			getInstance().updateStreamVolume(context, streamType, max, withUI);
		}

	}

	public void updateStreamVolume(Context context, int streamType, int volume, boolean withUI) {
		AppData appData = AppData.getInstance(context);
		// Disabled first and re-enabled in finally, even when the write throws, so the receiver
		// cannot fight this change.
		VolumeReceiver.enableReceiver(false);
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int flags;
			if (withUI)
				flags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES;
			else
				flags = AudioManager.FLAG_ALLOW_RINGER_MODES;
			// Nothing is written unless notification policy access is granted; otherwise the call
			// returns without any change or message.
			if (Tools.isNotificationAccessGranted(context.getApplicationContext())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					// On API 28 and later, setting the ring stream to its minimum while ringer
					// changes are not respected first switches the ringer to vibrate.
					if (streamType == AudioManager.STREAM_RING && volume == audioManager.getStreamMinVolume(AudioManager.STREAM_RING) &&
							!isRingerModeModificationsEnabled(context)) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						appData.markLockedDone();
					}
				}
				audioManager.setStreamVolume(streamType, volume, flags);
				appData.markLockedDone();
			}
		} catch (Exception e) {
			// Any failure in the block ends here, so the caller only sees a toast and never an
			// exception.
			Toast.makeText(context, "unable to set volume", Toast.LENGTH_SHORT).show();
		} finally {
			VolumeReceiver.enableReceiver(true);
		}
	}

	/**
	 * Muting selects silent ringer mode, unmuting normal; a SecurityException there is only logged.
	 */
	public void muteVolume(Context context, boolean mute) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			if (mute) {
				try {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			} else {
				try {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isRingerModeModificationsEnabled(Context context) {
		AppData appData = AppData.getInstance(context);
		return appData.isRingerModeRespected();
	}

	/**
	 * The holder class creates the single instance when getInstance first touches it.
	 */
	private static final class InstanceHolder {
		static final SoundManager INSTANCE = new SoundManager();
	}

	public interface OnVolumeLevelChangedListener {
		void onLevelChanged(int stream, int level);
	}

	public static class VolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The ring-stream entity is loaded before the enabled check but is used only in the
			// ringer-mode branch below.
			VolumeControllerEntity controllerEntity = App.getInstance().getVolumeDataBase().volumeControllerDao()
					.getVolumesByStreamType(AudioManager.STREAM_RING);
			// Broadcasts are dropped while the app is writing volume, or when DND is respected and
			// any filter other than ALL is active.
			if (!getInstance().isEnabled || isInDndMode(context)) return;
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int mode = audioManager.getRingerMode();

			// This branch runs only for ringer-mode broadcasts when the ring stream is not in
			// state NONE; afterwards control still continues to the volume part.
			if (!ACTION_VOLUME_CHANGED.equals(intent.getAction()) &&
					AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction()) &&
					controllerEntity.getState() != State.NONE) {
				switch (mode) {
					case AudioManager.RINGER_MODE_VIBRATE: {
						// The receiver is switched off while ringer mode is reset and back on in
						// finally, as in updateStreamVolume.
						if (getInstance().isRingerModeModificationsEnabled(context)) {
							enableReceiver(false);
							try {
								audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							} catch (Exception ignored) {
							} finally {
								enableReceiver(true);
							}
						}
						break;
					}
					// The service is told of an outside change when any of these holds: muted is
					// set, ringer changes are respected, ring volume already equals the stored
					// level, or the stream is not LOCKED. Only a LOCKED ring stream at a different
					// level is restored.
					case AudioManager.RINGER_MODE_NORMAL: {
						if (AppData.getInstance(context).isVolumeMuted() ||
								getInstance().isRingerModeModificationsEnabled(context) ||
								audioManager.getStreamVolume(AudioManager.STREAM_RING) == controllerEntity.getCurrentVolume() ||
								controllerEntity.getState() != State.LOCKED) {
							AppData.getInstance(context).setMuted(false);
							ContextCompat.startForegroundService(context, new Intent(context, VolumeWatchService.class)
									.setAction(VolumeWatchService.ACTION_VOLUME_CHANGED_FROM_OUTSIDE));
						} else {
							getInstance().updateStreamVolume(context, AudioManager.STREAM_RING, controllerEntity.getCurrentVolume(), false);
						}
						break;
					}
				}
			}

			// Broadcasts without these extras get 1 for both. Stream type 1 is STREAM_SYSTEM,
			// which is not in the relevant set, so such broadcasts end at the check below.
			int volume = intent.getIntExtra(ACTION_EXTRA_VOLUME_STREAM_VALUE, 1);
			int streamType = intent.getIntExtra(ACTION_EXTRA_VOLUME_STREAM_TYPE, 1);
			VolumeControllerEntity volumeData = App.getInstance().getVolumeDataBase().volumeControllerDao().getVolumesByStreamType(streamType);
			if (!Tools.isRelevantStreamType(streamType)) return;
			switch (volumeData.getState()) {
				case NONE:
					break;
				// A differing level is reset to the stored one, and the method returns either way,
				// so the listener never sees a locked stream.
				case LOCKED: {
					if (volumeData.getCurrentVolume() != volume)
						getInstance().updateStreamVolume(context, streamType, volumeData.getCurrentVolume(), false);
					return;
				}
				// For a range of 2 to 6, volume 8 is reset to 6 and returns; volume 4 falls
				// through to the listener.
				case RANGE: {
					int min = volumeData.getRangeMin();
					int max = volumeData.getRangeMax();
					if (volume < min) {
						getInstance().updateStreamVolume(context, streamType, min, false);
						return;
					} else if (volume > max) {
						getInstance().updateStreamVolume(context, streamType, max, false);
						return;
					}
					break;
				}
				default: {
					return;
				}
			}
			// The listener is reached only for streams in state NONE or for a level already inside
			// the range.
			if (getInstance().onVolumeLevelChangedListener != null)
				getInstance().onVolumeLevelChangedListener.onLevelChanged(streamType, volume);
		}

		public static void enableReceiver(boolean enable) {
			getInstance().isEnabled = enable;
		}

		/**
		 * DND counts only when the user chose to respect it; a missing NotificationManager counts
		 * as not in DND.
		 */
		private boolean isInDndMode(Context context) {
			if (AppData.getInstance(context).isRespectingDnd()) {
				NotificationManager notificationManager = (NotificationManager)
						context.getSystemService(Context.NOTIFICATION_SERVICE);
				return notificationManager != null &&
						NotificationManager.INTERRUPTION_FILTER_ALL != notificationManager.getCurrentInterruptionFilter();
			}
			return false;
		}
	}
}
