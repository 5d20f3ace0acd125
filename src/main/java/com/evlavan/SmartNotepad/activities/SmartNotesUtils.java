/*
 * Channel factories return a channel with a fixed id and importance, while the other channel
 * methods each apply one setting to a channel passed in, so callers build a channel and then apply
 * the setters they need before use. The walk helper rethrows whatever the file walk throws without
 * declaring it.
 */
package com.evlavan.SmartNotepad.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import java.nio.file.FileSystemException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/// Static helpers around notification channels, file tree walking and widget pinning.
public abstract class SmartNotesUtils {

    /**
     * Fixed id and default importance; name and description are English literals, not resources.
     */
    public static NotificationChannel createPdfExportChannel() {
        return new NotificationChannel(
            "pdf_export_channel",
            "PDF Export",
            NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static void applyPdfDescription(NotificationChannel channel) {
        channel.setDescription("PDF export notifications");
    }

    public static void enableBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void applyGreenLight(NotificationChannel channel) {
        // Opaque ARGB value with only the green component set.
        channel.setLightColor(0xFF00FF00);
    }

    public static void applyServicesGroup(NotificationChannel channel) {
        channel.setGroup("SmartNotes_Services");
    }

    public static void makeLockscreenPrivate(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static void makeLockscreenPublic(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static NotificationChannelGroup createServicesGroup(
        String name
    ) {
        // Uses the same group id that applyServicesGroup sets, so channels given that setting
        // belong to this group.
        return new NotificationChannelGroup(
            "SmartNotes_Services",
            name
        );
    }

    /**
     * Low importance, so notifications on this channel make no sound; the caller supplies the
     * name.
     */
    public static NotificationChannel createShortcutChannel(String name) {
        return new NotificationChannel(
            "channel_shortcut",
            name,
            NotificationManager.IMPORTANCE_LOW
        );
    }

    public static void walkTree(
        Path child,
        Set<FileVisitOption> options,
        FileVisitor<Path> visitor
    ) {
        try {
            // Depth 1 stops at the start path's direct entries; per the Files contract,
            // directories at that depth reach the visitor through visitFile rather than being
            // entered.
            Files.walkFileTree(child, options, 1, visitor);
        } catch (Throwable e) {
            // Rethrows checked exceptions unchanged without declaring them
            throw sneakyThrow(e);
        }
    }

    public static boolean requestPinWidget(
        AppWidgetManager manager,
        ComponentName widget,
        PendingIntent successCallback
    ) {
        return manager.requestPinAppWidget(widget, null, successCallback);
    }

    public static FileSystemException createFileException(String path) {
        return new FileSystemException(path);
    }

    public static void placeholder() {
    }

    public static void prepareChannelGroup() {
    }

    public static void placeholderAlt() {
    }

    /**
     * The cast to the type parameter is erased, so the original exception propagates unchecked and
     * unwrapped; the RuntimeException return type only lets callers write throw in front of the
     * call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
