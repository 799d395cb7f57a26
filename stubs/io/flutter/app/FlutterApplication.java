// Stand-in for the Flutter embedding's FlutterApplication (the Flutter host is not served here).
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
