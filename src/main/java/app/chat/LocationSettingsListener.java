/*
 * Dialog button handler that opens the system location settings screen, using the MainActivity as
 * the context for startActivity. It ignores the dialog and which button was clicked.
 */
package app.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.example.afir006.MainActivity;

public class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocationSettingsListener(MainActivity activity) {this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(myIntent);
    }
}
