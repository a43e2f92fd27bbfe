/*
 * Callback for the clearServiceRequests call made during ListeningTask's periodic Wi-Fi reset. On
 * success it unregisters the service's P2P broadcast receiver, sleeps ten seconds on the
 * callback's thread, then registers the receiver again through registerP2pReceiver. On failure it
 * only logs the error code.
 */
package app.chat;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.example.afir006.MyMessageService;

import java.util.concurrent.TimeUnit;

public class ClearRequestListener implements WifiP2pManager.ActionListener {
    public final MyMessageService service;

    public ClearRequestListener(MyMessageService service) {
        this.service = service;
    }

    @Override
    public void onFailure(int error) {
        Log.wtf(service.logTag, "myNewReset clearServiceRequests - Запросы на поиск Сервисов НЕ ОЧИЩЕНЫ. код ошибки: " + error);
    }

    @Override// если все пргшло нормально
    public void onSuccess() {

        Log.wtf(service.appTag, "myNewReset Запрос на поиск пиров убран успешно");

        // The receiver must be registered when this runs, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        service.unregisterReceiver(MyMessageService.p2pReceiver);
        Log.wtf(service.logTag, "Receiver выключен");
        Log.wtf(service.logTag, "myNewReset Receiver выключен");
        try {
            TimeUnit.SECONDS.sleep(10); // Ждем 10 сек, затем включаем Receiver
            service.registerP2pReceiver();
            Log.wtf(service.logTag, "myNewReset Receiver включен");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
