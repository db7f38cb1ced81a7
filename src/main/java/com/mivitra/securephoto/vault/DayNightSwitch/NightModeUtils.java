package com.mivitra.securephoto.vault.DayNightSwitch;

import android.app.Activity;
import android.content.Context;

import com.mivitra.securephoto.vault.TinyDB;

/**
 * Stores the day/night choice and whether it changed since the screens were last re-themed, and
 * applies a theme to the activity it was made with.
 */
public class NightModeUtils {
    private static final String NIGHT_MODE = "NIGHT_MODE";
    private static final String NIGHT_MODE_CHANGED = "NIGHT_MODE_CHANGED";
    private final Context context;
    private final TinyDB tinyDB;

    public NightModeUtils(Context context) {
        this.context = context;
        this.tinyDB = new TinyDB(context);
    }

    public boolean isNightModeEnabled() {
        return tinyDB.getBoolean(NIGHT_MODE);
    }

    public void setIsNightModeEnabled(boolean isNight) {
        if (isNight != isNightModeEnabled()) {
            tinyDB.putBoolean(NIGHT_MODE, isNight);
            setIsChanged(true);
        }
    }

    public boolean isModeChanged() {
        return tinyDB.getBoolean(NIGHT_MODE_CHANGED);
    }

    public void setIsChanged(boolean changed) {
        tinyDB.putBoolean(NIGHT_MODE_CHANGED, changed);
    }

    public void setAppTheme(int style) {
        if (context instanceof Activity) {
            context.setTheme(style);
        }
    }
}
