package app.chat;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.example.afir006.MainActivity;
import com.example.afir006.MyMessageService;

import java.util.List;

/**
 * Turns UPnP service responses from peers into chat messages. The message text travels in the
 * service name and is passed through P2pHelper.decrypt.
 */
public final class ServiceResponseListener implements WifiP2pManager.UpnpServiceResponseListener {

    @Override
    public void onUpnpServiceAvailable(final List<String> uniqueServiceNames, final WifiP2pDevice srcDevice) {

        P2pHelper.counter++;
        Log.wtf("MyApp", " Сработал Upnp Listener, k = " + P2pHelper.counter);
        Log.wtf("MyApp", "uniqueServiceNames: " + uniqueServiceNames.toString());

        // Parsing uses fixed offsets into the list's toString form. The length check of 76 keeps
        // substring(73, length - 3) from getting an end index below its start.
        if (uniqueServiceNames.toString().contains(":urn:schemas-upnp-org:service:")
                && uniqueServiceNames.toString().length() >= 76) {
            int length = uniqueServiceNames.toString().length();
            // substring(5, 42) takes 37 characters.
            P2pHelper.serviceUuidString = uniqueServiceNames.toString().substring(5, 42);// здесь происходит "разбор" сервиса для удобства чтения
            Log.wtf("MyApp", "UUID: " + P2pHelper.serviceUuidString);
            P2pHelper.instanceName = uniqueServiceNames.toString().substring(73, length - 3);// здесь происходит "разбор" сервиса для удобства чтения
            try {
                P2pHelper.instanceName = P2pHelper.decrypt(P2pHelper.instanceName);
            } catch (Exception e) {
                // A failed decryption is logged and the name is cleared, so the exception does not
                // leave the callback.
                e.printStackTrace();
                Log.wtf("MyApp", "дешифровка прошла неуспешно");
                P2pHelper.instanceName = "";
            }
            Log.wtf("MyApp",   "myServiceString - Найден Сервис: " + P2pHelper.instanceName);

            // пробуем избежать повтора сообщения в приложении и используем UUID не отображая его в интерфэйсе приложения
            if (!P2pHelper.serviceNames.contains(P2pHelper.serviceUuidString) & !P2pHelper.instanceName.isEmpty()) {
                // Duplicates are detected by UUID and not by text, so equal texts with different
                // UUIDs are both shown.
                MyMessageService.serviceNames.add(P2pHelper.instanceName);
                P2pHelper.pendingMessages.add(P2pHelper.instanceName);
                P2pHelper.serviceNames.add(P2pHelper.serviceUuidString);
                // hasNewMessages and counter drive the notification that ListeningTask shows on
                // its next pass.
                MyMessageService.hasNewMessages = true;
                MyMessageService.counter++; // итоговое количество полученных сообщений отображаемое в нотификации
                ChatMessage pendingMessage = new ChatMessage(P2pHelper.instanceName, false);
                MyMessageService.pendingMessages.add(pendingMessage);// очередь вывода на экран

                // Besides being queued in pendingMessages, the message is added straight to the
                // visible list.
                MainActivity.messageAdapter.add(pendingMessage);
                int k = MainActivity.messageAdapter.getCount();// проверка на всякий случай

                Log.wtf("MyApp", "РАЗМЕР АДАПТЕРА в TOOLS- " + k);
            }
        }
    }
}
