/*
 * Builds the student settings screen from an XML preference resource inside a layout with a logout
 * button, and lets the user choose and preview notification and tick sounds. The logout button
 * finishes the host activity with Constant.RESULT_LOGOUT, confirming first when MainActivity
 * reports unsynced data. Choosing "system" or "file" for the notification sound starts a picker,
 * whose answer comes back through onActivityResult. Any other value, and every tick sound, is
 * previewed at once by playSoundByUri. lastToneType holds the last confirmed notification choice,
 * and the one MediaPlayer lives from onCreateView to onDestroyView.
 */
package com.zendedor.promodoro.activity.setting.student;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;

import java.io.IOException;

public class StudentSettingActivityFragment extends PreferenceFragment {
    private static final String TAG = PreferenceFragment.class.getSimpleName();
    private Context context;
    /**
     * Created in onCreateView and released in onDestroyView; every preview and stop goes through
     * this one instance.
     */
    private MediaPlayer player;
    /**
     * Starts as the notification list's value when the view is built. It changes only once a sound
     * is actually chosen: a direct value right away, or "system"/"file" after its picker returns a
     * URI.
     */
    private String lastToneType;
    private SharedPreferences prefs;
    private EditTextPreference masterPreference;
    private CheckBoxPreference agentPreference;
    private Preference playSound, playTickSound, aboutPreference;
    /**
     * Request codes for startActivityForResult. This screen sends only SELECT_RINGTONE and
     * SELECT_FILE, while onActivityResult also handles SELECT_PHOTO.
     */
    final private int SELECT_RINGTONE = 0;
    final private int SELECT_FILE = 1;
    final private int SELECT_PRE_RINGTONE = 2;
    final private int SELECT_PRE_FILE = 3;
    final private int SELECT_PHOTO = 4;

