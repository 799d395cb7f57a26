// Stand-in for the Flutter embedding's PluginRegistry.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }
}
