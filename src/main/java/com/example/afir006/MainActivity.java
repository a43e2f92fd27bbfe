/*
 * Chat screen. On creation it checks GPS and location permission on Android O and later, binds the
 * message list to a static adapter, and starts MyMessageService with a start-discovery command.
 * sendMessage clears the registered local Wi-Fi P2P services, adds the typed text as a ChatMessage
 * to both the service's pending list and the adapter, then encrypts it and registers it through
 * the service. Static fields expose the context, adapter and list to other classes, so they refer
 * to the most recently created instance. The options menu opens the about and FAQ screens, or
 * stops the service and ends the task.
 */
package com.example.afir006;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.chat.ChatMessage;
import app.chat.ClearServicesListener;
import app.chat.LocationSettingsListener;
import app.chat.MessageAdapter;
import app.chat.P2pHelper;

import online.afir.www.afir.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed with the location permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Application context, not the activity, stored statically in onCreate.
     */
    public static Context appContext;
    public static MessageAdapter messageAdapter;
    public static ListView messageList;
    public static boolean reannouncing;
    public static String ownServiceUuid;
    public static String receivedMessageText;
    public static String messageText;
    /**
     * Written by showGpsDialogIfDisabled. If the provider check throws, it keeps its previous
     * value, which starts as false, so the dialog is shown.
     */
    public static boolean gpsEnabled;
    public TextView messageInput;
    public ServiceConnection serviceConnection;
    public boolean autoScrollEnabled = true;
    public LocationManager locationManager;
    /**
     * Kept so a dialog that is still showing is not stacked again on the next check.
     */
    public AlertDialog gpsDialog;
    /**
     * Tracks the service connection callbacks; onClickUnBind only unbinds while it is true.
     */
    public boolean serviceBound = false;

    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Log.wtf("MyApp", "showInfo сработало! ");
            // Scrolls toward the end of the list only when the service flags new messages.
            if (MyMessageService.hasNewMessages) {
                messageList.smoothScrollToPosition(messageAdapter.getCount());
            }

            if (MyMessageService.serviceState == "On") {
                // No handler exists to repost this runnable.
                throw new NullPointerException();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.wtf("MyApp", "Main Activity OnCreate");

        // The check runs only on API 26 and up; the returned flag is only logged, and showing the
        // dialog is the real effect.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.wtf("MyApp", showGpsDialogIfDisabled() ? "GPS ВЫКЛЮЧЕН" : "GPS включен");
        }

        // Проверяем, есть ли уже разрешение на доступ к местоположению
        appContext = getApplicationContext();
        // The permission request is made only on API 26 and up; its answer arrives asynchronously
        // in onRequestPermissionsResult with code 1.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.wtf("MyApp", "разрешение FINE LOCATION уже есть");
            } else {
                Log.wtf("MyApp", "разрешение FINE LOCATION ОТСутствует");

                // Запросить разрешение на доступ к данным о местоположении пользователя
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            }
        }

