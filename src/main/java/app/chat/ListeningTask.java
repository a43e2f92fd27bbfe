/*
 * Background loop of the message service. Each pass lasts about 15 seconds: it turns Wi-Fi on,
 * resets the device-name list and installs a fresh ServiceResponseListener. It then stops peer
 * discovery, and ServiceDiscoveryStarter restarts service and peer discovery from that callback.
 * Every 10th pass re-registers this device's message, and every 45th pass turns Wi-Fi off and on.
 * Any pass that finds hasNewMessages set posts one notification. The loop ends after 100000 passes
 * or on the first pass that finds the service's discoveryActive flag false.
 */
package app.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.afir006.MainActivity;
import com.example.afir006.MyMessageService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import online.afir.www.afir.R;

public class ListeningTask implements Runnable {
    public final MyMessageService service;

    /**
     * Основной цикл работы сервиса.
     * Периодически перезапускает поиск сервисов, сбрасывает WiFi и показывает нотификацию о новых сообщениях.
     */

    @Override
    public void run() {

        Log.wtf(service.logTag, "Start Listening");
        // Pass counter that drives the 10-pass and 45-pass schedules and the 100000-pass limit.
        int i = 0;

        while (i < 100000) {

            i++;
            Log.wtf(service.appTag, "i = " + i);

            // включить вифи, чтоб точно работало
            service.enableWifi();

            Log.wtf(service.logTag, " Start  TASK NEW");

            // Names collected by earlier passes are discarded so each round of discovery starts
            // from an empty list.
            P2pHelper.deviceNames = new ArrayList<>();
            P2pHelper.deviceNames.clear();

            // The listener is set before stopPeerDiscovery, so replies to the discovery that
            // ServiceDiscoveryStarter restarts reach a ServiceResponseListener.
            MyMessageService.wifiP2pManager.setUpnpServiceResponseListener(MyMessageService.p2pChannel, new ServiceResponseListener());

            // Stopping discovery starts a callback chain: on success ServiceDiscoveryStarter
            // clears and re-adds the service request, then starts peer and service discovery
            // again.
            MyMessageService.wifiP2pManager.stopPeerDiscovery(MyMessageService.p2pChannel, new ServiceDiscoveryStarter());

            try {
                // The wait gives the restarted discovery time to collect replies before the next
                // pass; an interrupt is only printed and the pass continues.
                TimeUnit.SECONDS.sleep(15); // ждем 15 сек
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // периодический сброс WiFi и перезапуск Receiver
            if (i % 45 == 0) {
                WifiManager wifiManager = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // isScanAlwaysAvailable exists only from API 18, so older devices skip it; its
                // value is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    boolean scanAlwaysAvailable = wifiManager.isScanAlwaysAvailable();
                    Log.wtf(service.appTag, "Статус постоянного сканирование WIFI = " + scanAlwaysAvailable);
                }
                Log.wtf(service.logTag, " WI FI RESET!!! b= " + wifiManager.isWifiEnabled());
                wifiManager.setWifiEnabled(false);
                try {
                    TimeUnit.SECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.wtf(service.logTag, " WI FI RESET!!! b= " + wifiManager.isWifiEnabled());
                wifiManager.setWifiEnabled(true);
                Log.wtf(service.logTag, " WI FI RESET!!! b= " + wifiManager.isWifiEnabled());
                // Clearing service requests hands control to ClearRequestListener, which restarts
                // the P2P receiver after its own 10-second wait.
                MyMessageService.wifiP2pManager.clearServiceRequests(MyMessageService.p2pChannel, new ClearRequestListener(service));
            }

            // Every 10 passes, about 150 seconds, this device's own message is registered again as
            // a service under the same UUID.
            if (i % 10 == 0) {
                MainActivity.reannouncing = true;
                MyMessageService.registerService(MainActivity.messageText);
            }


            // ServiceResponseListener sets hasNewMessages when a new message arrives. Clearing it
            // after notifying gives one notification per batch.
            if (MyMessageService.hasNewMessages) {

                Log.wtf(service.logTag, "получено новых сообщений" + MyMessageService.counter);
                // Only ServiceResponseListener changes counter, by incrementing it, and it is not
                // reset here, so the text shows a running total rather than this batch alone.
                final String notificationText = service.getString(R.string.new_message_Notification) + MyMessageService.counter;

                // показать нотификацию
                PendingIntent contentIntent = PendingIntent.getActivity(service, 0, new Intent(service, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, service.channelId);
                notificationBuilder.setSmallIcon(R.drawable.afir);
                notificationBuilder.setContentTitle("ÄFIR");
                notificationBuilder.setContentText(notificationText);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(contentIntent);
                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                Log.wtf(service.logTag, "получено сообщений = " + notificationText);
                // With max 0 and indeterminate false, NotificationCompat shows no progress bar.
                notificationBuilder.setProgress(0, 10, false);
                notificationBuilder.setContentText(notificationText);
                // The fixed id 1 makes each new notification replace the previous one instead of
                // stacking.
                notificationManager.notify(1, notificationBuilder.build());
                MyMessageService.hasNewMessages = false;

            }

            // Catches the last pass, because the while condition alone would leave the loop
            // without stopping the service.
            if (i == 100000) {
                service.stopSelf();
            }

            // discoveryActive is checked once per pass, so clearing it elsewhere ends the loop
            // only after the current pass finishes, about 15 seconds later or longer on a reset
            // pass.
            if (!service.discoveryActive) {
                Log.wtf(service.logTag, "mListening = " + service.discoveryActive);

                service.stopSelf();

                Log.wtf(service.logTag, "stopSelf");
                Log.wtf(service.logTag, "break - прерывание потока Сервиса");
                break;  // выйти из потока - так как услуга была остановлена
            }
        }
    }

    public ListeningTask(MyMessageService service) {
        this.service = service;
    }
}
