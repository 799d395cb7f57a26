// Stand-in for the Flutter embedding's FlutterEngine: the activity it is attached to and the
// messenger to the Dart side.
package io.flutter.embedding.engine;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final Activity activity;
    private final BinaryMessenger dartExecutor = new BinaryMessenger();

    public FlutterEngine(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
