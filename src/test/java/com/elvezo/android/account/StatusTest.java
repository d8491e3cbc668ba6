/*
 * Covers two switches, precise-location mode and online status, both of which start on for member
 * 10001. Each test waits for its switch to show the stored on state and turns it off. The local
 * user info must then read "0" at once, and the server's record must read "0" after a wait.
 */
package com.elvezo.android.account;

import android.widget.Switch;

import com.elvezo.android.R;
import com.elvezo.android.my.SetLocationModeActivity;
import com.elvezo.android.my.SetMemStatusActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The precise-location mode and the online status, each a switch kept at the server. */
public class StatusTest extends AccountTest {

    @Test
    public void turnsThePreciseLocationModeOff() {
        login("13800000001", "123456");
        SetLocationModeActivity mode = open(SetLocationModeActivity.class);
        Switch sw = mode.findViewById(R.id.location_mode_switch);
        // The switch is set from the stored value after the screen opens. Clicking only once it
        // shows checked makes the click turn it off rather than on.
        waitUntil("the stored mode shown", sw::isChecked);
        sw.performClick();
        assertEquals("0", userInfo().getString("locmode", ""));
        waitUntil("the mode at the server", () -> "0".equals(server.store().user("10001").getString("locmode")));
    }

    @Test
    public void turnsTheOnlineStatusOff() {
        login("13800000001", "123456");
        SetMemStatusActivity status = open(SetMemStatusActivity.class);
        Switch sw = status.findViewById(R.id.mem_status_switch);
        waitUntil("the stored status shown", sw::isChecked);
        sw.performClick();
        assertEquals("0", userInfo().getString("single", ""));
        waitUntil("the status at the server", () -> "0".equals(server.store().user("10001").getString("single")));
    }
}
