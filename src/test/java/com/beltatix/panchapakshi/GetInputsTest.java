/*
 * Robolectric tests of GetInputs: details builds the request in the form MainActivity sends, and
 * fill enters a name, birth date and star into a fresh screen. Each test then presses OK or Cancel
 * and reads the result, the toast or the controls. An accepted result carries the name, the birth
 * date as day-month-year text, the star name, and the pirai that GetInputs works out from the
 * date.
 */
package com.beltatix.panchapakshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GetInputsTest {

    static Intent details(String name, String dob, String star) {
        // Pirai and bird go as GetInputs.EMPTY, as they are before any details are saved.
        return new Intent().putExtra("usrname", name).putExtra("usrdob", dob).putExtra("usrstar", star)
                .putExtra("usrpirai", GetInputs.EMPTY).putExtra("usrpakshi", GetInputs.EMPTY);
    }

    /** Opens GetInputs for a new user and fills it in; star 0 is the blank entry. */
    static GetInputs fill(String name, int year, int month, int day, int star) {
        // Picker months are 0-based, so 4 is May; spinner position 14 is Chitra, the star used
        // across these tests.
        GetInputs screen = Robolectric.buildActivity(GetInputs.class,
                details(GetInputs.EMPTY, GetInputs.EMPTY, GetInputs.EMPTY)).setup().get();
        ((EditText) screen.findViewById(R.id.edt_input_name)).setText(name);
        ((DatePicker) screen.findViewById(R.id.dt_input_dob)).updateDate(year, month, day);
        ((Spinner) screen.findViewById(R.id.spin_input_star)).setSelection(star);
        return screen;
    }

    @Test
    public void okReturnsDetailsAndPirai() {
        GetInputs screen = fill("Ravi", 1990, 4, 28, 14);
        screen.findViewById(R.id.Ok_btn).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Ravi", result.getStringExtra("usrname"));
        // Month 4 from the picker comes back as 05 in the date text.
        assertEquals("28-05-1990", result.getStringExtra("usrdob"));
        assertEquals("Chitra", result.getStringExtra("usrstar"));
        // Four days after the new moon of 24 May 1990: the waxing half.
        assertEquals(screen.getResources().getStringArray(R.array.pirai_array)[0], result.getStringExtra("usrpirai"));
    }

    @Test
    public void newMoonOnNewYearsDayStartsTheWaxingHalf() {
        // 1 January 1976 is the year's first computed new moon.
        GetInputs screen = fill("Ravi", 1976, 0, 1, 14);
        screen.findViewById(R.id.Ok_btn).performClick();

        // A birth on the day of the new moon itself must give pirai_array[0], the waxing half.
        assertEquals(screen.getResources().getStringArray(R.array.pirai_array)[0], shadowOf(screen).getResultIntent().getStringExtra("usrpirai"));
    }

    @Test
    public void blankStarIsRefused() {
        GetInputs screen = fill("Ravi", 1990, 4, 28, 0);
        screen.findViewById(R.id.Ok_btn).performClick();

        assertEquals(screen.getString(R.string.getinp_star_mandatory), ShadowToast.getTextOfLatestToast());
        // Refused input leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void futureBirthDateIsRefused() {
        Calendar next_year = Calendar.getInstance();
        next_year.add(Calendar.YEAR, 1);
        // 1 January of next year is always after today, whatever the current date.
        GetInputs screen = fill("Ravi", next_year.get(Calendar.YEAR), 0, 1, 14);
        screen.findViewById(R.id.Ok_btn).performClick();

        assertEquals(screen.getString(R.string.getinp_invalid_dob_future), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelReturnsCanceled() {
        GetInputs screen = fill("Ravi", 1990, 4, 28, 14);
        screen.findViewById(R.id.canc_btn).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void reopenedShowsSavedDetails() {
        GetInputs screen = Robolectric.buildActivity(GetInputs.class, details("Ravi", "28-05-1990", "Chitra")).setup().get();

        assertEquals("Ravi", ((EditText) screen.findViewById(R.id.edt_input_name)).getText().toString());
        DatePicker dob = screen.findViewById(R.id.dt_input_dob);
        // The saved text 28-05-1990 is read back into the picker, with month 05 as 4.
        assertEquals(28, dob.getDayOfMonth());
        assertEquals(4, dob.getMonth());
        assertEquals(1990, dob.getYear());
        assertEquals("Chitra", ((Spinner) screen.findViewById(R.id.spin_input_star)).getSelectedItem());
    }
}
