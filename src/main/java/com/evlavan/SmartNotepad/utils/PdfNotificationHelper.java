/*
 * Posts the PDF export notifications on one channel under three fixed ids: an ongoing
 * indeterminate progress entry, a completion entry whose tap opens the file and whose action
 * button shares it, and an error entry. The constructor registers the channel on Android 8.0+, so
 * posts from any instance find it. Completion and error both cancel the progress id first, so the
 * expected sequence is showProgressNotification followed by one of those two, while cancelAll
 * clears all three ids. Each show method returns without posting when POST_NOTIFICATIONS is
 * missing on Android 13+. A SecurityException from notify is logged instead of thrown.
 */
package com.evlavan.SmartNotepad.utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.SmartNotesUtils;

import java.io.File;

/**
 * Notification helper for PDF export progress/completion
 *
 * Features:
 * - BigTextStyle for long paths
 * - Share action button
 * - FLAG_IMMUTABLE for all PendingIntents
 * - POST_NOTIFICATIONS permission check for Android 13+
 */
public class PdfNotificationHelper {

    private static final String LOG_TAG1 = "PdfNotificationHelper";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * Every builder posts to this id, so it has to name the channel that createPdfExportChannel
     * registers, or the notifications have no channel on Android 8.0+.
     */
    private static final String CHANNEL_ID = "pdf_export_channel";
    private static final String CHANNEL_NAME = "PDF Export";
    private static final String CHANNEL_DESC = "PDF export notifications";

    /**
     * The three states use distinct ids so each can be replaced or cancelled on its own; posting
     * again under the same id replaces the earlier entry rather than adding one.
     */
    private static final int NOTIFICATION_ID_PROGRESS = 1001;
    private static final int NOTIFICATION_ID_COMPLETE = 1002;
    private static final int NOTIFICATION_ID_ERROR = 1003;

    private final Context context;
    private final NotificationManagerCompat notificationManager;

    public PdfNotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = NotificationManagerCompat.from(context);
        // The channel is registered here, before any show method can run on this instance.
        createNotificationChannel();
    }

    /**
     * Create notification channel for PDF Export.
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the channel id passed to
        // the builders is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = SmartNotesUtils.createPdfExportChannel();
            SmartNotesUtils.applyPdfDescription(channel);
            SmartNotesUtils.enableBadge(channel);

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // getSystemService can return null, in which case no channel is created and later
            // posts on Android 8.0+ have no channel.
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Create PendingIntent for opening the PDF file
     */
    private PendingIntent createOpenFilePendingIntent(File pdfFile) {
        try {
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared for the app. getUriForFile throws for a file outside the provider's
            // configured paths, and that failure ends in the catch below.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    pdfFile
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The viewer app reads the file through the content URI, so it needs this temporary
            // read grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent chooser = Intent.createChooser(intent,
                    context.getString(R.string.text_open_file));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 keeps this PendingIntent apart from the share one, which uses 1.
            // FLAG_UPDATE_CURRENT makes a later export's file replace the earlier one held under
            // the same code, and a mutability flag is required from API 31.
            return PendingIntent.getActivity(
                    context,
                    0,
                    chooser,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            // A null result leaves the completion notification with no tap action instead of
            // failing the whole notification.
            return null;
        }
    }

    /**
     * Create PendingIntent for sharing the PDF file
     */
    private PendingIntent createShareFilePendingIntent(File pdfFile) {
        try {
            // Uses the same authority and path rules as the open intent; an unshareable file
            // yields null here.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    pdfFile
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(shareIntent,
                    context.getString(R.string.text_share));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 1 differs from the open intent's 0, so the two PendingIntents are not
            // merged into one.
            return PendingIntent.getActivity(
                    context,
                    1,
                    chooser,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return null;
        }
    }

    /**
     * Clear all PDF export related notifications (progress, complete, error).
     */
    public void cancelAll() {
        // Cancelling an id that has nothing posted under it does nothing, so this can be called at
        // any stage.
        notificationManager.cancel(NOTIFICATION_ID_PROGRESS);
        notificationManager.cancel(NOTIFICATION_ID_COMPLETE);
        notificationManager.cancel(NOTIFICATION_ID_ERROR);
    }

    /**
     * POST_NOTIFICATIONS permission check for Android 13+.
     * Returns true on Android 12 and below where separate permission is not needed.
     */
    public boolean hasNotificationPermission() {
        // TIRAMISU is API 33, the first level where posting needs the POST_NOTIFICATIONS runtime
        // grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Completion Notification (BigTextStyle, Share button, tap to open)
     */
    public void showCompleteNotification(String title, File pdfFile) {
        // Cancel progress notification
        notificationManager.cancel(NOTIFICATION_ID_PROGRESS);

        // The progress entry is cancelled before this check, so it still goes away when permission
        // is denied.
        if (!hasNotificationPermission()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "Notification permission not granted");
            return;
        }

        // Either intent may be null; a null content intent just means tapping does nothing.
        PendingIntent contentIntent = createOpenFilePendingIntent(pdfFile);
        PendingIntent shareIntent = createShareFilePendingIntent(pdfFile);

        // The collapsed view shows the caller's title, and the expanded BigTextStyle view shows
        // the tap hint with the absolute path on the next line. Auto-cancel removes the entry once
        // it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_picture_as_pdf_24px)
                .setContentTitle(context.getString(R.string.text_pdf_export_complete))
                .setContentText(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.text_pdf_tap_to_open)
                                + "\n" + pdfFile.getAbsolutePath()))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Share action button
        if (shareIntent != null) {
            // The share button is added only when a share intent could be built.
            builder.addAction(R.drawable.ic_send_24px, context.getString(R.string.text_share),
                    shareIntent);
        }

        try {
            // Posting under the completion id replaces any earlier completion notice, so only the
            // latest export is shown.
            notificationManager.notify(NOTIFICATION_ID_COMPLETE, builder.build());
        } catch (SecurityException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Cancel any previous progress notification before showing error.
     */
    public void showErrorNotification(String errorMessage) {
        notificationManager.cancel(NOTIFICATION_ID_PROGRESS);

        // Check POST_NOTIFICATIONS permission on Android 13+
        if (!hasNotificationPermission()) {
            // Unlike the other show methods, this returns without logging the missing permission.
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_picture_as_pdf_24px)
                .setContentTitle(context.getString(R.string.text_pdf_error))
                .setContentText(errorMessage)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        try {
            notificationManager.notify(NOTIFICATION_ID_ERROR, builder.build());
        } catch (SecurityException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Indeterminate progress (setProgress(0, 0, true), not dismissable)
     */
    public void showProgressNotification(String message) {
        // Check POST_NOTIFICATIONS permission on Android 13+
        if (!hasNotificationPermission()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "Notification permission not granted");
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_picture_as_pdf_24px)
                .setContentTitle(context.getString(R.string.text_pdf_exporting))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setProgress(0, 0, true)
                .setOngoing(true)  // Not dismissable (swipe-to-dismiss disabled)
                .setAutoCancel(false);

        try {
            // Reposting under the fixed progress id updates the message in place, so repeated
            // calls during one export do not stack entries.
            notificationManager.notify(NOTIFICATION_ID_PROGRESS, builder.build());
        } catch (SecurityException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
}
