/*
 * Chains the announcement after the clear. As a clear listener, its success step adds one UPnP
 * local service built from P2pHelper's shared type and service list, and its failure step is the
 * inherited log. MyMessageService's static manager and channel are read at that moment, so they
 * must be set by then.
 */
package app.chat;

import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pUpnpServiceInfo;
import android.util.Log;

import com.example.afir006.MainActivity;
import com.example.afir006.MyMessageService;

/**
 * Runs once the local services are cleared: announces this phone's message as a UPnP service under
 * its own UUID (MainActivity.ownServiceUuid). A failed clear is logged as ClearServicesListener does.
 */
public class LocalServiceRegistrar extends ClearServicesListener {

    @Override
    public void onSuccess() {
        Log.wtf("MyApp", "Локальные сервисы очищены, регистрируем сервис " + P2pHelper.upnpServices);
        // The UUID and the service list are read when the clear succeeds, not when this listener
        // is made, so whatever they hold at that moment is what gets announced.
        MyMessageService.wifiP2pManager.addLocalService(MyMessageService.p2pChannel,
                WifiP2pUpnpServiceInfo.newInstance(MainActivity.ownServiceUuid, P2pHelper.upnpServiceType, P2pHelper.upnpServices),
                new WifiP2pManager.ActionListener() {

                    @Override
                    public void onSuccess() {
                        Log.wtf("MyApp", "Сервис с сообщением зарегистрирован, UUID = " + MainActivity.ownServiceUuid);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Log.wtf("MyApp", "addLocalService - сервис НЕ ЗАРЕГИСТРИРОВАН. код ошибки: " + errorCode);
                    }
                });
    }
}
