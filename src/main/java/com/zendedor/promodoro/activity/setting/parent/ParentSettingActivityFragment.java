/*
 * Builds the parent settings screen from an XML preference resource inside a layout that adds a
 * logout button, and stores picked sounds and photos in the default shared preferences. The logout
 * button finishes the host activity with Constant.RESULT_LOGOUT. When MainActivity reports
 * unsynced data, a confirm dialog comes first. The "wechat_public" preference opens
 * WechatPublicActivity. onActivityResult writes picked URIs under fixed keys chosen by request
 * code, and playSoundByUri previews a sound through the player field, scaled by the "tone_volume"
 * setting.
 */
package com.zendedor.promodoro.activity.setting.parent;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;

import java.io.IOException;

public class ParentSettingActivityFragment extends PreferenceFragment {
    private static final String TAG = PreferenceFragment.class.getSimpleName();
    private Context context;
    private MediaPlayer player;
    private String lastToneType;
    private SharedPreferences prefs;
    private EditTextPreference masterPreference;
    private CheckBoxPreference agentPreference;
    private Preference playSound, playTickSound, aboutPreference, wechatPublicPreference;
    /**
     * Request codes that onActivityResult switches on; only SELECT_RINGTONE, SELECT_FILE and
     * SELECT_PHOTO have cases there.
     */
    final private int SELECT_RINGTONE = 0;
    final private int SELECT_FILE = 1;
    final private int SELECT_PRE_RINGTONE = 2;
    final private int SELECT_PRE_FILE = 3;
    final private int SELECT_PHOTO = 4;

    public ParentSettingActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_setting, container, false);

        // The preferences are added after the custom layout is inflated: the layout supplies the
        // logout button, and parent_preferences fills the preference list.
        addPreferencesFromResource(R.xml.parent_preferences);

        // Kept in a field for the click handlers, the dialog builder and the sound preview below.
        context = getActivity();
        Button button = (Button) view.findViewById(R.id.buttonLogout);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "Button Clicked");
                // Both paths end the same way. Unsynced data only adds a dialog that cannot be
                // cancelled and has a single button, so it closes only when the user confirms the
                // logout.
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

        // onActivityResult and playSoundByUri read this field, so they depend on this view having
        // been created.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        aboutPreference = findPreference("about");
        aboutPreference.setSummary(getResources().getString(R.string.about_desc) + " 1.0 - 53");
        wechatPublicPreference = findPreference("wechat_public");
        wechatPublicPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "clicked on webchat");
                // Launch new Activity
                Intent intent = new Intent(context,WechatPublicActivity.class);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
        return view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK leaves the stored values untouched.
        if (resultCode == Activity.RESULT_OK) {
            Uri soundUri;
            SharedPreferences.Editor mSettingsEdit;
            mSettingsEdit = prefs.edit();
            switch (requestCode) {
                case SELECT_RINGTONE:
                    // The ringtone picker returns its choice in an extra, while the file and photo
                    // pickers return it as the intent's data.
                    soundUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (soundUri != null) {
                        Log.i("Timer", "Got ringtone " + soundUri.toString());
                        mSettingsEdit.putString("system_sound_uri", soundUri.toString());
                        lastToneType = "system";
                    } else {
                        // With no ringtone picked, the stored URI is cleared and the notification
                        // choice is set back to lastToneType, the type last confirmed.
                        mSettingsEdit.putString("system_sound_uri", "");
                        mSettingsEdit.putString("notification_sound_uri", lastToneType);
                    }
                    break;
                case SELECT_FILE:
                    soundUri = intent.getData();
                    if (soundUri != null) {
                        Log.i(TAG, "File Path: " + soundUri);
                        mSettingsEdit.putString("sound_file_uri", soundUri.toString());
                        // The picked file is previewed right away.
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
            // commit writes synchronously, and it runs even when the request code matched no case.
            mSettingsEdit.commit(); // Apply the edits!
        }
    }

    /**
     * Stops any running preview, then plays soundUri once; an empty string only stops playback. An
     * IOException while loading or preparing is printed and nothing plays.
     */
    private void playSoundByUri(String soundUri) {
        if (player.isPlaying()) {
            player.stop();
        }
        try {
            if (!soundUri.equals("")) {
                Log.v(TAG, "Playing Uri: " + soundUri);
                // reset returns the player to the idle state, where setDataSource is allowed again
                // after an earlier preview.
                player.reset();
                // A tone_volume of 0, which is also the default when unset, skips setVolume.
                // Otherwise the gain is 1 - log(100 - v) / log(100): v = 90 gives 1 - 0.5 = 0.5, v
                // = 50 gives about 0.15, and v = 99 gives 1.
                int currVolume = prefs.getInt("tone_volume", 0);
                if (currVolume != 0) {
                    final float volumeLog = (float) (Math.log(100 - currVolume) / Math.log(100));
                    player.setVolume(1 - volumeLog, 1 - volumeLog);
                }
                player.setDataSource(context, Uri.parse(soundUri));
                // prepare blocks the calling thread until the source is ready.
                player.prepare();
                player.setLooping(false);
                player.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
