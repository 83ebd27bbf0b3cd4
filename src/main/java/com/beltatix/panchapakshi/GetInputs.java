/*
 * Shows a form for a name, a date of birth and a star, pre-filled from the extras of the launching
 * Intent, and hands the entered values back to the caller as an activity result. The OK button
 * checks that a star is chosen and that the picked date is a real date not after today. It then
 * works out a day within the lunar cycle with the new-moon series in Trig1, which uses julday and
 * GetFrac, and maps that day onto one of two entries of the pirai array. The day, month and year
 * fields are shared by the date-change callback, the OK handler and the validation, so the last
 * writer wins. The back key does nothing, so the screen is left through OK, Cancel or the
 * action-bar Up button.
 */
package com.beltatix.panchapakshi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GetInputs extends AppCompatActivity implements AdapterView.OnItemSelectedListener, Button.OnClickListener, DatePicker.OnDateChangedListener {

    /**
     * Marker value compared case-insensitively against the incoming name and date; when an extra
     * equals it, that input is left at its default.
     */
    public final static  String EMPTY = "<Empty>";
    Context appcontext;
    /**
     * Incoming extras, trimmed; usrpakshi is read here but not sent back in either result.
     */
    String birth_usrname, birth_usrdob, birth_usrstar, birth_usrpirai, birth_usrpakshi;
    /**
     * Day, month and year cut from the incoming date string; mm is 1-based here.
     */
    int dd, mm, yy;
    DatePicker datePicker;
    String input_name, input_dob, input_star, input_pirai;
    String[] pirai_array;
    /**
     * Written by onDateChanged, by onClick from the picker and finally by
     * validate_dob_and_calc_pirai from the parsed Date, so after a successful OK they hold the
     * validated date with a 1-based month.
     */
    int day = 0, month = 0, year = 0;
    String[] stars_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_inputs);

        appcontext = getApplicationContext();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        //receiving data from main activity
        Intent i_details = getIntent();
        // getStringExtra returns null for an absent key, so each of these five extras must be
        // supplied by the caller.
        birth_usrname = i_details.getStringExtra("usrname").trim();
        birth_usrdob = i_details.getStringExtra("usrdob").trim();
        birth_usrstar = i_details.getStringExtra("usrstar").trim();
        birth_usrpirai = i_details.getStringExtra("usrpirai").trim();
        birth_usrpakshi = i_details.getStringExtra("usrpakshi").trim();

        // set the details if not Empty
        EditText edt_name = findViewById(R.id.edt_input_name);
        if(!birth_usrname.equalsIgnoreCase(EMPTY)){
            edt_name.setText(birth_usrname);
        }

        datePicker= findViewById(R.id.dt_input_dob);
        if(!birth_usrdob.isEmpty()){
            if(!birth_usrdob.equalsIgnoreCase(EMPTY)) {
                // Fixed positions expect a two-digit day, month and four-digit year with one
                // separator each, e.g. "05-03-1990" gives dd=5, mm=3, yy=1990.
                dd = Integer.parseInt(birth_usrdob.substring(0, 2));
                mm = Integer.parseInt(birth_usrdob.substring(3, 5));
                yy = Integer.parseInt(birth_usrdob.substring(6, 10));
                // init is what registers this activity as the date-change listener, so
                // onDateChanged only fires when a usable date came in; updateDate then sets the
                // picker with a 0-based month (index 2 for mm=3).
                datePicker.init(dd, mm - 1, yy, this);
                datePicker.updateDate(yy, mm - 1, dd);
            }
        }

        // take arrays of pirai & stars frm resources
        pirai_array = getResources().getStringArray(R.array.pirai_array);
        stars_array = getResources().getStringArray(R.array.stars_array);

        // set spinners & array values
        Spinner spinner = findViewById(R.id.spin_input_star);
        spinner.setOnItemSelectedListener( this );
        // Create the ArrayAdapter using the string array
        ArrayList<String> star_list = new ArrayList<>(Arrays.asList(stars_array));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, star_list);
        // Specify the layout to use when the list of choices appears
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(dataAdapter);
        spinner.setEnabled(true);

        // getPosition matches the incoming star against the adapter items with equals, so it must
        // be spelled exactly as in stars_array.
        if ((birth_usrstar != null) && (!birth_usrstar.isEmpty())) {
            spinner.setSelection(dataAdapter.getPosition(birth_usrstar),true);
            spinner.setSelected(true);
        }

        //capturing button clicks
        Button ok_btn = findViewById(R.id.Ok_btn);
        ok_btn.setOnClickListener(this);
        Button canc_btn = findViewById(R.id.canc_btn);
        canc_btn.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation leaves without calling setResult, so the caller gets no OK result from
            // this path.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Implementation of AdapterView.OnItemSelectedListener
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // warn user to fill all fields
        Toast.makeText(parent.getContext(), getString(R.string.getinp_all_fields), Toast.LENGTH_LONG).show();
    }

    /**
     * Leaving this empty without calling super swallows the back key, forcing the user through OK,
     * Cancel or Up.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public void onClick(View v) {
        Intent output_intent;
        InputMethodManager imm;
        switch (v.getId()) {
            case R.id.Ok_btn:
                // retrieve the values & put into intent
                EditText edt_name = findViewById(R.id.edt_input_name);
                input_name = edt_name.getText().toString();
                Spinner star_spinner = findViewById(R.id.spin_input_star);
                // Reads the spinner's current item; with a populated adapter a selection always
                // exists, so this check only catches an item whose text is blank after trimming.
                input_star = star_spinner.getSelectedItem().toString().trim();
                if ((input_star.isEmpty()) || (input_star.equalsIgnoreCase("")) || (input_star == null)) {
                    Toast.makeText(appcontext, getString(R.string.getinp_star_mandatory), Toast.LENGTH_LONG).show();
                    star_spinner.setActivated(true);
                    star_spinner.setFocusable(true);
                    star_spinner.setFocusableInTouchMode(true);
                    star_spinner.requestFocus();
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(star_spinner, InputMethodManager.SHOW_IMPLICIT);
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    // Breaking here keeps the screen open so the user can pick a star.
                    break;
                }
                // Reads the picker directly instead of trusting the fields set by onDateChanged,
                // which only run when a listener was registered in onCreate.
                day = datePicker.getDayOfMonth();
                month = datePicker.getMonth()+1;
                year = datePicker.getYear();
                // The dashed form is what goes back to the caller; the slashed form exists only to
                // match the dd/MM/yyyy parser.
                input_dob = String.format(Locale.ENGLISH, "%02d-%02d-%04d", day, month, year);
                String input_dob_slashed = String.format(Locale.ENGLISH, "%02d/%02d/%04d", day, month, year);
                // On failure the validator has already shown its own toast; on success it has also
                // set input_pirai as a side effect.
                if (!validate_dob_and_calc_pirai(input_dob_slashed)) {
                    break;
                }
                // next step is to set pirai
                if ((input_pirai.equalsIgnoreCase("")) || (input_pirai == null)) {
                    input_pirai = calc_pirai(year, month, day);
                }

                output_intent = new Intent();
                output_intent.putExtra("usrname", input_name);
                output_intent.putExtra("usrdob", input_dob);
                output_intent.putExtra("usrpirai", input_pirai);
                output_intent.putExtra("usrstar", input_star);
                // RESULT_OK plus the four extras is what the launching activity receives; the name
                // is not trimmed here.
                setResult(RESULT_OK, output_intent);
                finish();
                break;
            case R.id.canc_btn:
                // take user back to main activity
                output_intent = new Intent();
                // Cancel still returns the same four keys, all empty, so the caller can read them
                // without null checks.
                output_intent.putExtra("usrname", "");
                output_intent.putExtra("usrdob","");
                output_intent.putExtra("usrpirai", "");
                output_intent.putExtra("usrstar", "");
                setResult(RESULT_CANCELED, output_intent);
                finish();
                break;
        }
    }

    /**
     * Returns true only when the slashed string parses, formats back to itself, has non-zero parts
     * and is not after the current moment in Asia/Calcutta time; each failure shows a toast and
     * focuses the picker, and success also stores the computed pirai.
     */
    private boolean validate_dob_and_calc_pirai(String inputDobSlashed) {
        Date dob_date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            // SimpleDateFormat is lenient by default, so "31/02/2001" parses as "03/03/2001"; the
            // round-trip comparison below is what rejects such rollovers.
            dob_date = dateFormat.parse(inputDobSlashed);
        } catch (ParseException e) {
            Toast.makeText(this, getString(R.string.getinp_invalid_dob), Toast.LENGTH_LONG).show();
            datePicker.setActivated(true);
            datePicker.setFocusable(true);
            datePicker.setFocusableInTouchMode(true);
            datePicker.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(datePicker, InputMethodManager.SHOW_IMPLICIT);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            return false;
        }
        // do a 2nd validation: the parsed date must format back to the input
        if((dob_date == null)||(!dateFormat.format(dob_date).equals(inputDobSlashed))){
            Toast.makeText(this, getString(R.string.getinp_invalid_dob), Toast.LENGTH_LONG).show();
            datePicker.setActivated(true);
            datePicker.setFocusable(true);
            datePicker.setFocusableInTouchMode(true);
            datePicker.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(datePicker, InputMethodManager.SHOW_IMPLICIT);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            return false;
        }
        // extract date details from dob_date
        SimpleDateFormat d = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat m = new SimpleDateFormat("MM", Locale.ENGLISH);
        SimpleDateFormat y = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        // Overwrites the shared fields with the values of the parsed Date, formatted in the
        // default time zone.
        year = Integer.parseInt(y.format(dob_date));
        month = Integer.parseInt(m.format(dob_date));
        day = Integer.parseInt(d.format(dob_date));
        if((day == 0) || (month == 0) || (year == 0)){
            Toast.makeText(this, getString(R.string.getinp_invalid_dob), Toast.LENGTH_LONG).show();
            datePicker.setActivated(true);
            datePicker.setFocusable(true);
            datePicker.setFocusableInTouchMode(true);
            datePicker.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(datePicker, InputMethodManager.SHOW_IMPLICIT);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            return false;
        } else {
            //check if input date is lesser than current date
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Only the time zone used for reading fields changes; the instant stays the current
            // moment.
            c.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            Calendar input_dob_date = (Calendar) c.clone();
            // Only year, month and date are replaced, so input_dob_date keeps c's time of day.
            input_dob_date.set(year, month - 1, day);
            // The clone keeps the current time of day, so today's date compares equal and passes,
            // while tomorrow's is after and is refused.
            if (input_dob_date.after(c)) {
                Toast.makeText(this, getString(R.string.getinp_invalid_dob_future), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // select pirai
        input_pirai = calc_pirai(year, month, day);
        return true;
    }

    /**
     * Turns a date into a pirai entry: days since the last new moon from 0 to 15 pick the first
     * entry, 16 and above the second (e.g. 12 gives pirai_array[0], 20 gives pirai_array[1]).
     */
    private String calc_pirai(int yy, int mm, int dd) {
        int m_day = (int)Trig1(yy, mm, dd);
        // finish() only asks the activity to close; this method still continues and returns an
        // entry below.
        if (m_day > 29) {
            Toast.makeText(GetInputs.this, getString(R.string.getinp_moon_error), Toast.LENGTH_LONG).show();
            Intent output_intent = new Intent();
            output_intent.putExtra("usrname", "");
            output_intent.putExtra("usrdob","");
            output_intent.putExtra("usrpirai", "");
            output_intent.putExtra("usrstar", "");
            setResult(RESULT_CANCELED, output_intent);
            finish();
        }
        pirai_array = getResources().getStringArray(R.array.pirai_array);
        if ((m_day >=0) && (m_day <=15 )){
            return pirai_array[0];
        } else {
            return pirai_array[1];
        }
    }

    /**
     * Fractional part, kept non-negative by flooring: 2.75 gives 0.75 and -1.25 gives 0.75.
     */
    double GetFrac(double x) {
        return x - Math.floor(x);
    }

    /**
     * Traced: julday(2000, 1, 1) shifts to y=1999, m=13, gives 730134+428+1+1720995 = 2451558,
     * then the correction with a=19, b=4 yields 2451545.
     */
    double julday(int y, int m, int d)     //  calculates Julian day-number from given day
    {
        if (y < 0) {
            y++;
        }
        // January and February are counted as months 13 and 14 of the previous year.
        if (m <= 2) {
            y--;
            m += 12;
        }
        int a = 0;
        int b = 0;
        double JD = Math.floor(365.25 * y) + Math.floor(30.6001 * (m + 1)) + d + 1720995.0;
        // The Gregorian correction applies from d=15, m=10, y=1582 onward, since 15 + 31*(10 +
        // 12*1582) is exactly 588829.
        if((d + 31 * ((m+( 12 * y)))) >= 588829) {
            a = (int) Math.floor(y * 0.01);
            b = (int) Math.floor(a * 0.25);
            JD = JD + 2 - a + b;
        }
        return JD;
    }


    /**
     * Returns the day within a 2551443-second cycle (about 29.53 days) counted from the reference
     * date, from 1 to 30; both Calendars keep the current time of day, so it cancels out.
     */
    double Simple(int y, int hm, int Day)
    {
        int one_month = 2551443;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, hm - 1);
        calendar.set(Calendar.DATE, Day);
        Date date = calendar.getTime();
        calendar = Calendar.getInstance();           // reference new moon date
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 7);
        Date sdate = calendar.getTime();
        long timediff = (date.getTime() - sdate.getTime()) / 1000;
        // Java's remainder keeps the sign, so dates before the reference give zero or negative
        // days here.
        timediff = timediff % one_month;
        double sub = Math.floor(timediff / 86400.0);
        return sub + 1;
    }


    /**
     * Estimates the moon's age from the year's last two digits, the month and the day, returning 0
     * to 29; the initial values of Int and Frac are overwritten before use.
     */
    double Conway(int y, int hm, int d)
    {
        double Int = 24.0, Frac = 35.0, Moon = 0.0, Epact = 0.0;
        Int = y % 100;
        Epact = Int % 19;
        // Folds the remainder into -9..9 before it is multiplied by 11.
        if (Epact > 9) {
            Epact = Epact - 19;
        }
        Epact = Epact * 11;
        Epact = Epact % 30.0;
        Moon = hm + Epact + d;
        Int = Math.floor(Moon);
        // Traced for (2024, 1, 1): Epact 5*11%30=25, Moon=1+25+1=27, +2 for January gives 29,
        // minus 8.3 plus 0.5 floors to 21.
        if (hm < 3) {
            Moon = Int + 2;
        } else {
            Moon = Int;
        }
        if (y < 2000) {
            Frac = 4.0;
        } else {
            Frac = 8.3;
        }
        Moon = Moon - Frac + 0.5;
        Int = Math.floor(Moon);
        // The remainder can be negative after the subtraction, hence the +30 below.
        Moon = Int % 30;
        if (Moon < 0) {
            Moon = Moon + 30;
        }
        return Moon;
    }

    /**
     * Steps through a series of estimated new-moon Julian days, starting one lunation before index
     * k, and returns the days from the last new moon before the given date, reduced modulo 30 into
     * [0, 30).
     */
    double Trig1(int y, int m, int d) {
        double DEGRAD = 0.0174532925;
        double jday = julday(y, m, d);  // store julian day
        // k is the lunation index the series starts from and t is centuries from 1899.5; both feed
        // the periodic correction terms in the loop.
        double k = Math.floor((y - 1900) * 12.3685);
        double t = (y - 1899.5) / 100.0;
        double T2 = t * t;
        double T3 = T2 * t;
        double base = 0.0001178 * T2 - 1.55e-7 * T3 + (0.53058868 * k + 0.75933) - (0.000837 * t + 0.000335 * T2);
        double start = 29.0 * k + 2415020.0;
        double M = GetFrac(k * 0.08084821133) * 360.0 + 359.2242 - 3.33e-5 * T2 - 3.47e-6 * T3;
        double Mm = GetFrac(k * 0.07171366128) * 360.0 + 306.0253 + 0.0107306 * T2 + 1.236e-5 * T3;
        double F = GetFrac(k * 0.08519585128) * 360.0 + 21.2964 - T2 * 0.0016528 - T3 * 2.39e-6;
        double day0 = 0.0, n = -1.0, day = 0.0, next;
        // step through successive new moons, from the one before k, until the given julian day is passed
        while (day < jday) {
            double sa = (M + 29.10535608 * n) * DEGRAD;
            double sm = (Mm + 385.81691806 * n) * DEGRAD;
            double xtra = 1.530588 * n + base - (Math.sin(sm) * 0.4068 + (0.1734 - 0.000393 * t) * Math.sin(sa));
            double f2 = (F + 390.67050646 * n) * DEGRAD * 2.0;
            next = start + 28.0 * n + Math.floor(xtra + (Math.sin(sm * 2.0) * 0.0161 + Math.sin(f2) * 0.0104)
                    - (Math.sin(sa - sm) * 0.0074 - Math.sin(sa + sm) * 0.0051)
                    + (Math.sin(sa * 2.0) * 0.0021 + Math.sin(f2 - sm) * 0.001) + 0.00034722222222222224);
            n = n + 1;
            // Shifting day into day0 before overwriting it is what leaves day0 as the last new
            // moon strictly before jday when the loop ends; if the first estimate already passes
            // jday, day0 stays 0.
            day0 = day;
            day = next;
        }
        // jday - day0 is always positive because day0 < jday, so the remainder lies in [0, 30).
        day = jday - day0;
        day = day % 30;
        return day;
    }

    /**
     * Estimates one new moon from the middle of the given month and returns the days from it to
     * the given date, reduced modulo 30.
     */
    double Trig2(int y, int hm, int d)
    {
        double nf = 0.0, t = 0.0, T2 = 0.0, x = 0.0, DEGRAD = 0.0174532925, Epact = 0.0;
        // Subtracting 0.5 from the month puts the estimate at mid-month, so nf counts lunations to
        // about then.
        nf = Math.floor(((y - 1900) + (hm * 1.0 - 0.5) / 12) * 12.37);
        t = nf / 1236.85;
        T2 = t * t;
        x = 1.53058868 * nf + 0.75933 + (0.0001178 - 0.00000015 * t) * T2;

        x = x + ((0.1734 - 0.000393 * t) * Math.sin(DEGRAD * (29.105356 * nf + 359.2242)) - 0.4068 * Math.sin(DEGRAD * (385.816918 * nf + 306.0253 + 0.01073 * T2)));

        // Rounds the fractional-day correction toward negative infinity for positives and one
        // further down for non-positives before it is added to the base day.
        if (x > 0) {
            x = Math.floor(x);
        } else {
            x = Math.ceil(x - 1);
        }
        // Adding 30 keeps the result non-negative when the estimated new moon falls up to 30 days
        // after the date.
        Epact = (julday(y, hm, d) - (28 * nf + 2415020 + x) + 30) % 30;
        return Epact;
    }

    /**
     * Stores each picked date into the shared fields and, when it lies after today in
     * Asia/Calcutta time, focuses the picker and warns; the picker is not reset, so OK still
     * rejects that date.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int y, int m, int d) {
        InputMethodManager imm;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        int cur_day = c.get(Calendar.DATE);
        int cur_month = c.get(Calendar.MONTH) + 1;
        int cur_year = c.get(Calendar.YEAR);
        day = d; month = m + 1; year = y;
        // Compares year, then month, then day, e.g. a date in the current year and month but a
        // later day matches the third clause.
        if((cur_year < y) || ((cur_year == y) && (cur_month < m + 1)) || ((cur_year == y)&& (cur_month == m + 1) &&(cur_day < d) )) {
            datePicker.setActivated(true);
            datePicker.setFocusable(true);
            datePicker.setFocusableInTouchMode(true);
            datePicker.requestFocus();
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(datePicker, InputMethodManager.SHOW_IMPLICIT);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            Toast.makeText(appcontext, getString(R.string.getinp_invalid_dob_future), Toast.LENGTH_LONG).show();
        }
    }
}
