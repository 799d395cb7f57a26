// Stand-in for the class that Flutter's tool writes from the Dart project's plugins. The Dart
// project is not in this repository, so there are no generated plugins to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
