/*
 * Hosts the Flutter UI and wires native method channels into its engine. When the engine exists,
 * onCreate registers ChannelMethodPlugin through a shim registrar keyed by CHANNEL_METHOD_CALL,
 * then the generated plugins. It then posts the ongoing notification with id 998, whether or not
 * the engine exists. Two intent factories cover launching into a new task and replacing the
 * current task.
 */
package cn.ixmetia.smart.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.ixmetia.smart.community.R;
import cn.ixmetia.smart.community.channel.ChannelMethodPlugin;
import cn.ixmetia.smart.community.util.AppUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MyFlutterActivity extends FlutterActivity {

    private static final String TAG = "MyFlutterActivity";

    public static Intent createIntent(Context context) {
        // NEW_TASK lets a non-activity context start this activity, and EXCLUDE_FROM_RECENTS keeps
        // the new task out of the recents list.
        return new Intent(context, MyFlutterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    public static Intent createReplaceIntent(Context context) {
        // NEW_TASK together with CLEAR_TASK wipes the existing task first, so Back cannot return
        // to the activity that launched it.
        return new Intent(context, MyFlutterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlutterEngine flutterEngine = getFlutterEngine();
        if(flutterEngine != null){
            //创建MethodChannel和设置MethodCallHandler
            ChannelMethodPlugin.registerWith(new ShimPluginRegistry(flutterEngine).registrarFor(ChannelMethodPlugin.CHANNEL_METHOD_CALL));
            // 创建其他MethodChannel
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }else {
            // Without an engine, neither ChannelMethodPlugin nor the generated plugins are
            // registered, so their channels get no handlers.
            Log.i(TAG, "engine is null");
        }
        /**
         * 显示启动通知
         */
        AppUtil.showNotification(this.getApplication().getBaseContext(),"有你社区","有你社区门禁通道-请勿关闭",998,"998",R.drawable.logo1024);
    }
}
