/*
 * Covers WelcomeActivity's start-up flow. It starts with the permission request made during setup
 * and ends in the overlay-permission dialog, then in MyFlutterActivity. launch builds the screen,
 * keeps its permission request and clears earlier started intents, so nextStarted sees only what
 * each answer causes. Tests feed grant or deny results, with or without the rationale flag, then
 * work the overlay dialog and return from overlay settings. The screen opens only once overlay
 * drawing is allowed, or when the dialog is dismissed with the negative button or cancelled.
 */
package cn.ixmetia.smart.community.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static cn.ixmetia.smart.community.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private WelcomeActivity welcome;
    private ShadowActivity.PermissionsRequest request;

    @Before
    public void launch() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        request = shadowOf(welcome).getLastRequestedPermission();
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * Gives every requested permission the same result, for example all PERMISSION_DENIED.
     */
    private void answerPermissions(int result) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        answerPermissions(results);
    }

    private void answerPermissions(int[] results) {
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private AlertDialog overlayDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private void backFromSettings() {
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The result code is RESULT_CANCELED every time; what follows depends only on
        // ShadowSettings.canDrawOverlays.
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void grantedGoesThroughOverlaySettingsToFlutterScreen() {
        // Notification 998 is posted as soon as the screen is set up, before any permission
        // answer.
        assertNotNull(shadowOf(welcome.getSystemService(NotificationManager.class)).getNotification(998));
        answerPermissions(PERMISSION_GRANTED);
        AlertDialog first = overlayDialog();
        click(first, BUTTON_POSITIVE);
        backFromSettings();
        // Returning without overlay access starts nothing, shows a new dialog, and the push
        // channel stays off.
        assertFalse(PushServiceFactory.getCloudPushService().isPushChannelOn());
        assertNotSame(first, overlayDialog());
        assertNull(nextStarted());

        click(overlayDialog(), BUTTON_POSITIVE);
        ShadowSettings.setCanDrawOverlays(true);
        backFromSettings();
        Intent flutter = nextStarted();
        assertTrue(started(flutter, MyFlutterActivity.class));
        // The Flutter screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the welcome screen does
        // not remain in the task.
        assertTrue((flutter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void deniedStillOffersOverlayAndCloseOpensFlutterScreen() {
        // With the rationale flag set, a denial is not permanent: the failure toast shows but the
        // manual-grant toast does not.
        for (String permission : request.requestedPermissions) {
            shadowOf(welcome.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answerPermissions(PERMISSION_DENIED);
        assertTrue(ShadowToast.showedToast("用户授权失败"));
        assertFalse(ShadowToast.showedToast("权限申请被拒绝，请手动授予权限"));
        click(overlayDialog(), BUTTON_NEGATIVE);
        assertTrue(started(nextStarted(), MyFlutterActivity.class));
    }

    @Test
    public void partlyDeniedChecksOverlayOnceAndBackStillOpensFlutterScreen() {
        shadowOf(welcome.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], true);
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PERMISSION_DENIED;
        answerPermissions(results);
        // A mixed answer, one permission denied and the rest granted, must still show exactly one
        // overlay dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        overlayDialog().cancel();
        idle();
        assertTrue(started(nextStarted(), MyFlutterActivity.class));
    }

    @Test
    public void permanentlyDeniedOpensAppSettingsDialogThenOverlayCheck() {
        // With no rationale flag, the denial counts as permanent: the app-settings dialog activity
        // starts and the overlay dialog is still shown.
        answerPermissions(PERMISSION_DENIED);
        assertTrue(ShadowToast.showedToast("用户授权失败"));
        assertTrue(ShadowToast.showedToast("权限申请被拒绝，请手动授予权限"));
        assertTrue(started(nextStarted(), AppSettingsDialogHolderActivity.class));
        overlayDialog();
    }
}
