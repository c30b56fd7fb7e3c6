/*
 * Settings screen that loads saved choices from one private preferences file into its check boxes,
 * then writes each change back under string keys such as LAYOUT, PUSHNOTIFICATION, LOCATION,
 * BACKGROUND, FREQUENCY, RADIOID and FONTSIZE. Turning background refresh on or off arms or
 * cancels a repeating RTC_WAKEUP alarm that broadcasts to TimerBroadCast. The sync-frequency
 * dialog rewrites FREQUENCY and re-arms that same alarm through background_duration. Boxes get
 * their saved state before their listeners are attached, so loading writes nothing back, while the
 * background box is checked afterwards so its listener re-arms the alarm. Both back paths start
 * Main_DashBoard with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.calvilio.news;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilio.news.services.TimerBroadCast;
import com.calvilio.news.utilities.GPSTracker;

import java.util.Timer;

public class SettingsPage extends AppCompatActivity {
    LinearLayout fontsize_layout, syncFreq_layout;
    TextView fontsizename_txt, settings_privacy, settings_terms, settings_help, freqname_txt, freqname_label, version_txt;
    ImageView back_img;
    /**
     * size, duration and selectedtext carry a dialog's choice from its Done handler into the
     * preferences write that follows it; layoutype and location_enabled hold values read once in
     * onCreate.
     */
    String size, layoutype, duration, selectedtext, location_enabled;
    /**
     * Opened in onCreate on the private preferences file that every method here reads and writes;
     * the dialogs and the location Cancel button reopen the same file by name, so all of them see
     * the same values.
     */
    SharedPreferences sharedPreferences;
    Long back_duration;
    Context mContext;
    CheckBox compact_checkbox, background_checkBox, location_checkbox, notification_checkBox;

    private PendingIntent pendingIntent;
    AlarmManager alarmManager;

    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which would otherwise make it
        // throw; the fullscreen flag also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_settings_page);

        sharedPreferences = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);

        fontsize_layout = (LinearLayout)findViewById(R.id.fontsize_layout);
        syncFreq_layout = (LinearLayout)findViewById(R.id.syncFreq_layout);
        fontsizename_txt =(TextView)findViewById(R.id.fontsizename_txt);
        settings_privacy =(TextView)findViewById(R.id.settings_privacy);
        settings_terms =(TextView)findViewById(R.id.settings_terms);
        settings_help =(TextView)findViewById(R.id.settings_help);
        freqname_txt =(TextView)findViewById(R.id.freqname_txt);
        freqname_label =(TextView)findViewById(R.id.freqname_label);
        version_txt =(TextView)findViewById(R.id.version_txt);
        compact_checkbox =(CheckBox)findViewById(R.id.compact_checkBox);
        background_checkBox =(CheckBox)findViewById(R.id.background_checkBox);
        location_checkbox =(CheckBox)findViewById(R.id.location_checkBox);
        notification_checkBox =(CheckBox)findViewById(R.id.notification_checkBox);

        // Shows the installed versionName prefixed with v; if the package lookup fails, the label
        // falls back to the fixed text v1.1.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            Log.d("VersionName",version);
            version_txt.setText("v"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version_txt.setText("v1.1");
        }

        // Defaults for missing keys are NORMAL layout, NOTSET location and SEND notifications. The
        // setChecked calls below run before any listener is attached, so restoring the boxes
        // writes no preferences and opens no GPS dialog.
        layoutype = sharedPreferences.getString("LAYOUT", "NORMAL");
        location_enabled = sharedPreferences.getString("LOCATION", "NOTSET");
        mContext = this;
        String pushchecked = sharedPreferences.getString("PUSHNOTIFICATION", "SEND");
        if(pushchecked.equals("SEND")){
            notification_checkBox.setChecked(true);
        } else {
            notification_checkBox.setChecked(false);
        }
        // Only an explicit NO leaves location unchecked, so a first run with NOTSET shows the box
        // checked without YES ever being stored.
        if(location_enabled.equals("NO")){
            location_checkbox.setChecked(false);
        } else {
            location_checkbox.setChecked(true);
        }
        // Compact is only ever checked here; any other stored value leaves the box as the layout
        // declares it.
        if(layoutype.equals("COMPACT")){
            compact_checkbox.setChecked(true);
        }
        back_img = (ImageView)findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes any activities above a dashboard already in the task, and
                // finish() closes this screen so it is not left behind.
                Intent i = new Intent(getApplicationContext(),Main_DashBoard.class ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.backenter, R.anim.backexit);
                finish();
            }
        });

        // Each box listener uses commit(), which writes synchronously, so the value is stored
        // before the next read of the file.
        compact_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    //do stuff when Switch is ON
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LAYOUT", "COMPACT");
                    editor.commit();

                }else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LAYOUT", "NORMAL");
                    editor.commit();
                    //do stuff when Switch if OFF
                }
            }
        });
        // Stores SEND or NOSEND, the same two strings onCreate compares against when restoring
        // this box.
        notification_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d("PUSHEDCOND","ISCHECKED" + isChecked);
                if (isChecked){
                    Log.d("PUSHEDCOND","ISCHECKED");
                    //do stuff when Switch is ON
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PUSHNOTIFICATION", "SEND");
                    editor.commit();

                }else {
                    Log.d("PUSHEDCOND","NOTCHECKED");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PUSHNOTIFICATION", "NOSEND");
                    editor.commit();
                    //do stuff when Switch if OFF
                }
            }
        });

        // Checking stores YES first and then probes location through GPSTracker; the dialog
        // appears only when it reports it cannot get a location.
        location_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    //do stuff when Switch is ON
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LOCATION", "YES");
                    editor.commit();

                    GPSTracker mGPS = new GPSTracker(mContext,SettingsPage.this);
                    if (!mGPS.canGetLocation()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("GPS is settings");
                        builder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                        // Settings opens the system location screen and leaves LOCATION at YES.
                        builder.setPositiveButton("Settings",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        mContext.startActivity(intent);
                                    }
                                });
                        // Cancel writes NO and unchecks the box; setChecked(false) re-enters this
                        // listener's else branch, which writes NO again, so the stored value and
                        // the box agree.
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        SharedPreferences.Editor editor = mContext.getSharedPreferences("CYPRUS_MAIL",MODE_PRIVATE).edit();
                                        editor.putString("LOCATION", "NO");
                                        editor.commit();
                                        location_checkbox.setChecked(false);
                                    }
                                }) ;
                        builder.show();

                    }

                }else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LOCATION", "NO");
                    editor.commit();
                }
            }
        });

        // Checked: enables and darkens the frequency row, stores BACKGROUND and arms the repeating
        // alarm. Unchecked: greys the row, stores NORMAL, overwrites CACHEDRESPONSE with the text
        // NULL and cancels the alarm.
        background_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    freqname_txt.setTextColor(Color.parseColor("#000000"));
                    freqname_label.setTextColor(Color.parseColor("#000000"));
                    syncFreq_layout.setClickable(true);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BACKGROUND", "BACKGROUND");
                    editor.commit();
                    //start scheduler here
                    Intent i = new Intent(SettingsPage.this, TimerBroadCast.class);
                    // An Intent for the same receiver with request code 0 makes this PendingIntent
                    // match the ones built in the else branch and in background_duration, which is
                    // what lets cancel() find and remove the alarm set here.
                    PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);

                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    // It repeats at the stored FREQUENCY, one hour (60*60*1000 = 3,600,000 ms) until
                    // one is chosen, and first fires one interval from now.
                    long interval = Long.valueOf(sharedPreferences.getString("FREQUENCY", "3600000"));
                    am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + interval, interval, pi);


                }else {
                    syncFreq_layout.setClickable(false);
                    freqname_txt.setTextColor(Color.parseColor("#B2BEB5"));
                    freqname_label.setTextColor(Color.parseColor("#B2BEB5"));

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BACKGROUND", "NORMAL");
                    editor.putString("CACHEDRESPONSE", "NULL");
                    editor.commit();
                    //cancel scheduler here

                    Intent i = new Intent(SettingsPage.this, TimerBroadCast.class);
                    // Rebuilding an equal PendingIntent is enough for cancel(), because
                    // AlarmManager matches on the intent and request code rather than on the
                    // object.
                    PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pi);


                }
            }
        });


        settings_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help screen with a page address and a title in the extras; the terms
                // and privacy rows below pass the same two keys, DATAURL and CONTENT, to
                // Terms_and_Privacy.
                Intent intent = new Intent(getApplicationContext(),Settings_Help.class);
                Bundle bundle = new Bundle();
                bundle.putString("DATAURL","http://news-portal.example/terms-conditions/privacy-policy/");
                bundle.putString("CONTENT","Help");
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        settings_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Terms_and_Privacy.class);
                Bundle bundle = new Bundle();
                bundle.putString("DATAURL","http://news-portal.example/terms-conditions/");
                bundle.putString("CONTENT","Terms And Conditions");
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        settings_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Terms_and_Privacy.class);
                Bundle bundle = new Bundle();
                bundle.putString("DATAURL","http://news-portal.example/terms-conditions/privacy-policy/");
                bundle.putString("CONTENT","Privacy Policy");
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        // Font size and sync frequency each open a custom Dialog; only their Done buttons write a
        // result.
        fontsize_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadioButtonDialog();
            }
        });

        syncFreq_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadioButton2Dialog();
            }
        });
        // setOnClickListener makes the row clickable; it stays so only while background refresh
        // is on, which the setChecked(true) below and the box's listener set.
        syncFreq_layout.setClickable(false);

        // The listener is attached by now, so setChecked(true) here runs it: BACKGROUND is
        // rewritten and the alarm is re-armed with the stored frequency.
        String backgroundMode = getSharedPreferences("CYPRUS_MAIL",MODE_PRIVATE).getString("BACKGROUND", "NORMAL");

        if(!backgroundMode.equals("NORMAL")){
            background_checkBox.setChecked(true);
            String frequency = getSharedPreferences("CYPRUS_MAIL",MODE_PRIVATE).getString("FREQUENCY","");
            // Maps the stored millisecond value back to its dialog label; for example 10800000 = 3
            // × 3,600,000 gives Every three hours, and an empty or unknown value shows Hourly.
            switch (frequency){
                case "3600000":
                    freqname_txt.setText("Every hour");
                    break;
                case "10800000":
                    freqname_txt.setText("Every three hours");
                    break;
                case "21600000":
                    freqname_txt.setText("Every six hours");
                    break;
                case "86400000":
                    freqname_txt.setText("Daily");
                    break;
                default:
                    freqname_txt.setText("Hourly");
                    break;
            }

        }



    }

    /**
     * Shows the sync-frequency choices, preselecting the last saved button. Done stores the chosen
     * button id and its interval, then re-arms the alarm at once through background_duration. The
     * row that opens it is clickable only while background refresh is on.
     */
    private void showRadioButton2Dialog() {
        final Dialog dialog = new Dialog(this);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.freqradiobtn_dialog);
        final RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.radio_group);
        final TextView cancel_txt = (TextView)dialog.findViewById(R.id.cancel_txt);
        final TextView done_txt = (TextView)dialog.findViewById(R.id.done_txt);


        //restore the previously selected radio button
        try {
            // RADIOID holds the view id of the last chosen button as text. Its default is an empty
            // string rather than null, so on first open Integer.parseInt throws and the catch only
            // logs, leaving the layout's own selection in place.
            SharedPreferences prefs = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
            String radioid = prefs.getString("RADIOID", "");
            if (radioid != null) {

                Log.d("RADIOID",""+radioid);
                RadioButton radioButton = (RadioButton) dialog.findViewById(Integer.parseInt(radioid));
                radioButton.setChecked(true);
            }
        }catch (Exception e){
            Log.d("RADIOIDexception",""+e.toString());
        }
        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(selectedId);
                // The index turns the checked id back into its RadioButton child so the label can
                // be read.
                int idx = radioGroup.indexOfChild(radioButton);

                // add it to shared prefereces
                SharedPreferences prefs = getSharedPreferences("CYPRUS_MAIL",MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The raw view id is stored so the next opening of this dialog can find the same
                // button by id.
                editor.putString("RADIOID", String.valueOf(selectedId));
                editor.commit();


                RadioButton r = (RadioButton) radioGroup.getChildAt(idx);
                selectedtext = r.getText().toString();
                Log.d("SELECTED_DURATION",selectedtext);



                freqname_txt.setText(selectedtext);
                // The label decides the interval in milliseconds at 3,600,000 per hour: three
                // hours is 10,800,000, six hours 21,600,000 and Daily 86,400,000, and any other
                // label falls back to one hour. The first three cases also toast the value.
                switch (selectedtext) {
                    case "Every hour":
                        duration = "3600000";
                        Toast.makeText(SettingsPage.this,""+duration,Toast.LENGTH_SHORT).show();
                        break;
                    case "Every three hours":
                        duration = "10800000";
                        Toast.makeText(SettingsPage.this,""+duration,Toast.LENGTH_SHORT).show();
                        break;
                    case "Every six hours":
                        duration = "21600000";
                        Toast.makeText(SettingsPage.this,""+duration,Toast.LENGTH_SHORT).show();
                        break;
                    case "Daily":
                        duration = "86400000";
                        break;
                    default:
                        duration = "3600000";
                        break;
                }

                SharedPreferences prefs2 = getSharedPreferences("CYPRUS_MAIL",MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefs2.edit();
                editor2.putString("FREQUENCY", duration);
                editor2.commit();
                // The interval is read back from preferences after the commit and passed on as a
                // string.
                String duplicate = prefs2.getString("FREQUENCY","");
                background_duration(duplicate);
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Cancels the current alarm through a matching PendingIntent, then sets a new repeating one
     * whose first trigger is now, so a sync fires at once and then every interval milliseconds. A
     * non-numeric interval makes Long.valueOf throw NumberFormatException.
     */
    private void background_duration(String interval){

        Intent i = new Intent(this, TimerBroadCast.class);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        Long frequency = Long.valueOf(interval);
        Log.d("timecheck1",""+frequency);
        // Built with the same intent and request code 0, so it matches the one just cancelled and
        // a later uncheck of the background box will find it.
        PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, i, 0);
        ((AlarmManager) this.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), frequency, pi1);
    }

    /**
     * Font-size picker; unlike the frequency dialog it does not restore a previous selection. Done
     * maps the chosen label to a text size and stores it as FONTSIZE.
     */
    private void showRadioButtonDialog() {
        final Dialog dialog = new Dialog(this);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobtn_dialog);
        final RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.radio_group);
        TextView cancel_txt = (TextView)dialog.findViewById(R.id.cancel_txt);
        TextView done_txt = (TextView)dialog.findViewById(R.id.done_txt);

        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        done_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(selectedId);
                int idx = radioGroup.indexOfChild(radioButton);
                // Found by index from the checked id; setChecked(true) marks the same button
                // again.
                RadioButton r = (RadioButton) radioGroup.getChildAt(idx);
                r.setChecked(true);
                String selectedtext = r.getText().toString();
                Log.d("SELECTED TEXT",selectedtext);
                fontsizename_txt.setText(selectedtext);
                // Small gives 12, Normal 14, Large 16 and Huge 18; an unmatched label stores 14.
                // The number is saved as a string.
                switch (selectedtext) {
                    case "Small":  size = "12";
                        break;
                    case "Normal": size = "14";
                        break;
                    case "Large":  size = "16";
                        break;
                    case "Huge":   size = "18";
                        break;
                    default:
                        size = "14";
                        break;
                }
                SharedPreferences prefs = getSharedPreferences("CYPRUS_MAIL",MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FONTSIZE", size);
                editor.commit();
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity first; the dashboard is then started with
        // CLEAR_TOP, so any activities above a dashboard already in the task are removed.
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(),Main_DashBoard.class ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.backenter, R.anim.backexit);
    }
}
