/*
 * Walks the app's first-run path under Robolectric and prints each stop to standard output, with
 * no assertions. It resolves and starts the launcher activity, grants every permission it asked
 * for, and presses the positive button of the overlay dialog that follows. It then marks overlay
 * drawing as allowed and hands the settings result back. Finally it opens whatever activity the
 * launcher started next and lists the active notifications. Each step drains the main looper
 * before reading the next dialog or started intent, because the activity posts that work rather
 * than running it at once.
 */
package cn.ixmetia.smart.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app under Robolectric: the manifest's launcher activity, with the application class.
 * The user grants the permissions, answers the overlay dialog with 去设置 and allows the overlay in
 * the settings; it prints where the flow lands. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Builds the activity named by the intent's component through create, start and resume, so its
     * onCreate permission request and dialogs exist on return; a component that is not an Activity
     * fails in asSubclass.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The package manager resolves the manifest's launcher entry, so this follows the manifest
        // rather than a fixed class.
        Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Launcher: " + launcher.getClass().getName());

        // The request recorded while the launcher was set up; the rest of the flow relies on the
        // launcher having asked for permissions there.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        System.out.println("Asks for: " + String.join(", ", request.requestedPermissions) + " -> all granted");
        // A new int array holds only zeros, and 0 is PackageManager.PERMISSION_GRANTED, so a
        // three-permission request gets {0, 0, 0}, meaning all granted.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog dialog = Shadow.extract(overlay);
        System.out.println("Dialog: " + dialog.getTitle() + ": " + dialog.getMessage() + " -> 去设置");
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from Robolectric's queue, so the call at the
        // landing step sees the activity started after this one.
        Intent settings = shadowOf(app).getNextStartedActivity();
        System.out.println("Settings: " + settings.getAction() + " -> overlay allowed, back");
        // Set before the result is delivered, so the launcher's check after returning from
        // settings finds the overlay allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        Activity landed = open(shadowOf(app).getNextStartedActivity());
        System.out.println("Landed on: " + landed.getClass().getName());
        // The android.title and android.text keys read below are the values of
        // Notification.EXTRA_TITLE and Notification.EXTRA_TEXT.
        for (StatusBarNotification shown : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            System.out.println("Notification " + shown.getId() + ": " + shown.getNotification().extras.get("android.title")
                    + " - " + shown.getNotification().extras.get("android.text"));
        }
    }
}
