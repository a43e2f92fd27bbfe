/*
 * Runs a started and bound Android service that keeps Wi-Fi on, listens for Wi-Fi Direct
 * broadcasts and advertises outgoing chat text as the name of a UPnP local service. onCreate must
 * run first, because it sets the static manager, channel and name list that the static
 * registerService and MyP2pReceiver read; it then encrypts the first message and announces it.
 * onStartCommand posts a notification and, on the first start-discovery command, goes foreground
 * and starts a ListeningTask thread; on later commands it hands queued ChatMessages to the
 * activity. State is shared with MainActivity, P2pHelper and the receiver through static fields.
 */
package com.example.afir006;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.chat.ChatMessage;
import app.chat.ListeningTask;
import app.chat.LocalServiceRegistrar;
import app.chat.P2pHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import online.afir.www.afir.R;

public class MyMessageService extends Service {

    /**
     * Messages held for the activity; recreated empty in each onCreate and copied into
     * MainActivity.messageAdapter by onStartCommand once discovery is already running.
     */
    public static ArrayList<ChatMessage> pendingMessages;
    /**
     * Set to "On" in onCreate; onStartCommand handles its command only when this is non-null.
     */
    public static String serviceState;
    /**
     * Per-instance guard so only the first start-discovery command starts a listener thread.
     */
    public boolean discoveryActive = false;
    public String appTag = "MyApp";
    public String logTag = "MyApp";

    /**
     * Used by both the notification builders and the channel created on API 26 and above, so the
     * two ids always match.
     */
    public String channelId = "CHANNEL ID";

    /**
     * Static so registerService and MyP2pReceiver can reach them without a service reference; they
     * stay null until registerP2pReceiver runs.
     */
    public static WifiP2pManager wifiP2pManager;
    public static WifiP2pManager.Channel p2pChannel;

    public ServiceBinder binder = new ServiceBinder();

    public Thread listenerThread;


    /**
     * Returned by onBind so a bound client can call getService and use this instance directly.
     */
    public class ServiceBinder extends Binder {
        public MyMessageService getService() {
            return MyMessageService.this;
        }
    }
    /**
     * Names announced so far, in call order, after a literal "null" first entry added in onCreate.
     */
    public static ArrayList<String> serviceNames;

    /**
     * Static, so one filter is shared by every instance and filled by registerP2pReceiver.
     */
    public static final IntentFilter intentFilter = new IntentFilter();

