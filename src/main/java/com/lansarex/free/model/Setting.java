/*
 * A settings row that is both the list item model and the binder of its own view: getView inflates
 * or reuses setting_item, then shows or hides the units switch, volume seek bar, music switch and
 * reminder time according to which string resource the label equals. Switch and seek bar changes
 * are written to TrainerSettings under fixed keys, and the seek bar also sets the music stream
 * volume; row taps go to the listener passed to the constructor. Only icon and label travel
 * through a Parcel, so an instance made by the Parcel constructor has no context, listener,
 * settings or audio manager.
 */
package com.lansarex.free.model;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.util.PBLog;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.view.list_view_with_headers.PBListAdapter;
import com.lansarex.free.view.list_view_with_headers.PBListViewItem;

/**
 * Preferences.
 *
 * @see com.lansarex.free.view.list_view_with_headers.PBListViewItem
 */
@SuppressWarnings("RedundantIfStatement")
public class Setting implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, PBListViewItem {

    /**
     * Resource id for icon.
     */
    private int icon;

    /**
     * Setting label.
     */
    private String label;

    /**
     * Context.
     */
    private Context context;

    /**
     * Click view listener.
     */
    private View.OnClickListener listener;

    /**
     * Shared preferences utility.
     */
    private TrainerSettings mSettings;

    /**
     * System audio manager.
     */
    private AudioManager mAudioManager;

