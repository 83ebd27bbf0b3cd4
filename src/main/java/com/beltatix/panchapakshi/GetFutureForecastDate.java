/*
 * Lets the user pick a forecast date and returns it to the calling activity as a result Intent. On
 * OK the picker's values are formatted as dd/MM/yyyy, parsed back into a Date, and split into day,
 * month and year fields. The parsed date is compared with today's date, built through the same
 * format. A past date keeps the screen open with a warning, and today or a later date is returned
 * with RESULT_OK. Cancel returns zeroed extras with RESULT_CANCELED, and the back key is ignored,
 * so only the two buttons close the screen.
 */
package com.beltatix.panchapakshi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetFutureForecastDate extends AppCompatActivity implements View.OnClickListener {


    DatePicker  forecast_date_picker;
    String      forecast_date;
    Date        dt_input_forecast;
    SimpleDateFormat    sdf;
    int         fore_day, fore_month, fore_year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_future_forecast_date);

        // Only a placeholder; OK overwrites it before it is returned.
        forecast_date = "None";


        forecast_date_picker = findViewById(R.id.forecast_date_picker);
        final Button ok_button = findViewById(R.id.date_ok_btn);
        final Button canc_button = findViewById(R.id.date_canc_btn);

        ok_button.setOnClickListener(this);
        canc_button.setOnClickListener(this);

    }

    /**
     * The up arrow in the action bar returns to the parent activity. Other items go to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the body empty blocks the back key, so the caller always gets a result from one of
     * the two buttons.
     */
    @Override
    public void onBackPressed() {
        /*
         * Nothing to be done. User had to choose OK/Cancel
         */
    }

    @Override
    public void onClick(View v) {
        Intent tData;
        switch(v.getId()) {
            case R.id.date_ok_btn:
                int day,month, year;
                day = forecast_date_picker.getDayOfMonth();
                // DatePicker months are zero-based; one is added here to match the MM pattern and
                // removed again when the result is built.
                month = forecast_date_picker.getMonth()+1;
                year = forecast_date_picker.getYear();
                // For example, day 5 with getMonth() 2 gives the prefix 05/03.
                forecast_date = String.format(Locale.ENGLISH, "%02d/%02d/%04d",day,month,year);
                sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

                // If parsing fails, a warning is shown, the picker gets focus, the soft keyboard
                // is raised, and break leaves the switch without a result, so the user can try
                // again.
                try {
                    dt_input_forecast = sdf.parse(forecast_date);
                }
                catch (ParseException p) {
                    /*
                     *  Date format is not correct. Need to tell user to enter correct data
                     */
                    Toast.makeText(getApplicationContext(), getString(R.string.Forecast_invalid_dt_retry), Toast.LENGTH_LONG).show();
                    forecast_date_picker.setActivated(true);
                    forecast_date_picker.setFocusable(true);
                    forecast_date_picker.setFocusableInTouchMode(true);
                    forecast_date_picker.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(forecast_date_picker, InputMethodManager.SHOW_IMPLICIT);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    break;
                }


                /*
                 * Verify the input date
                 */
                boolean forecast_today = false;
                if(dt_input_forecast != null) {
                    SimpleDateFormat day_format = new SimpleDateFormat("dd", Locale.ENGLISH);
                    SimpleDateFormat month_format = new SimpleDateFormat("MM", Locale.ENGLISH);
                    SimpleDateFormat year_format = new SimpleDateFormat("yyyy", Locale.ENGLISH);

                    // The day, month and year are read back out of the parsed Date, not from the
                    // picker, and kept in fields for the result extras.
                    String pdate = year_format.format(dt_input_forecast);
                    fore_year = Integer.parseInt(pdate);
                    pdate = month_format.format(dt_input_forecast);
                    fore_month = Integer.parseInt(pdate);
                    pdate = day_format.format(dt_input_forecast);
                    fore_day = Integer.parseInt(pdate);


                    // Today is formatted and parsed with the same pattern so it carries the same
                    // midnight time of day as the input. before and equals then compare whole days
                    // only.
                    Calendar cal = Calendar.getInstance();
                    int ye = cal.get(Calendar.YEAR);
                    int mo = cal.get(Calendar.MONTH)+1;
                    int da = cal.get(Calendar.DAY_OF_MONTH);
                    String today_date = String.format(Locale.ENGLISH, "%02d/%02d/%04d",da,mo,ye);
                    sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    Date td;
                    try {
                        td  = sdf.parse(today_date);
                    }
                    catch (ParseException p) {
                        //Parsing a freshly formatted date is not expected to fail
                        return;
                    }
                    // Today is accepted because before is false for an equal date. Only earlier
                    // dates, or a zero day or year, are rejected, and break keeps the screen open.
                    if(fore_day == 0 || fore_year == 0
                            || dt_input_forecast.before(td))  {
                        /*
                         *  Date is invalid or in the past. Need to tell user to enter correct data
                         */
                        Toast.makeText(getApplicationContext(), getString(R.string.Forecast_invalid_dt_retry), Toast.LENGTH_LONG).show();
                        forecast_date_picker.setActivated(true);
                        forecast_date_picker.setFocusable(true);
                        forecast_date_picker.setFocusableInTouchMode(true);
                        forecast_date_picker.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(forecast_date_picker, InputMethodManager.SHOW_IMPLICIT);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        break;
                    }
                    // This is true only when the chosen day is today, since both dates sit at
                    // midnight.
                    forecast_today = dt_input_forecast.equals(td);
                }
                tData = new Intent();
                tData.putExtra("fore_day", fore_day);
                // The month goes back zero-based, as Calendar and DatePicker use it: March, held
                // as 3, is sent as 2.
                tData.putExtra("fore_month", fore_month-1);
                tData.putExtra("fore_year", fore_year);
                tData.putExtra("forecast_date", forecast_date);
                tData.putExtra("forecast_today", forecast_today);
                // The result must be set before finish so the caller receives it.
                setResult(RESULT_OK, tData);
                GetFutureForecastDate.this.finish();

                break;

            // Cancel sends zeros, an empty date string and a false flag, so the caller can read
            // the same keys on either outcome.
            case R.id.date_canc_btn:
                tData = new Intent();
                tData.putExtra("fore_day", 0);
                tData.putExtra("fore_month", 0);
                tData.putExtra("fore_year", 0);
                tData.putExtra("forecast_date", "");
                tData.putExtra("forecast_today", false);
                setResult(RESULT_CANCELED, tData);
                GetFutureForecastDate.this.finish();
                break;
        }

    }
}