//--------  Инициализация списка сообщений на форме -----


        messageInput = findViewById(R.id.editText);
        // Each onCreate replaces the static adapter and list, so code that reads them sees this
        // instance's views.
        messageAdapter = new MessageAdapter(this);
        messageList = findViewById(R.id.messages_view);
        messageList.setAdapter(messageAdapter);


        // При изменении адаптера прокручиваем список к последнему сообщению

        messageAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.wtf("MyApp", "Main Activity получено сообщение об изменении Адаптера, " +
                        "РАЗМЕР - " + messageAdapter.getCount());
                messageList.setSelection(messageAdapter.getCount());
                messageList.smoothScrollToPosition(messageAdapter.getCount());

            }
        });

        // Only tracks the bound flag. The binder is cast to MyMessageService.ServiceBinder, so any
        // binding through this connection must target that service.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                Log.wtf("MyApp", "MainActivity onServiceConnected");
                serviceBound = true;
                MyMessageService.ServiceBinder serviceBinder = (MyMessageService.ServiceBinder) binder;
                MyMessageService service = serviceBinder.getService();
            }

            public void onServiceDisconnected(ComponentName className) {
                Log.wtf("MyApp", "MainActivity onServiceDisconnected");
                serviceBound = false;
            }
        };

        // Инициализируем головную службу

        MyMessageService.counter = 0;
        // The service is started, not bound, so it keeps running after this activity goes away and
        // is stopped explicitly by the exit menu item.
        Intent intent = new Intent(this, MyMessageService.class);
        intent.putExtra("command_key", "command_start_discovey");
        Log.wtf("MyApp", "Запуск Service из MainActivity");
        startService(intent);
    }

    public void sendMessage(View view) {
        messageText = messageInput.getText().toString();

        // удаляем ранее зарегистрированные локальные сервисы
        MyMessageService.wifiP2pManager.clearLocalServices(MyMessageService.p2pChannel, new ClearServicesListener());

        // Only a non-empty field is cleared; messageText already holds the copy used below.
        if (messageText.length() > 0) { //непустое сообщение
            messageInput.setText("");//очищаем строку с сообщением
        }


        // создается новый экземпляр сообщения, добавляется в список службы и в адаптер

        ChatMessage cm = new ChatMessage(messageText, true);
        Log.wtf("MyApp", "Введен message: " + cm.text);
        MyMessageService.pendingMessages.add(cm);
        messageAdapter.messages.add(cm);
        messageAdapter.notifyDataSetChanged();
        messageList.smoothScrollToPosition(messageAdapter.getCount());

        reannouncing = false;
        // тут происходит шифрование сообщения

        try {
            messageText = P2pHelper.encrypt(messageText);
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("MyApp", "Шифрование сообщения не удалось, ошибка: " + e);
            return;
        }

        // messageText, a static field, now holds the encrypted text that is registered.
        MyMessageService.registerService(messageText);
        Log.wtf("MyApp", "Регистрация нового сообщения из MainActivity" + messageText);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.wtf("MyApp", "Main Activity onDestroy");
    }

    public void onRestart() {
        super.onRestart();
        // The service counter is reset here, as in onCreate and onResume.
        MyMessageService.counter = 0;
        Log.wtf("MyApp", "onRestart");
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.wtf("MyApp", "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.wtf("MyApp", "onRestoreInstanceState");
    }

    public void onResume() {
        super.onResume();
        MyMessageService.counter = 0;
        // Rechecked on every resume, so GPS is tested again when the user comes back to the
        // screen; a dialog that is already showing is not duplicated.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.wtf("MyApp", showGpsDialogIfDisabled() ? "GPS ВЫключен" : "GPS включен");
        }
        Log.wtf("MyApp", "onResume ");
    }

// обрабатываем разрешение пользователя для GPS

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled, and the grant result is only logged; an empty
        // grantResults array counts as denied.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                Log.wtf("MyApp",
                        grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                ? "Разрешение на Доступ к GPS есть" : "Разрешение на Доступ к GPS отсутствует");
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The if chain returns for each handled item first. Exit stops the service, then ends the task
     * on Lollipop and later, or kills this process on older versions.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_about_programm) {
            startActivity(new Intent(this, AboutProgrammActivity.class));
            return true;
        }

        if (id == R.id.action_faq) {
            startActivity(new Intent(this, FAQ.class));
            return true;
        }


//------------Выброс службы при нажатии ВЫХОД--------------------------------

        if (id == R.id.action_exit) {
            Intent intent = new Intent(this, MyMessageService.class);
            stopService(intent);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_about_programm:

                return true;
            case R.id.action_faq:
                return true;
            case R.id.action_exit:
                autoScrollEnabled = !autoScrollEnabled;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Shows a dialog asking to turn on GPS when it is off; returns whether it is showing.
    public boolean showGpsDialogIfDisabled() {

        // Stays null while GPS is on, and that null is what leads to returning false.
        String statusMessage = null;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // If isProviderEnabled throws, gpsEnabled keeps its previous value.
        try {

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {
        }

        if (!gpsEnabled) {

            statusMessage = getResources().getString(R.string.msg_switch_network);

        }
        if (statusMessage != null) {

            // The dialog shown by onCreate or an earlier resume may still be up; no second one is
            // stacked on it.
            if (gpsDialog != null && gpsDialog.isShowing()) {
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Not cancelable, so the back key or a tap outside cannot dismiss it; only the button
            // closes it.
            builder.setCancelable(false);

            builder.setMessage(statusMessage);

            builder.setPositiveButton("Turn on GPS", new LocationSettingsListener(this));

            gpsDialog = builder.create();
            gpsDialog.show();

            return true;
        }

        return false;

    }

    /**
     * Does nothing unless bound. The flag is cleared here because unbindService does not invoke
     * onServiceDisconnected.
     */
    public void onClickUnBind(View view) {
        if (!serviceBound) return;
        unbindService(serviceConnection);
        serviceBound = false;
    }


}