    /**
     * The context is needed at once for TrainerSettings and the audio service, and later by
     * getString on every bind; the listener receives every row tap.
     */
    public Setting(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.mSettings = new TrainerSettings(context);

        this.mAudioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reads icon then label, the same order writeToParcel writes them; changing one order without
     * the other mixes the fields.
     */
    public Setting(Parcel in) {
        this.icon = in.readInt();
        this.label = in.readString();
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getViewType() {
        // Every Setting reports the same row type, so the adapter may hand a view bound for one
        // setting to another; that is why each bind below resets every widget's visibility.
        return PBListAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_item, null);

            holder = new ViewHolder();
            holder.settingLayout = (LinearLayout) convertView.findViewById(R.id.layout_setting);
            holder.settingImage = (ImageView) convertView.findViewById(R.id.img_setting);
            holder.settingLabel = (TextView) convertView.findViewById(R.id.txt_setting_label);
            holder.switchUnits = (Switch) convertView.findViewById(R.id.switch_measurement_system);
            holder.seekBarVolume = (SeekBar) convertView.findViewById(R.id.seekbar_sound);
            holder.switchMusicSetting = (Switch) convertView.findViewById(R.id.switch_music_setting);
            holder.reminderTime = (TextView) convertView.findViewById(R.id.txt_reminder_time);

            // The holder is kept in the view's tag, so recycled views skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on each bind, so a recycled row always forwards to this item; its
        // onClick passes the layout view, inside which getLabel finds the label.
        holder.settingLayout.setOnClickListener(this);
        holder.settingImage.setImageResource(icon);
        holder.settingLabel.setText(label);

        setSwitchUnits(holder);
        setVolumeSeekBar(holder);
        setSwitchMusic(holder);
        setReminderTime(holder);

        return convertView;
    }

    /**
     * Set workout reminder time.
     *
     * @param holder View holder
     */
    private void setReminderTime(final ViewHolder holder) {
        // Hour and minute default to -1, meaning not yet stored; the time text is written only
        // when both exist, drawn black when the reminder is active and light gray otherwise.
        if (!label.equals(getString(R.string.settings_reminder_string))) {
            holder.reminderTime.setVisibility(View.GONE);
        } else {
            holder.reminderTime.setVisibility(View.VISIBLE);

            int hour    = mSettings.getInt("reminder_hour", -1);
            int minute  = mSettings.getInt("reminder_minute", -1);
            boolean isActive = mSettings.getBoolean("reminder_is_active", false);

            if (hour != -1 && minute != -1) {
                holder.reminderTime.setText(
                        String.format(getString(R.string.stopwatch_format), hour, minute));

                holder.reminderTime.setTextColor(isActive ? Color.BLACK : Color.LTGRAY);
            }
        }
    }

    /**
     * Set switch music setting.
     *
     * @param holder Holder
     */
    private void setSwitchMusic(final ViewHolder holder) {
        //Visible only if was selected shuffle or repeat in playlist.
        if (!label.equals(getString(R.string.settings_music_shuffle_string)) &&
                !label.equals(getString(R.string.settings_music_repeat_string))) {
            // This switch only has its visibility set here; no checked state or listener is
            // attached.
            holder.switchMusicSetting.setVisibility(View.GONE);
        } else {
            holder.switchMusicSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set switch units system and set sound.
     *
     * @param holder Holder
     */
    private void setSwitchUnits(final ViewHolder holder) {
        // One switch serves two rows, units and alert voice, and setSwitchUnitsParameters picks
        // its texts and key by label.
        if (!label.equals(getString(R.string.settings_units_string)) &&
                !label.equals(getString(R.string.settings_alert_voice_string))) {
            holder.switchUnits.setVisibility(View.GONE);
        } else {
            holder.switchUnits.setVisibility(View.VISIBLE);
            setSwitchUnitsParameters(holder);
        }
    }

    /**
     * Set parameters to switch.
     *
     * @param holder View holder
     */
    private void setSwitchUnitsParameters(final ViewHolder holder) {
        String key;
        int textOn, textOff;
        SettingCheckedChangeListener listener;

        // For the units row the key is measurement_system and checked shows the metric text, so
        // the default false means imperial; for alert voice, checked shows female and the default
        // false means male.
        if (label.equals(getString(R.string.settings_units_string))) {
            textOn = R.string.metric_button_title;
            textOff = R.string.imperial_button_title;
            key = "measurement_system";

            listener = new SettingCheckedChangeListener(key);
        } else {
            textOn = R.string.female_button_title;
            textOff = R.string.male_button_title;
            key = "alert_voice";

            listener = new SettingCheckedChangeListener(key);
        }

        holder.switchUnits.setTextOn(getString(textOn));
        holder.switchUnits.setTextOff(getString(textOff));
        holder.switchUnits.setChecked(mSettings.getBoolean(key, false));
        holder.switchUnits.setOnCheckedChangeListener(listener);
    }

    /**
     * Shows the seek bar only on the sound row, scaled from 0 to the music stream's maximum
     * volume, starting at the last saved value (default 0) rather than the current system volume.
     */
    private void setVolumeSeekBar(final ViewHolder holder) {
        if (!label.equals(getString(R.string.settings_sound_string))) {
            holder.seekBarVolume.setVisibility(View.GONE);
        } else {
            holder.seekBarVolume.setVisibility(View.VISIBLE);

            //Set maximum value.
            holder.seekBarVolume.setMax(
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            );

            //Set current value.
            int progress = mSettings.getInt("volume_seek_bar", 0);
            holder.seekBarVolume.setProgress(progress);

            //Set listener for getting new values.
            holder.seekBarVolume.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the system volume, so setProgress during binding does not.
        if (fromUser) {
            // FLAG_PLAY_SOUND plays a feedback tone at the new level.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                    AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        PBLog.d("Start tracking " + seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PBLog.d("Stop tracking " + seekBar);

        int progress = seekBar.getProgress();
            // Saved only when the drag ends, so the volume follows the drag live while the stored
            // value changes once per gesture.
            mSettings.putInt("volume_seek_bar", progress);
    }

    /**
     * Caches the row's child views for reuse through the view tag.
     */
    static class ViewHolder {
        LinearLayout settingLayout;
        ImageView settingImage;
        TextView settingLabel;
        Switch switchUnits;
        Switch switchMusicSetting;
        SeekBar seekBarVolume;
        TextView reminderTime;
    }

    /**
     * Rebuilds items with the Parcel constructor, giving only icon and label.
     */
    public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {
        @Override
        public Setting createFromParcel(Parcel source) {
            return new Setting(source);
        }

        @Override
        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };

    /**
     * Get application string.
     *
     * @param stringId Resource id for string
     * @return Application string
     */
    private String getString(int stringId) {
        // Uses the stored context, so it needs an instance made by the Context constructor.
        return context.getString(stringId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(label);
    }

    @Override
    public void onClick(View v) {
        // Passes the tapped view on unchanged to the listener given at construction.
        listener.onClick(v);
    }

    /**
     * Checked change listener for switch settings.
     */
    class SettingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private String key;

        SettingCheckedChangeListener(String key) {
            this.key = key;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes the new state under the row's key on each change, with no separate save step.
            mSettings.putBoolean(key, isChecked);
        }
    }
}
