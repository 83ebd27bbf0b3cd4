/*
 * Robolectric tests of MainActivity and the paths to and from it, with helpers the other tests
 * reuse. enter and forecast act as a user would: they press a button, take the intent MainActivity
 * started, fill in a separately built screen, and hand its result back with receiveResult so that
 * onActivityResult runs. forecast needs details entered first, or no date screen is started. The
 * tests check the details text, the forecast extras worked out from the ORDER and FIRST tables,
 * the launcher entry and Up navigation.
 */
package com.beltatix.panchapakshi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Enters birth details as a user does: through GetInputs, its result handed back to the start. */
    static void enter(MainActivity main, int year, int month, int day, int star) {
        main.findViewById(R.id.btn_details).performClick();
        // The request must be the intent MainActivity started, since receiveResult looks up the
        // request code by it.
        Intent request = shadowOf(main).getNextStartedActivity();
        GetInputs inputs = GetInputsTest.fill("Ravi", year, month, day, star);
        // The screen was built from fill's blank request; here it is given the one MainActivity
        // actually sent.
        inputs.setIntent(request);
        inputs.findViewById(R.id.Ok_btn).performClick();
        shadowOf(main).receiveResult(request, shadowOf(inputs).getResultCode(), shadowOf(inputs).getResultIntent());
    }

    /** Asks for a forecast for the given day and returns the intent that opens FutureForecast. */
    static Intent forecast(MainActivity main, Calendar date) {
        main.findViewById(R.id.btn_forecast).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        GetFutureForecastDate screen = GetFutureForecastDateTest.pick(date);
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // show_forecast starts FutureForecast from inside onActivityResult, so that intent is now
        // the next one started.
        return shadowOf(main).getNextStartedActivity();
    }

    static Calendar next(int weekday) {
        Calendar date = Calendar.getInstance();
        // The do-while adds at least one day, so the result is one to seven days ahead and never
        // today: no period is marked as now, and the date screen does not refuse it.
        do {
            date.add(Calendar.DATE, 1);
        } while (date.get(Calendar.DAY_OF_WEEK) != weekday);
        return date;
    }

    static String shown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txt_user_details)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherStartsWithEmptyDetails() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beltatix.panchapakshi");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Built from the launcher intent, as when the app is opened from the home screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(shown(main).startsWith("Name: " + GetInputs.EMPTY));
        View screen = main.getWindow().getDecorView();
        // The NATIVE graphics mode lets draw render real pixels, and the picture is written to
        // target/main-screen.png.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void enteredDetailsShowTheBird() {
        MainActivity main = start();
        String[] pirai = main.getResources().getStringArray(R.array.pirai_array);

        // Chitra (star 14) in the waxing half: Crow.
        enter(main, 1990, 4, 28, 14);
        assertEquals("Name: Ravi\nDate of birth: 28-05-1990\nStar: Chitra\nPirai: " + pirai[0] + "\nBird: Crow", shown(main));

        // Ashwini (star 1) in the waning half: Peacock.
        enter(main, 1990, 4, 15, 1);
        assertTrue(shown(main).endsWith("Star: Ashwini\nPirai: " + pirai[1] + "\nBird: Peacock"));

        // Cancel changes nothing.
        main.findViewById(R.id.btn_details).performClick();
        // A cancelled answer makes onActivityResult return early, so the Peacock details stay.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertTrue(shown(main).endsWith("Bird: Peacock"));
    }

    @Test
    public void forecastGivesTheTenPeriodsOfTheBird() {
        MainActivity main = start();
        enter(main, 1990, 4, 28, 14);
        Calendar sunday = next(Calendar.SUNDAY);
        Intent periods = forecast(main, sunday);

        assertEquals(FutureForecast.class.getName(), periods.getComponent().getClassName());
        // Ten spans of 144 minutes from 06:00; the hours wrap past midnight for periods 7 to 9,
        // and the last span ends at 06:00.
        assertArrayEquals(new int[]{6, 8, 10, 13, 15, 18, 20, 22, 1, 3}, periods.getIntArrayExtra("HR1"));
        assertArrayEquals(new int[]{0, 24, 48, 12, 36, 0, 24, 48, 12, 36}, periods.getIntArrayExtra("MIN1"));
        assertArrayEquals(new int[]{8, 10, 13, 15, 18, 20, 22, 1, 3, 6}, periods.getIntArrayExtra("HR2"));
        assertArrayEquals(new int[]{24, 48, 12, 36, 0, 24, 48, 12, 36, 0}, periods.getIntArrayExtra("MIN2"));
        // A Crow, waxing, on a Sunday: R S D E W by day and E R D W S by night.
        int e = R.mipmap.eat_clipart, w = R.mipmap.walk_clipart, r = R.mipmap.rule_clipart,
                s = R.mipmap.sleep_clipart, d = R.mipmap.dead_clipart;
        // Sunday's row of FIRST gives a Crow R in the day column, at position 2 of EWRSD, and E in
        // the night column, at position 0 of ERDWS; each later period steps one place along.
        assertArrayEquals(new int[]{r, s, d, e, w, e, r, d, w, s}, periods.getIntArrayExtra("IMG"));
        String[] pirai = main.getResources().getStringArray(R.array.pirai_array);
        assertEquals(pirai[0], periods.getStringExtra("curr_usrpirai"));
        assertEquals(pirai[0], periods.getStringExtra("ascending"));
        assertEquals(pirai[1], periods.getStringExtra("descending"));
        assertEquals(sunday.get(Calendar.DAY_OF_MONTH), periods.getIntExtra("dd", 0));
        assertEquals(sunday.get(Calendar.MONTH), periods.getIntExtra("mm", -1));
        assertEquals(sunday.get(Calendar.YEAR), periods.getIntExtra("yyyy", 0));

        // A Peacock, waning, on a Wednesday: W E D S R by day and W D R E S by night.
        enter(main, 1990, 4, 15, 1);
        periods = forecast(main, next(Calendar.WEDNESDAY));
        // Wednesday is row 3 of FIRST, and its waning columns give a Peacock W, at position 4 of
        // EDSRW by day and at position 2 of ESWDR by night.
        assertArrayEquals(new int[]{w, e, d, s, r, w, d, r, e, s}, periods.getIntArrayExtra("IMG"));
    }

    @Test
    public void forecastBeforeDetailsAsksForThem() {
        MainActivity main = start();
        main.findViewById(R.id.btn_forecast).performClick();

        assertEquals(main.getString(R.string.main_details_first), ShadowToast.getTextOfLatestToast());
        // usrpakshi is still GetInputs.EMPTY, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void upReturnsToTheStartAndBackIsIgnored() throws Exception {
        ActivityInfo start = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName("com.beltatix.panchapakshi", MainActivity.class.getName()), 0);
        // singleTop: Up brings back the same start, with its details.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, start.launchMode);

        // FutureForecast closes without the time arrays, so it is built from a full forecast
        // intent made through a start with details.
        AppCompatActivity[] screens = {
                Robolectric.buildActivity(GetInputs.class,
                        GetInputsTest.details("Ravi", "28-05-1990", "Chitra")).setup().get(),
                Robolectric.buildActivity(GetFutureForecastDate.class).setup().get(),
                Robolectric.buildActivity(FutureForecast.class, forecast(startWithDetails(), next(Calendar.MONDAY))).setup().get()};
        for (AppCompatActivity screen : screens) {
            // Each screen declares MainActivity as its Up parent.
            assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // Each screen must handle the home item.
            assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        }
        // Only GetInputs and GetFutureForecastDate are checked for ignoring Back.
        for (int i = 0; i < 2; i++) {
            screens[i].onBackPressed();
            assertFalse(screens[i].isFinishing());
        }
    }

    /**
     * A start holding the waxing Crow of 28 May 1990, star 14.
     */
    static MainActivity startWithDetails() {
        MainActivity main = start();
        enter(main, 1990, 4, 28, 14);
        return main;
    }
}
