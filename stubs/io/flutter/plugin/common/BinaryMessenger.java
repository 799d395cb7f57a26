// Stand-in for the Flutter engine's BinaryMessenger: the link to the Dart side, which is not in
// this repository. A run or test plays Dart through it: callJava calls the Java handler of a
// channel, and setDartHandler answers Java's invokeMethod on a channel. A channel with no handler
// on the other side answers notImplemented, as Flutter does. There is no codec: arguments and
// answers pass as the objects they are, on the calling thread.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> javaHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    void setJavaHandler(String channel, MethodChannel.MethodCallHandler handler) {
        javaHandlers.put(channel, handler);
    }

    void callDart(String channel, MethodCall call, MethodChannel.Result result) {
        dispatch(dartHandlers.get(channel), call, result);
    }

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    public void callJava(String channel, MethodCall call, MethodChannel.Result result) {
        dispatch(javaHandlers.get(channel), call, result);
    }

    private static void dispatch(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