    public StudentSettingActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_setting, container, false);

        addPreferencesFromResource(R.xml.student_preferences);

        context = getActivity();
        Button button = (Button) view.findViewById(R.id.buttonLogout);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "Button Clicked");
                // Unsynced data only adds a confirm dialog that cannot be cancelled and has a
                // single button, so the logout still happens once the user confirms.
                if (MainActivity.isAllDataSynced()) {
                    getActivity().setResult(Constant.RESULT_LOGOUT);
                    getActivity().finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PromodoroDialog);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.logout_with_unsynced_daya);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            getActivity().setResult(Constant.RESULT_LOGOUT);
                            getActivity().finish();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Must exist before the listeners below run, since each of them checks isPlaying first.
        player = new MediaPlayer();

        playSound = findPreference("play_sound");
        playTickSound = findPreference("play_tick_sound");
        aboutPreference = findPreference("about");
        aboutPreference.setSummary(getResources().getString(R.string.about_desc) + " 1.0 - 53");

        final ListPreference prefNotificationSound = (ListPreference) findPreference("notification_sound_uri");
        // With no stored value, the entry at index 1 of the list's values becomes the choice and
        // is saved.
        if (prefNotificationSound.getValue() == null) {
            prefNotificationSound.setValueIndex(1);
        }
        // Taken after any default is applied, so a cancelled picker restores a real earlier
        // choice.
        lastToneType = prefNotificationSound.getValue();
        prefNotificationSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object notificationSoundUri) {
                // A running preview is stopped, and both play preferences get back their idle
                // title and summary before the new choice is handled.
                if (player.isPlaying()) {
                    playSound.setTitle(context.getString(R.string.play_sound));
                    playSound.setSummary(context.getString(R.string.play_sound_desc));
                    playTickSound.setTitle(context.getString(R.string.play_tick_sound));
                    playTickSound.setSummary(context.getString(R.string.play_tick_sound_desc));
                    player.stop();
                }

                // "system" and "file" start a picker rather than naming a sound. Their result
                // arrives later in onActivityResult, and lastToneType stays unchanged until then.
                if (notificationSoundUri.toString().equals("system")) {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                    // A null existing URI opens the ringtone picker with nothing preselected.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    startActivityForResult(intent, SELECT_RINGTONE);
                } else if (notificationSoundUri.toString().equals("file")) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        // If no activity can handle the chooser intent, a toast is shown and no
                        // result will come back.
                        startActivityForResult(Intent.createChooser(intent, "Select Sound File"), SELECT_FILE);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other value is treated as a playable URI string: it is recorded as the
                    // current choice and previewed.
                    lastToneType = (String) notificationSoundUri;
                    playSoundByUri((String) notificationSoundUri);
                }
                // Returning true lets the list store the new value, including "system" or "file"
                // before their picker has answered.
                return true;
            }
        });

        // Same default rule as the notification list: index 1 when nothing is stored.
        final ListPreference prefTickSound = (ListPreference) findPreference("tick_sound_uri");
        if (prefTickSound.getValue() == null) {
            prefTickSound.setValueIndex(1);
        }
        prefTickSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object soundUri) {
                if (player.isPlaying()) {
                    playSound.setTitle(context.getString(R.string.play_sound));
                    playSound.setSummary(context.getString(R.string.play_sound_desc));
                    playTickSound.setTitle(context.getString(R.string.play_tick_sound));
                    playTickSound.setSummary(context.getString(R.string.play_tick_sound_desc));
                    player.stop();
                }

                // Tick sounds have no picker entries; every value is previewed directly. It is
                // not a notification choice, so lastToneType keeps that one.
                playSoundByUri((String) soundUri);
                return true;
            }
        });

        final ListPreference prefWallPaper = (ListPreference) findPreference("wallpaper_uri");
        if (prefWallPaper.getValue() == null) {
            // The wallpaper list defaults to its first entry.
            prefWallPaper.setValueIndex(0);
        }

        return view;
    }

    /**
     * A sound picker left without a choice gives the notification list back lastToneType. Only
     * RESULT_OK results are handled further. Request codes match the SELECT_ constants, and a
     * code with no case still commits an empty edit.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The restore runs before the RESULT_OK check, so cancelling a picker puts the list back
        // on the earlier choice instead of leaving "system" or "file" selected.
        if (resultCode != Activity.RESULT_OK && (requestCode == SELECT_RINGTONE || requestCode == SELECT_FILE)) {
            ((ListPreference) findPreference("notification_sound_uri")).setValue(lastToneType);
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri soundUri;
            SharedPreferences.Editor mSettingsEdit;
            mSettingsEdit = prefs.edit();
            switch (requestCode) {
                case SELECT_RINGTONE:
                    soundUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (soundUri != null) {
                        Log.i("Timer", "Got ringtone " + soundUri.toString());
                        mSettingsEdit.putString("system_sound_uri", soundUri.toString());
                        // lastToneType moves to "system" only now that a ringtone URI has actually
                        // been returned.
                        lastToneType = "system";
                    } else {
                        mSettingsEdit.putString("system_sound_uri", "");
                        // An OK result without a URI clears the stored ringtone and writes the
                        // previous notification choice back into the preferences.
                        mSettingsEdit.putString("notification_sound_uri", lastToneType);
                    }
                    break;
                case SELECT_FILE:
                    soundUri = intent.getData();
                    if (soundUri != null) {
                        Log.i(TAG, "File Path: " + soundUri);
                        mSettingsEdit.putString("sound_file_uri", soundUri.toString());
                        // The picked file is previewed straight away, with the same volume scaling
                        // as every other preview.
                        playSoundByUri(soundUri.toString());
                        lastToneType = "file";
                    } else {
                        mSettingsEdit.putString("sound_file_uri", "");
                        mSettingsEdit.putString("notification_sound_uri", lastToneType);
                    }
                    break;
                case SELECT_PHOTO:
                    soundUri = intent.getData();
                    if (soundUri != null) {
                        mSettingsEdit.putString("bmp_url", soundUri.toString());
                    } else {
                        mSettingsEdit.putString("bmp_url", "");
                    }
                    break;
            }
            mSettingsEdit.commit(); // Apply the edits!
        }
    }

    /**
     * The preview player goes with the view that made it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.release();
    }

    private void playSoundByUri(String soundUri) {
        // Stopping first means a new preview always cuts off the old one, and an empty URI just
        // stops playback.
        if (player.isPlaying()) {
            player.stop();
        }
        try {
            if (!soundUri.equals("")) {
                Log.v(TAG, "Playing Uri: " + soundUri);
                // reset puts the player back into the idle state, which setDataSource needs after
                // an earlier preview or stop.
                player.reset();
                // A tone_volume of 0, the default when unset, skips setVolume. Otherwise the gain
                // is 1 - log(100 - v) / log(100): v = 90 gives 1 - 0.5 = 0.5, v = 50 gives about
                // 0.15, and v = 99 gives 1.
                int currVolume = prefs.getInt("tone_volume", 0);
                if (currVolume != 0) {
                    final float volumeLog = (float) (Math.log(100 - currVolume) / Math.log(100));
                    player.setVolume(1 - volumeLog, 1 - volumeLog);
                }
                player.setDataSource(context, Uri.parse(soundUri));
                // prepare is synchronous, so the calling thread waits until the source is ready.
                // An IOException from setDataSource or prepare is printed, and nothing plays.
                player.prepare();
                player.setLooping(false);
                player.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
