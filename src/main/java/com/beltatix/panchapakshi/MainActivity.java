/*
 * Keeps the user's birth details in fields, sends them to GetInputs and takes the answer back in
 * onActivityResult, where find_pakshi derives the bird from star and pirai. The forecast button
 * works only once a bird is set: it opens GetFutureForecastDate, and the day, month and year that
 * come back go to show_forecast. show_forecast turns weekday, bird and pirai into ten time spans
 * and ten activity pictures through the ORDER and FIRST tables. It hands them to FutureForecast
 * with the pirai names and the date, and the request codes keep the two kinds of answer apart.
 */
package com.beltatix.panchapakshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The start: shows the user's birth details and bird, opens GetInputs to change them, and for a
 * date chosen in GetFutureForecastDate works out the ten periods that FutureForecast lists.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult so that onActivityResult can tell a details answer from a
     * date answer.
     */
    static final int REQ_INPUTS = 1;
    static final int REQ_FORECAST_DATE = 2;

    // Activities: E eating, W walking, R ruling, S sleeping, D dying; their pictures in this order.
    static final String ACTIVITIES = "EWRSD";
    /**
     * Looked up by the position of a letter in ACTIVITIES, so both must keep the same order.
     */
    static final int[] ACTIVITY_IMG = {R.mipmap.eat_clipart, R.mipmap.walk_clipart,
            R.mipmap.rule_clipart, R.mipmap.sleep_clipart, R.mipmap.dead_clipart};
    // Order of activities from one period to the next: waxing day, waxing night, waning day,
    // waning night.
    static final String[] ORDER = {"EWRSD", "ERDWS", "EDSRW", "ESWDR"};
    // Activity of each bird (Vulture, Owl, Crow, Cock, Peacock) in the first period, by weekday
    // from Sunday, in the same four columns as ORDER.
    static final String[][] FIRST = {
            {"EWRSD", "DRESW", "WDRES", "ERDWS"},
            {"DEWRS", "WDRES", "SWDRE", "DWSER"},
            {"EWRSD", "DRESW", "WDRES", "ERDWS"},
            {"DEWRS", "WDRES", "DRESW", "SERDW"},
            {"SDEWR", "SWDRE", "RESWD", "WSERD"},
            {"RSDEW", "ESWDR", "ESWDR", "RDWSE"},
            {"WRSDE", "RESWD", "SWDRE", "DWSER"}};
    // Last star (1..27) of each group of stars that share a bird.
    static final int[] LAST_STAR = {5, 11, 16, 21, 27};

    /**
     * All start as GetInputs.EMPTY, and onClick takes a usrpakshi still EMPTY to mean no details
     * have been entered.
     */
    String usrname = GetInputs.EMPTY, usrdob = GetInputs.EMPTY, usrstar = GetInputs.EMPTY,
            usrpirai = GetInputs.EMPTY, usrpakshi = GetInputs.EMPTY;
    /**
     * Loaded in onCreate; pirai_array[0] is taken as the waxing half throughout, and a star's
     * position in stars_array serves as its number 1..27.
     */
    String[] pirai_array, stars_array, pakshi_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pirai_array = getResources().getStringArray(R.array.pirai_array);
        stars_array = getResources().getStringArray(R.array.stars_array);
        pakshi_array = getResources().getStringArray(R.array.pakshi_array);

        Button details_btn = findViewById(R.id.btn_details);
        details_btn.setOnClickListener(this);
        Button forecast_btn = findViewById(R.id.btn_forecast);
        forecast_btn.setOnClickListener(this);
        show_details();
    }

    void show_details() {
        TextView txt_details = findViewById(R.id.txt_user_details);
        txt_details.setText(getString(R.string.main_details, usrname, usrdob, usrstar, usrpirai, usrpakshi));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_details:
                Intent i_details = new Intent(this, GetInputs.class);
                i_details.putExtra("usrname", usrname);
                i_details.putExtra("usrdob", usrdob);
                i_details.putExtra("usrstar", usrstar);
                i_details.putExtra("usrpirai", usrpirai);
                i_details.putExtra("usrpakshi", usrpakshi);
                startActivityForResult(i_details, REQ_INPUTS);
                break;
            case R.id.btn_forecast:
                if (usrpakshi.equals(GetInputs.EMPTY)) {
                    Toast.makeText(this, getString(R.string.main_details_first), Toast.LENGTH_LONG).show();
                    break;
                }
                startActivityForResult(new Intent(this, GetFutureForecastDate.class), REQ_FORECAST_DATE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer returns here, so the earlier details stay as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_INPUTS) {
            usrname = data.getStringExtra("usrname");
            usrdob = data.getStringExtra("usrdob");
            usrstar = data.getStringExtra("usrstar");
            usrpirai = data.getStringExtra("usrpirai");
            // The bird is worked out here rather than read from the answer: Chitra at position 14
            // with the waxing pirai goes through find_pakshi to 2, Crow.
            usrpakshi = pakshi_array[find_pakshi(Arrays.asList(stars_array).indexOf(usrstar), usrpirai.equals(pirai_array[0]))];
            show_details();
        } else if (requestCode == REQ_FORECAST_DATE) {
            // Missing extras read as 0 and false.
            show_forecast(data.getIntExtra("fore_day", 0), data.getIntExtra("fore_month", 0),
                    data.getIntExtra("fore_year", 0), data.getBooleanExtra("forecast_today", false));
        }
    }

    /**
     * Returns the bird's index in pakshi_array for a star 1..27: in the waxing half the five
     * groups of stars give Vulture to Peacock, in the waning half Peacock back to Vulture.
     */
    static int find_pakshi(int star, boolean waxing) {
        int group = 0;
        // The cap at 4 sends every star above 21 to the last group; star 14 passes 5 and 11 and
        // stops at 16, giving group 2.
        while (group < 4 && star > LAST_STAR[group]) {
            group++;
        }
        // The waning half mirrors the order: stars 1..5 (group 0) give 4, Peacock.
        return waxing ? group : 4 - group;
    }

    void show_forecast(int day, int month, int year, boolean forecast_today) {
        Calendar cal = Calendar.getInstance();
        // The month is 0-based, as Calendar expects and GetFutureForecastDate returns it;
        // DAY_OF_WEEK does not depend on the time of day left in cal.
        cal.set(year, month, day);
        // Calendar.SUNDAY is 1, so weekday runs from 0 (Sunday) to 6 and picks the row of FIRST.
        int weekday = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int bird = Arrays.asList(pakshi_array).indexOf(usrpakshi);
        // 0 picks the waxing columns of ORDER and FIRST and 2 the waning ones; adding i / 5 moves
        // periods 5..9 to the night column.
        int table = usrpirai.equals(pirai_array[0]) ? 0 : 2;

        int[] from_hr = new int[10], from_min = new int[10], to_hr = new int[10], to_min = new int[10],
                img = new int[10];
        for (int i = 0; i < 10; i++) {
            // Five day periods from 06:00 and five night periods from 18:00, 144 minutes each.
            int from = 6 * 60 + 144 * i, to = from + 144;
            // The modulo wraps night periods past midnight: period 7 runs from minute 1368 to
            // 1512, shown as 22:48 to 01:12, and period 9 ends at minute 1800, 06:00.
            from_hr[i] = (from / 60) % 24;
            from_min[i] = from % 60;
            to_hr[i] = (to / 60) % 24;
            to_min[i] = to % 60;
            String order = ORDER[table + i / 5];
            // Finds where the bird's first activity sits in this half's order; for a Crow, waxing,
            // on a Sunday, FIRST gives 'R', at position 2 of EWRSD, so the day reads R S D E W.
            int first = order.indexOf(FIRST[weekday][table + i / 5].charAt(bird));
            // i % 5 restarts the steps at the first night period, which takes its own starting
            // letter from the night column.
            img[i] = ACTIVITY_IMG[ACTIVITIES.indexOf(order.charAt((first + i % 5) % 5))];
        }

        Intent i_forecast = new Intent(this, FutureForecast.class);
        i_forecast.putExtra("HR1", from_hr);
        i_forecast.putExtra("MIN1", from_min);
        i_forecast.putExtra("HR2", to_hr);
        i_forecast.putExtra("MIN2", to_min);
        i_forecast.putExtra("IMG", img);
        i_forecast.putExtra("curr_usrpirai", usrpirai);
        // Both pirai names go along so FutureForecast can compare curr_usrpirai against them.
        i_forecast.putExtra("ascending", pirai_array[0]);
        i_forecast.putExtra("descending", pirai_array[1]);
        i_forecast.putExtra("dd", day);
        i_forecast.putExtra("mm", month);
        i_forecast.putExtra("yyyy", year);
        i_forecast.putExtra("forecast_today", forecast_today);
        startActivity(i_forecast);
    }
}
