/*
 * Stores each edit of a text field in the activity's tempPrefs under coolify_name. It then
 * broadcasts the new value through SettingsUtils with the coolify-statusbar-settings-update
 * action.
 */
package com.elravia.coolify.gui;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import com.elravia.coolify.xposed.SettingsUtils;

final class CoolifyNameWatcher implements TextWatcher {

    final StatusBarXposedSettingsActivity activity;

    CoolifyNameWatcher(StatusBarXposedSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        SharedPreferences.Editor editor = activity.tempPrefs.edit();
        editor.putString("coolify_name", editable.toString());
        // commit() writes synchronously, so the stored value is in place before the broadcast is
        // sent.
        editor.commit();
        SettingsUtils.sendSettingBroadcast(activity.getBaseContext(), "coolify-statusbar-settings-update", "coolify_name", editable.toString());
    }

    /**
     * This callback and onTextChanged do nothing; every change is handled in afterTextChanged.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
