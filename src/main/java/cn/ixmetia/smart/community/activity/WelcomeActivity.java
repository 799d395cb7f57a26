/*
 * Startup screen that collects runtime permissions and the overlay permission before handing off
 * to the Flutter screen. onCreate posts the ongoing notification. On API 23+ it requests the
 * permission list; results go through onRequestPermissionsResult to EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied, and those continue to initOverlayPermission. That
 * step either launches the Flutter screen or shows a dialog whose settings button returns through
 * onActivityResult with request code 6666. The flow ends in toFlutterActivity, which replaces this
 * task.
 */
package cn.ixmetia.smart.community.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.ixmetia.smart.community.R;
import cn.ixmetia.smart.community.push.AliPushCommonCallBackExt;
import cn.ixmetia.smart.community.util.AppUtil;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends Activity
        implements EasyPermissions.PermissionCallbacks {


    /**
     * onPermissionsGranted compares the granted count against this array's length of 9.
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.REORDER_TASKS,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String SDK_22_TIPS = "由于安卓6.0以下版本限制,需要用户手动确定是否授予了浮窗权限";
    private static final String TAG = "WelcomeActivity";
    /**
     * These request codes tell the permission result apart from the overlay-settings result in
     * onActivityResult.
     */
    protected final int PERMISSION_REQUEST_CODE = 666;
    protected final int PERMISSION_REQUEST_OVERLAY_CODE = 6666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 显示启动通知
         */
        AppUtil.showNotification(getApplication().getBaseContext(),"有你社区","有你社区门禁通道-请勿关闭",998,"998",R.drawable.logo1024);
        setContentView(R.layout.welcome_activity);
        // Greater than LOLLIPOP_MR1 means API 23 or later, the first level with runtime permission
        // requests.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //校验权限
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        } else {
            //申请权限
            initOverlayPermission();
        }
    }

    private void initOverlayPermission() {
        if (!this.checkFloatPermission(getApplicationContext())) {
            showOverlayDialog();
        } else {
            toFlutterActivity();
        }
    }

    /**
     * Only API 23+ really checks the permission; below that it always returns true, so
     * initOverlayPermission goes straight to the Flutter screen. On API 22 the tip toast is shown
     * first.
     */
    private boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            AppUtil.showToast(getBaseContext(), SDK_22_TIPS);
        }
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // When some were denied, onPermissionsDenied also runs and continues the flow.
        if (perms.size() == permissions.length) {
            // Example: if 8 of the 9 are granted, the size is 8, not 9, so nothing happens here
            // and the denial callback continues the flow.
            initOverlayPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppUtil.showToast(getApplicationContext(), "用户授权失败");
        // When some denial is permanent, the app settings dialog is shown, but the overlay step
        // still starts right after it.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppUtil.showToast(getApplicationContext(), "权限申请被拒绝，请手动授予权限");
            new AppSettingsDialog.Builder(this).build().show();
        }
        initOverlayPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Runs for every activity result, before the request code is checked, so the Alibaba push
        // channel is turned off on each return.
        pushService.turnOffPushChannel(new AliPushCommonCallBackExt(getApplicationContext(),"关闭阿里云推送"));
        // On API 23+, this loops back to the dialog until overlay permission is granted or the
        // user chooses Close or Back.
        if (requestCode == PERMISSION_REQUEST_OVERLAY_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android6.0申请权限
                if (Settings.canDrawOverlays(this)) {
                    Log.e(TAG, "已经打开悬浮窗权限");
                    toFlutterActivity();
                } else {
                    showOverlayDialog();
                }
            } else {
                // The informational dialog is shown and the Flutter activity is started at once,
                // without waiting for the user to answer.
                showOverlayPermissionSDK22();
                toFlutterActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted and/or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void showOverlayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling with Back or by tapping outside still moves on to the Flutter screen, so the
        // user is never stuck on this dialog.
        builder.setCancelable(true)
                .setOnCancelListener(dialog -> toFlutterActivity())
                .setNegativeButton("关闭",
                        (dialog, which) -> {
                            dialog.dismiss();
                            toFlutterActivity();
                        });
        builder.setMessage("请授予悬浮显示权限,否则将不能及时收到来电提示");
        builder.setTitle("悬浮窗权限");
        builder.setPositiveButton("去设置",
                (dialog, which) -> {
                    // On API 23+ the settings screen opens for a result, and returning from it
                    // runs onActivityResult with the overlay request code.
                    requestSettingCanDrawOverlays();
                    dialog.dismiss();
                }).show();
    }

    private void requestSettingCanDrawOverlays() {
        int sdkInt = Build.VERSION.SDK_INT;
        // On 8.0+ the generic overlay settings screen opens; from 6.0 up to 8.0 the package URI
        // opens this app's own entry instead.
        if (sdkInt >= Build.VERSION_CODES.O) {//8.0以上
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivityForResult(intent, PERMISSION_REQUEST_OVERLAY_CODE);
        } else if (sdkInt >= Build.VERSION_CODES.M) {//6.0-8.0
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, PERMISSION_REQUEST_OVERLAY_CODE);
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1) {//安卓6.0以下版本,提示用户手动打开
            AppUtil.showToast(getBaseContext(), SDK_22_TIPS);
            toFlutterActivity();
        } else {
            toFlutterActivity();
        }
    }

    /**
     * Purely informational: both buttons only dismiss the dialog, and no permission state is read
     * or changed.
     */
    private void showOverlayPermissionSDK22() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setNegativeButton("关闭",
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
        builder.setMessage(SDK_22_TIPS);
        builder.setTitle("悬浮窗权限");
        builder.setPositiveButton("确定",
                (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }


    private void toFlutterActivity(){
        // Uses the replace intent, so this activity's task is cleared and Back from the Flutter
        // screen does not return here.
        startActivity(MyFlutterActivity.createReplaceIntent(getApplicationContext()));
    }
}
