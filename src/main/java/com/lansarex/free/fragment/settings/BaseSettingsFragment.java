package com.lansarex.free.fragment.settings;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.fragment.BaseMenuFragment;
import com.lansarex.free.model.Setting;
import com.lansarex.free.util.PBLog;
import com.lansarex.free.view.list_view_with_headers.PBHeader;
import com.lansarex.free.view.list_view_with_headers.PBListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base settings fragment.
 *
 * @see android.app.Fragment
 * @see android.view.View.OnClickListener
 */
public abstract class BaseSettingsFragment extends BaseMenuFragment
        implements View.OnClickListener {

    /**
     * Settings items.
     */
    private List<PBListViewItem> mSettingsItems = new ArrayList<>(20);

    /**
     * Set settings header.
     *
     * @param header Header title res id
     */
    protected void setSettingsHeader(int header) {
        // Headers and settings are appended in call order, and the list shows them in that same
        // order.
        mSettingsItems.add(new PBHeader(header));
    }

    /**
     * Set settings list.
     *
     * @param resIdIcons  Array of icons in TypedArray object
     * @param resIdLabels String array of labels
     */
    protected void setSettingsList(int resIdIcons, int resIdLabels) {
        // Icons and labels are paired by index, so the label array needs at least as many entries
        // as the icon array. An icon entry with no resource id gives 0.
        TypedArray typedArray = getResources().obtainTypedArray(resIdIcons);
        if (typedArray != null) {
            String[] labelsArray = getResources().getStringArray(resIdLabels);

            int arraySize = typedArray.length();

            List<Setting> settingList = new ArrayList<>(arraySize);

            for (int i = 0; i < arraySize; i++) {
                settingList.add(
                        getSetting(typedArray.getResourceId(i, 0),
                                labelsArray[i]));
            }
            mSettingsItems.addAll(settingList);

            // Recycle only after all reads are done; the TypedArray must not be used after this.
            typedArray.recycle();
        }
    }

    /**
     * Create setting item.
     *
     * @param icon  Icon res id
     * @param label Label string
     * @return Setting
     */
    private Setting getSetting(int icon, String label) {
        Setting setting = new Setting(getActivity(), this);
        setting.setIcon(icon);
        setting.setLabel(label);

        return setting;
    }

    /**
     * Get settings items.
     *
     * @return List of PBListViewItems
     */
    protected List<PBListViewItem> getSettingsItems() {
        // Returns the live list, not a copy. Adapters built on it see later additions and the
        // clear in onDestroyView.
        return mSettingsItems;
    }

    /**
     * Gets the label of the view clicked.
     *
     * @param v View clicked
     * @return Label
     */
    protected static String getLabel(final View v) {
        // The clicked view must contain txt_setting_label, as rows inflated from setting_item do.
        TextView txtSettingLabel = (TextView) v.findViewById(R.id.txt_setting_label);
        return String.valueOf(txtSettingLabel.getText());
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view. onViewCreated appends the items again, so
        // without this clear a view recreated from the back stack would show every row twice.
        if (!mSettingsItems.isEmpty()) {
            try {
                mSettingsItems.clear();
            } catch (UnsupportedOperationException e) {
                PBLog.e("Clear settings", e);
            }
        }

        super.onDestroyView();
    }
}
