/*
 * Hears a DayNightSwitch slide: start, each knob position from 0 to 1, then end.
 */
package com.mivitra.securephoto.vault.DayNightSwitch;

public interface DayNightSwitchAnimListener {
    void onAnimStart();

    void onAnimValueChanged(float value);

    void onAnimEnd();
}
