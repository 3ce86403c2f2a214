/*
 * Builds the notification for the volume-watching service: a custom view with the volume-locked
 * text, one action that sends ACTION_MUTE_VOLUME to VolumeWatchService, and a tap target that
 * opens MainActivity. The action's icon and label come from AppData's muted flag at build time, so
 * the notification has to be rebuilt for a change in that flag to show. It uses CHANNEL_ID, which
 * must exist before the notification is posted on API 26 and later.
 */
package galsania.mediaandcalls.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import galsania.mediaandcalls.R;
import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.service.VolumeWatchService;

public class NotificationTools {
    /** The channel of the ongoing notification; App creates it. */
    public static final String CHANNEL_ID = "galsania.vlocker.service.notification";

    private NotificationTools() {
    }

    public static Notification getOngoingNotification(Context context) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);

        views.setTextViewText(R.id.textView, context.getString(R.string.volume_locked));

        Intent muteIntent = new Intent(context, VolumeWatchService.class);
        muteIntent.setAction(VolumeWatchService.ACTION_MUTE_VOLUME);

        PendingIntent mutePendingIntent;
        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is used there and
        // FLAG_UPDATE_CURRENT on older releases. Request code 171 is the same in both branches, so
        // each rebuild addresses the same service PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mutePendingIntent =
                    PendingIntent.getService(context,171, muteIntent, PendingIntent.FLAG_MUTABLE );
        } else {
            mutePendingIntent = PendingIntent.getService(context, 171, muteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Action action;
        // Both variants carry the same mute intent; only the icon and label differ, with muted
        // showing volume-on and unmute.
        if (AppData.getInstance(context).isVolumeMuted()) {
            action = new NotificationCompat.Action(R.drawable.ic_volume_on, context.getString(R.string.unmute),
                    mutePendingIntent);
        } else {
            action = new NotificationCompat.Action(R.drawable.ic_volume_off, context.getString(R.string.mute),
                    mutePendingIntent);
        }

        Context appContext = context.getApplicationContext();
        Intent startIntent = new Intent(appContext, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking another copy.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =
                    PendingIntent.getActivity(appContext, 0, startIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The custom content view replaces the standard body, and PRIORITY_MIN keeps the
        // notification low on releases that still honour priority.
        Notification notification = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(appContext.getString(R.string.volume_locked))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(false)
                .setTicker("Volume Lock Notification")
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentIntent(pendingIntent)
                .setCustomContentView(views)
                .addAction(action)
                .build();
        return notification;

    }
}
