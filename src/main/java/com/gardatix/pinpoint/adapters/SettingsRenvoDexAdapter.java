/*
 * Supplies the rows of an RenvoDex settings list, choosing between two layouts of rows by whether
 * FusionManager reports a logged-on user. When a user is logged on, getCount and getView hand the
 * rows to the SettingsAdapter superclass, and the about row is relabelled for RenvoDex. Otherwise
 * a fixed menu of six rows is built here, and its indices are the constants below. getCount and
 * getView read the same login flag, so the row count and the row contents always come from the
 * same branch. Row views are cached through a ViewHolder tag, and each row's transparency is set
 * from the login status stored in shared preferences.
 */
package com.gardatix.pinpoint.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.Constants;
import com.gardatix.pinpoint.library.utils.FileLog;

public class SettingsRenvoDexAdapter extends SettingsAdapter {
    /**
     * Row positions used when no user is logged on; they run from 0 to 5, which matches the fixed
     * count of six that getCount returns in that case.
     */
    public static final int SettingUserName         = 0;
    public static final int SettingsRowEXPORTLOGS   = 1;
    public static final int SettingsRowABOUT        = 2;
    public static final int SettingsRowHELP         = 3;
    public static final int SettingsRowTERMSCONDITIONS = 4;
    public static final int SettingsRowADVANCED     = 5;

    /**
     * Kept for reading string resources and the shared preferences that getView consults on every
     * row.
     */
    Context mContext;

    private static final String TAG = SettingsRenvoDexAdapter.class.getSimpleName();

    public SettingsRenvoDexAdapter(Context context){
        super(context);

        this.mContext = context;

        // mInflater is declared outside this class, and this line points it at the inflater taken
        // from the given context.
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        int count;

        // Logged on: the superclass decides how many rows there are. Logged off: six, one for each
        // constant from SettingUserName to SettingsRowADVANCED.
        if (FusionManager.getInstance().getmUserIsLoggedOn() == true) {
            count = super.getCount();
        }
        else {
            count = 6;
        }

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type is used only in the log line below.
        final int type = getItemViewType(position);

        FileLog.i(TAG, "getView " + position + " " + convertView + " type = " + type);

        SettingsAdapter.ViewHolder holder;

        // A new row is inflated, and its sub-views are looked up once and stored in the holder
        // tag, so a recycled row can skip findViewById.
        if (convertView == null) {
            holder = new SettingsAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.settings_row_1, null);

            holder.textView1 = (TextView) convertView.findViewById(R.id.settings_row_1_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.settings_row_1_icon);
            holder.mSettingDivider = convertView.findViewById(R.id.setting_row1_divider);
            holder.textView2 = (TextView) convertView.findViewById(R.id.settings_row_1_text2);
            holder.disclosure = (ImageView) convertView.findViewById(R.id.settings_row_1_disclosure);
            holder.mSwitchCompat = (SwitchCompat) convertView.findViewById(R.id.setting_toggleButton);
            holder.mHideEventCardSwitchCompact = (SwitchCompat) convertView.findViewById(R.id.hide_event_card_toggleButton);

            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            // Recycled rows may still show toggles from an earlier use, so both switches are
            // hidden before the row is filled again.
            holder = (SettingsAdapter.ViewHolder) convertView.getTag();

            // These two sub-items are toggles and need to be hidden as the row view is recycled
            holder.mSwitchCompat.setVisibility(View.GONE);
            holder.mHideEventCardSwitchCompact.setVisibility(View.GONE);
        }

        // The superclass fills the same convertView, and this code reads the holder from the view
        // it returns. An about text matching ABOUT_PINPOINT, compared without regard to case,
        // becomes ABOUT_RENVODEX. Returning here skips the alpha handling below.
        if (FusionManager.getInstance().getmUserIsLoggedOn() == true) {
            SettingsAdapter.ViewHolder superholder = (SettingsAdapter.ViewHolder) super.getView(position, convertView, parent).getTag();
            if(superholder.textView1.getText().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.ABOUT_PINPOINT)))
            {
                superholder.textView1.setText(R.string.ABOUT_RENVODEX);
            }
            return convertView;
        }

        // Every case sets both texts, the icon visibility and the disclosure arrow, so no value
        // left over from a recycled row survives. getCount keeps the position within 0..5 in this
        // branch.
        switch(position) {

            case SettingUserName:

                holder.textView1.setText(R.string.RENVODEX_USER_NAME);
                holder.textView2.setText("");
                holder.imageView.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.VISIBLE);
                break;
            case SettingsRowEXPORTLOGS:

                holder.textView1.setText(R.string.EXPORT_LOGS);
                holder.textView2.setText("");
                // Only the export-logs and help rows show an icon. The other cases hide the image
                // view.
                holder.imageView.setImageResource(R.drawable.mail);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.disclosure.setVisibility(View.VISIBLE);
                break;
            case SettingsRowABOUT:

                holder.textView1.setText(R.string.ABOUT_RENVODEX);
                holder.textView2.setText("");
                holder.imageView.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.VISIBLE);
                break;
            case SettingsRowHELP:

                holder.textView1.setText(R.string.HELP);
                holder.textView2.setText("");
                holder.imageView.setImageResource(R.drawable.help_icon);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.disclosure.setVisibility(View.VISIBLE);
                break;
            case SettingsRowTERMSCONDITIONS:
                holder.textView1.setText(R.string.TERMS_AND_CONDITIONS_TITLE);
                holder.textView2.setText("");
                holder.imageView.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.VISIBLE);
                break;
            case SettingsRowADVANCED:
                holder.textView1.setText(R.string.ADVANCED_SETTINGS);
                holder.textView2.setText("");
                holder.imageView.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.VISIBLE);
                break;

        }

        // If a user has stored credentials and this row is the login row, it is shown dimmed
        SharedPreferences preferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        // If no status was ever saved, the status falls back to LOGIN_STATUS_NOT_STARTED, and the
        // row is drawn at full opacity.
        int status = preferences.getInt("LoginStatus", Constants.LOGIN_STATUS_NOT_STARTED.intValue());
        // Boxed to Integer so that it can be compared with the constant through equals.
        Integer statusToCheck = status;
        // Both conditions must hold to dim the row: the stored status means stored credentials,
        // and the row's first text equals the LOGIN string.
        if((statusToCheck.equals(Constants.LOGIN_STATUS_STORED_CREDENTIALS)) && (holder.textView1.getText().equals(mContext.getString(R.string.LOGIN)))) {
            convertView.setAlpha(0.5f);
            holder.textView1.setAlpha(0.5f);
            holder.textView2.setAlpha(0.5f);
        }
        else {
            // Full opacity is set explicitly, because a recycled view may still carry the 0.5
            // alpha from a dimmed row.
            convertView.setAlpha(1.0f);
            holder.textView1.setAlpha(1.0f);
            holder.textView2.setAlpha(1.0f);
        }

        return convertView;
    }

}
