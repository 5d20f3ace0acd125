/*
 * Shows or removes one persistent notification that reopens MainActivity, posted on a shortcut
 * channel inside a services channel group. On Android 8.0+, createChannel should run before
 * sendNotificationForNotiLink, since the post names that channel. All methods share one
 * NotificationManager, cached in a static field on first use. The status argument chooses the
 * action: STATUS_NO_INTEGRATION cancels the notification, and any other value posts or refreshes
 * it under the same fixed id. Failures in both public methods are caught and logged.
 */
package com.evlavan.SmartNotepad.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.SmartNotesUtils;

/**
 * - Notification for App Shortcuts
 */
public class SmartWhoNotificationManager {

    private static final String LOG_TAG1 = "SmartWhoNotificationManager";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * The builder posts to this id, so it has to match the channel created by
     * createShortcutChannel.
     */
    private static final String CHANNEL_ID_SHORTCUT = "channel_shortcut";
    private static final String CHANNEL_GROUP_ID = "SmartNotes_Services";

    /**
     * Filled lazily by getManager from the first context passed in, then reused by every later
     * call.
     */
    private static NotificationManager notificationManager;

    /**
     * A fixed id makes each post replace the previous shortcut notification and lets cancel find
     * it.
     */
    private static final int NOTIFICATION_ID_SHORTCUT = 1;

    /**
     * Creates the Notification channel group and the Notification channel for App Shortcuts
     */
    public static void createChannel(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createChannel()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager nMgr = getManager(context);

                // Create the notification channel group
                SmartNotesUtils.prepareChannelGroup();
                // The group is registered before the channel, which is assigned to it below,
                // because Android rejects a channel whose group is not yet registered.
                nMgr.createNotificationChannelGroup(
                        SmartNotesUtils.createServicesGroup(context.getString(R.string.app_name))
                );

                // ======================================================================
                // Create Notification channel - App Shortcuts
                // ======================================================================
                NotificationChannel channelShortcut = SmartNotesUtils.createShortcutChannel(context.getString(R.string.app_name));

                channelShortcut.setDescription(context.getString(R.string.text_notification_message));
                SmartNotesUtils.applyServicesGroup(channelShortcut);
                SmartNotesUtils.applyGreenLight(channelShortcut);
                SmartNotesUtils.makeLockscreenPublic(channelShortcut);
                // Creating a channel that already exists only updates fields such as its name and
                // description, and the user's settings stay unchanged, so calling createChannel
                // again keeps the same channel.
                nMgr.createNotificationChannel(channelShortcut);

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    /**
     * Gets the Notification Manager. If Notification Manager is null, then gets and
     * stores the Notification Manager in a static variable
     *
     * @param context
     * @return returns the Notification Manager
     */
    private static NotificationManager getManager(Context context) {
        if (notificationManager==null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    private static Notification buildShortcutNotification(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // With NEW_TASK and CLEAR_TASK, a tap clears any existing task and starts MainActivity as
        // its fresh root.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        // The current time truncated to int gives each build its own request code; for example,
        // two builds one millisecond apart get codes that differ by 1, so each creates a new
        // PendingIntent instead of updating an earlier one.
        PendingIntent intent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), notificationIntent, flags);

        // setWhen(0L) pins the timestamp, and setOnlyAlertOnce stops refreshes under the same id
        // from alerting again.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_SHORTCUT)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.text_notification_message))
                .setSmallIcon(R.drawable.note_icon_128_rounded)
                .setAutoCancel(false)
                .setOngoing(true)
                .setWhen(0L)
                .setOnlyAlertOnce(true)
                .setContentIntent(intent)
                .build();
        // FLAG_NO_CLEAR is set directly on the built notification so that "clear all" cannot
        // remove it, alongside the ongoing flag.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    /**
     * Send Notification Link Button
     * @param context
     */
    public static void sendNotificationForNotiLink(Context context, int status) {
        Logger.d(LOG_TAG1, LOG_TAG2, "sendNotificationForNotiLink() - status: " + status);

        try {
            // Cancelling when nothing is posted does nothing, so this branch is valid from any
            // state.
            if (status == Common.STATUS_NO_INTEGRATION) {
                // Cancel the notification
                getManager(context).cancel(NOTIFICATION_ID_SHORTCUT);

            } else {
                // The notification is rebuilt on every post, and each rebuild carries a new
                // PendingIntent.
                Notification notify = buildShortcutNotification(context);
                // Sends a notification to the user
                getManager(context).notify(NOTIFICATION_ID_SHORTCUT, notify);
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

}
