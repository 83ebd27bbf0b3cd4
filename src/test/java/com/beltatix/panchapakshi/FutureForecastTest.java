/*
 * Robolectric tests of the FutureForecast screen, opened with the very intent MainActivity builds
 * after details and a date are entered through the MainActivityTest helpers. They check the ten
 * rows of the RecyclerView, the mark on the present period, the closing on an intent without the
 * time arrays, and the dialog of sub-periods that a tap opens. open must run first; row, text and
 * texts only read the views it leaves.
 */
package com.beltatix.panchapakshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/**
 * The tall screen lets the RecyclerView lay out all ten rows, since
 * findViewHolderForAdapterPosition gives null for a row with no bound holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FutureForecastTest {

    /** Opens the forecast as the start does, for a Crow (waxing) or a Peacock (waning). */
    static FutureForecast open(boolean waxing, Calendar date) {
        MainActivity main = MainActivityTest.start();
        // 28 May 1990 with star 14 gives a waxing Crow; 15 May 1990 with star 1 gives a waning
        // Peacock.
        MainActivityTest.enter(main, 1990, 4, waxing ? 28 : 15, waxing ? 14 : 1);
        FutureForecast screen = Robolectric.buildActivity(FutureForecast.class, MainActivityTest.forecast(main, date)).setup().get();
        // Runs queued main-thread work so the rows are bound before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static View row(FutureForecast screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** All the text a view tree shows, one piece a line. */
    static String texts(View view) {
        // A TextView is read as one line; a view that is neither a TextView nor a ViewGroup adds
        // nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void listsTheTenPeriods() {
        Calendar sunday = MainActivityTest.next(Calendar.SUNDAY);
        FutureForecast screen = open(true, sunday);

        assertEquals(10, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Calendar months are 0-based, so one is added for the shown month.
        assertEquals(screen.getString(R.string.app_name) + String.format(Locale.ENGLISH, " - %02d/%02d/%4d",
                sunday.get(Calendar.DAY_OF_MONTH), sunday.get(Calendar.MONTH) + 1, sunday.get(Calendar.YEAR)), screen.getTitle());
        String[] times = {"06:00 to 08:24", "08:24 to 10:48", "10:48 to 13:12", "13:12 to 15:36", "15:36 to 18:00",
                "18:00 to 20:24", "20:24 to 22:48", "22:48 to 01:12", "01:12 to 03:36", "03:36 to 06:00"};
        // Labels for the pictures MainActivityTest expects for this bird and day: Arasu for rule,
        // Thuyil sleep, Saavu death, Oon eat, Nadai walk, giving R S D E W by day and E R D W S by
        // night.
        String[] labels = {"Arasu", "Thuyil", "Saavu", "Oon", "Nadai", "Oon", "Arasu", "Saavu", "Nadai", "Thuyil"};
        for (int i = 0; i < 10; i++) {
            // Not today: no period is marked.
            assertEquals("From " + times[i] + ":", text(row(screen, i), R.id.txtRowTime));
            assertEquals(labels[i], text(row(screen, i), R.id.txtRowBird));
        }
    }

    @Test
    public void todayMarksThePresentPeriod() {
        FutureForecast screen = open(true, Calendar.getInstance());
        Calendar now = Calendar.getInstance();
        // Adding 18 hours is the same as taking away 6 within a day: at 03:00 this gives 1260
        // minutes, and 1260 / 144 is row 8, 01:12 to 03:36.
        int minutes_since_six = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 18 * 60) % (24 * 60);
        int present = minutes_since_six / 144;
        for (int i = 0; i < 10; i++) {
            assertEquals("row " + i, i == present, text(row(screen, i), R.id.txtRowTime).endsWith("(now)"));
        }
    }

    @Test
    public void withoutTheArraysItCloses() {
        // Only dd is given, so the HR, MIN and IMG arrays are all missing.
        FutureForecast screen = Robolectric.buildActivity(FutureForecast.class, new Intent().putExtra("dd", 1)).setup().get();

        assertEquals(screen.getString(R.string.Forecast_invalid_dt_retry), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void tapShowsTheSubPeriodsOfThePirai() {
        Calendar sunday = MainActivityTest.next(Calendar.SUNDAY);
        FutureForecast waxing = open(true, sunday);
        row(waxing, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(waxing.getString(R.string.s_thozhil_title)));
        // The five sub-periods last 30, 36, 48, 18 and 12 minutes, which sum to the 144 of the
        // period.
        assertTrue(shown, shown.contains("06:00 am To 06:30 am =  Oon\n"
                + "      06:30 am To 07:06 am =  Nadai\n      07:06 am To 07:54 am =  Arasu\n"
                + "      07:54 am To 08:12 am =  Thuyil\n      08:12 am To 08:24 am =  Saavu\n"));

        FutureForecast waning = open(false, sunday);
        // The night period from 20:24, from the waning table.
        row(waning, 6).performClick();
        shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Here they last 42, 18, 42, 24 and 18 minutes, again 144, in another order of activities.
        assertTrue(shown, shown.contains("08:24 pm To 09:06 pm =  Oon\n"
                + "      09:06 pm To 09:24 pm =  Thuyil\n      09:24 pm To 10:06 pm =  Nadai\n"
                + "      10:06 pm To 10:30 pm =  Saavu\n      10:30 pm To 10:48 pm =  Arasu\n"));
    }
}
