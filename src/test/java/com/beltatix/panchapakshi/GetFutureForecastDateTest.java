/*
 * Robolectric tests of GetFutureForecastDate: pick sets the date picker and presses OK, and the
 * tests then read the result code and extras the screen finishes with. When a past day is refused
 * they read the toast instead.
 */
package com.beltatix.panchapakshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GetFutureForecastDateTest {

    static GetFutureForecastDate pick(Calendar date) {
        GetFutureForecastDate screen = Robolectric.buildActivity(GetFutureForecastDate.class).setup().get();
        ((DatePicker) screen.findViewById(R.id.forecast_date_picker))
                .updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The OK press makes the screen judge the date just set on the picker.
        screen.findViewById(R.id.date_ok_btn).performClick();
        return screen;
    }

    @Test
    public void laterDayIsReturned() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 40);
        GetFutureForecastDate screen = pick(later);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(later.get(Calendar.DAY_OF_MONTH), result.getIntExtra("fore_day", 0));
        // The default of -1 keeps a missing extra from passing for January, month 0.
        assertEquals(later.get(Calendar.MONTH), result.getIntExtra("fore_month", -1));
        assertEquals(later.get(Calendar.YEAR), result.getIntExtra("fore_year", 0));
        // The default true makes a missing extra fail; likewise the defaults of 0 for day and year
        // never match a real date.
        assertFalse(result.getBooleanExtra("forecast_today", true));
    }

    @Test
    public void todayIsMarkedAsToday() {
        GetFutureForecastDate screen = pick(Calendar.getInstance());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default false makes a missing extra fail here.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("forecast_today", false));
    }

    @Test
    public void pastDayIsRefused() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        GetFutureForecastDate screen = pick(yesterday);

        assertEquals(screen.getString(R.string.Forecast_invalid_dt_retry), ShadowToast.getTextOfLatestToast());
        // A refused day leaves the screen open for another choice.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelReturnsCanceled() {
        GetFutureForecastDate screen = Robolectric.buildActivity(GetFutureForecastDate.class).setup().get();
        screen.findViewById(R.id.date_canc_btn).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