    public static BroadcastReceiver p2pReceiver=null;
    public static boolean hasNewMessages;
    public static int counter;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.wtf(logTag, "Service OnCreate");
        serviceState = "On";
        Log.wtf(logTag,"SERVICE onCreate. mAdapter= "+serviceState);
        hasNewMessages = false;
        serviceNames = new ArrayList<String>();
        serviceNames.add("null");
        // Wi-Fi and the receiver must be set up before registerService below, which calls
        // clearLocalServices on the manager and channel assigned in registerP2pReceiver.
        enableWifi();
        registerP2pReceiver();
        pendingMessages = new ArrayList<ChatMessage>();
        // With reannouncing false, registerService below makes a fresh UUID and queues the
        // message.
        MainActivity.reannouncing = false;
        // The plain first message is stored first and replaced by its encrypted form only if
        // encryption succeeds; if it throws, the plain text is what gets registered.
        String messageText = MainActivity.messageText = getString(R.string.first_Message);
        try {
            MainActivity.messageText = P2pHelper.encrypt(messageText);
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf(appTag,"Шифрование сообщения не удалось, ошибка: "+e);
        }
        registerService(MainActivity.messageText);
        Log.wtf(appTag,"Регистрация нового сообщения из MainActivity");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.wtf(logTag,"SERVICE onStartCommand");
        Log.wtf(logTag,"SERVICE Значение параметра FLAGS: "+flags);
        Log.wtf(logTag,"SERVICE Значение параметра START ID: "+startId);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates an existing
        // pending intent with request code 0 instead of making a new one.
        Intent myIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId);
        builder.setSmallIcon(R.drawable.afir);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.content_Title));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, where a notification needs one, so the
        // channel is created before notify.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.wtf(logTag," Version Code >. ЗНАЧИТ СОЗДАЕМ КАНАЛ ДЛЯ УВЕДОМЛЕНИЙ");
            NotificationChannel notificationChannel;
            notificationChannel = new NotificationChannel(channelId,"My channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("My channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posted with id 1 on every start command; startForeground below reuses id 1, so both fill
        // the same notification slot.
        notificationManager.notify(1,notification);

if (serviceState != null) {
    // Only a "command_start_discovey" extra while discovery is inactive starts listening; a repeat
    // or any other command falls to the else branch.
    if (intent.getStringExtra("command_key").equals("command_start_discovey") && !discoveryActive) {
        startForeground(1, notification);
        discoveryActive = true;
        Intent myIntent2 = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(this, 0, myIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this, channelId);
        builder2.setSmallIcon(R.drawable.afir);
        builder2.setContentTitle(getString(R.string.app_name));
        builder2.setContentText(getString(R.string.content_Title));
        builder2.setAutoCancel(true);
        builder2.setContentIntent(pendingIntent2);
        Notification notification2 = builder2.build();
        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        counter=0;
        hasNewMessages=false;
        // The task receives this service as its argument and runs on its own thread so
        // onStartCommand returns at once.
        listenerThread = new Thread(new ListeningTask(this)); //поток, обслуживающий ListeningTask в фоновом режиме
        listenerThread.start();
    } else {
        Log.wtf(logTag, " Процесс уже запущен");
        // Copies each queued message into the activity's adapter; the queue itself is left as is.
        if (MyMessageService.pendingMessages.size() > 0) {
            Log.wtf(logTag, "myNewMessageList.size " + MyMessageService.pendingMessages.size());
            for (int i = 0; i < MyMessageService.pendingMessages.size(); i++)
                MainActivity.messageAdapter.add(MyMessageService.pendingMessages.get(i));
        }
    }
}


        // If the process is killed, the system restarts the service and passes the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.wtf(logTag, "SERVICE onDestroy");
        // p2pReceiver is static, so this unregisters the receiver most recently registered by
        // registerP2pReceiver.
        unregisterReceiver(p2pReceiver);
        Log.wtf(logTag, "Receiver выключен");
        discoveryActive = false;
        Log.wtf(logTag, "Stop Listening");

    }


    /**
     * Turns Wi-Fi on only when it is off, using the application context to get the WifiManager.
     */
    public void enableWifi(){
        //Включение WIFI
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
    public void registerP2pReceiver(){
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.EXTRA_DISCOVERY_STATE);

        wifiP2pManager=(WifiP2pManager)getSystemService(WIFI_P2P_SERVICE);
        // Callbacks for this channel run on the main looper; a disconnect is only logged.
        p2pChannel = wifiP2pManager.initialize(this,getMainLooper(),new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                Log.wtf(logTag, "ACHTUNG!!!!  Channel disconnected...");
            }
        });
        // A new receiver is created and registered on each call, replacing the static reference.
        p2pReceiver=new MyP2pReceiver();
        registerReceiver(p2pReceiver, intentFilter);
        Log.wtf(logTag,"Receiver зарегестрирован");

    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.wtf(logTag, "Service onBind");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.wtf(logTag, "MyService onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.wtf(logTag, "MyService onUnbind");
        return super.onUnbind(intent);
    }

    //регистрация сервиса с новым сообщением

    public static void registerService(String newService){
        // Builds a UPnP service name from the text; for newService "abc" the name is
        // "urn:schemas-upnp-org:service:abc:1".
        Log.wtf("MyApp","MyTestService - еще не сформирована " + " newService:" + newService);
        // Static method: wifiP2pManager, p2pChannel and serviceNames must already be set by
        // onCreate. When reannouncing is true, the current UUID is kept and the message is not
        // queued.
        if (!MainActivity.reannouncing) {
            // A new UUID, its string form and the current time go to P2pHelper, and the string
            // also becomes MainActivity.ownServiceUuid.
            P2pHelper.serviceUuid = UUID.randomUUID(); //генерируем новый Uuid
            P2pHelper.serviceUuidString = P2pHelper.serviceUuid.toString(); //перегоняем его в формат String
            P2pHelper.serviceUuidTime = Calendar.getInstance().getTime().toString(); // узнаем текущее время
            Log.wtf("MyApp","сгенерирован UUID = " + P2pHelper.serviceUuidString); //проверяю, сгенерировался ли
            Log.wtf("MyApp","Вид сгенеррированного UUId" + P2pHelper.serviceUuid); //проверяю, сгенерировался ли
            Log.wtf("MyApp", "время UUID = " + P2pHelper.serviceUuidTime);
            Log.wtf("MyApp", "время UUID кратко = " + Calendar.getInstance().getTime());
            MainActivity.ownServiceUuid = P2pHelper.serviceUuidString;
        }
        if (!MainActivity.reannouncing)
            P2pHelper.pendingMessages.add(newService); //записали это в pendingMessages
        P2pHelper.upnpServiceType="urn:schemas-upnp-org:device:Afir:1"; //UPnP
        String serviceName= "urn:schemas-upnp-org:service:"+newService+":1";
        // A new one-element list is made on each call, so upnpServices holds only the latest name.
        P2pHelper.serviceTypes=new ArrayList<String>();
        P2pHelper.serviceTypes.add(serviceName);
        P2pHelper.upnpServices=P2pHelper.serviceTypes;
        // Clears the channel's local services, with the result reported to a new
        // LocalServiceRegistrar.
        wifiP2pManager.clearLocalServices(p2pChannel,new LocalServiceRegistrar()); //очистка локальной регистрации
        // Appended even when reannouncing, so announcing the same text twice leaves it in the list
        // twice.
        serviceNames.add(newService);

    }
}
