/*
 * Told the new state on each non-silent DayNightSwitch change, before animating.
 */
package com.mivitra.securephoto.vault.DayNightSwitch;

public interface DayNightSwitchListener {
    void onSwitch(boolean is_night);
}
