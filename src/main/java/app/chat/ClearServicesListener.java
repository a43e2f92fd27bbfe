/*
 * Logs, at the wtf level under the tag MyApp, whether Wi-Fi Direct cleared this phone's local
 * services. Subclasses replace only the success step.
 */
package app.chat;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/**
 * Result of clearing this phone's local services before a typed message is registered.
 */
public class ClearServicesListener implements WifiP2pManager.ActionListener {

    @Override
    public void onSuccess() {
        Log.wtf("MyApp", "Локальные сервисы очищены");
    }

    @Override
    public void onFailure(int errorCode) {
        // The framework's error code is logged as it comes, and nothing is retried.
        Log.wtf("MyApp", "clearLocalServices - локальные сервисы НЕ ОЧИЩЕНЫ. код ошибки: " + errorCode);
    }
}
