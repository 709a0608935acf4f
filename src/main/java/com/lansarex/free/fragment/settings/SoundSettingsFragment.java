/*
 * Builds the sound settings screen: a header and rows from the sound arrays, then a header built
 * with resource id 0, are added to the inherited item list and shown through a PBListAdapter. A
 * separate playlist text view opens a chooser for apps that handle the music player action. Clicks
 * from Setting rows and from the playlist view both arrive at onClick, which tells them apart by
 * view id.
 */
package com.lansarex.free.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.view.list_view_with_headers.PBListAdapter;

/**
 * Sound settings.
 *
 * @see android.app.Fragment
 */
public class SoundSettingsFragment extends BaseSettingsFragment implements View.OnClickListener {

    private static final int SELECT_PLAYLIST = R.id.txt_select_playlist;
    private static final String MUSIC_PLAYER = "android.intent.action.MUSIC_PLAYER";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.sound_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView soundSettings = (ListView) view.findViewById(R.id.list_sound_settings);

        setSettingsHeader(R.string.settings_sound_setting_string);
        setSettingsList(R.array.sound_settings_icons, R.array.sound_settings_labels);

        setSettingsHeader(0);

        soundSettings.setAdapter(new PBListAdapter(getActivity(), getSettingsItems()));

        // The same id constant is used to find the view here and to recognise it in onClick.
        TextView selectAPlaylist = (TextView) view.findViewById(SELECT_PLAYLIST);
        selectAPlaylist.setText(R.string.settings_playlist_string);
        selectAPlaylist.setOnClickListener(this);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.settings_sound_settings_string;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SELECT_PLAYLIST) {
            Intent select = new Intent(MUSIC_PLAYER);
            // Wraps the intent in a chooser with no title, so the user picks which app handles the
            // music player action.
            startActivity(Intent.createChooser(select, null));
        } else {
            getLabel(v);
        }
    }
}
