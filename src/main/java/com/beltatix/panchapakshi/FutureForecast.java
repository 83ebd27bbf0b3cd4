/*
 * Shows a forecast for one chosen date as a scrolling list of ten cards. onCreate reads five
 * parallel int arrays (start hour, start minute, end hour, end minute, image) plus text labels,
 * the date and a today flag from the launching Intent. It turns entry i of each array into one
 * ForecastDate and passes the list, the labels, the flag and the screen diagonal from
 * get_screen_size to CardViewDataAdapter. If any array is absent, the activity cancels and closes
 * instead.
 */
package com.beltatix.panchapakshi;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FutureForecast extends AppCompatActivity {
    RecyclerView                        mRecyclerView;
    RecyclerView.LayoutManager          mLayoutManager;
    CardViewDataAdapter                 mAdapter;
    List<ForecastDate>         myDataset;
    static double                       SCREEN_SIZE;
    String                              curr_usrpirai;
    String                              ASCENDING, DESCENDING;
    boolean                             forecast_today = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.future_layout);

        //Display the back arrow key to return to main menu from the input view
        ActionBar actionbar = getSupportActionBar();
        
        if(actionbar != null)
            actionbar.setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        final int[] from_hr = bundle.getIntArray("HR1");
        final int[] from_min = bundle.getIntArray("MIN1");
        final int[] to_hr = bundle.getIntArray("HR2");
        final int[] to_min = bundle.getIntArray("MIN2");
        final int[] img = bundle.getIntArray("IMG");
        // The field is still null here, so a missing key leaves it null.
        curr_usrpirai = bundle.getString("curr_usrpirai", curr_usrpirai);
        ASCENDING = bundle.getString("ascending", ASCENDING);
        DESCENDING = bundle.getString("descending", DESCENDING);
        
        final int day = bundle.getInt("dd", 0);
        final int month = bundle.getInt("mm", 0);
        final int year = bundle.getInt("yyyy", 0);
        
        forecast_today = bundle.getBoolean("forecast_today", false);

        // The month extra is zero-based, so it is shown plus one: month 0 appears as 01.
        setTitle(getString(R.string.app_name) + String.format(Locale.ENGLISH, " - %02d/%02d/%4d", day, month+1, year));
        SCREEN_SIZE = get_screen_size();

        // All five arrays are needed, since entry i of each builds the same card.
        if(from_hr == null || to_hr == null || from_min == null || to_min == null || img == null) {
            /*
             *  Forecast data is missing. Return to the previous screen
             */
            Toast.makeText(FutureForecast.this, getString(R.string.Forecast_invalid_dt_retry), Toast.LENGTH_LONG).show();
            // RESULT_CANCELED tells a caller that started this for a result that no forecast was
            // shown.
            setResult(RESULT_CANCELED);
           FutureForecast.this.finish();
        }
        else {
            myDataset = new ArrayList<>();
            mRecyclerView = findViewById(R.id.recycler_view);
            mLayoutManager = new LinearLayoutManager(FutureForecast.this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Exactly ten cards are built, indices 0 to 9, so every array must hold at least ten
            // entries.
            for(int i=0; i<=9; i++) {
                myDataset.add(new ForecastDate(from_hr[i], from_min[i], to_hr[i], to_min[i], img[i]));
            }

            mAdapter = new CardViewDataAdapter(myDataset, getApplicationContext(), curr_usrpirai, ASCENDING, DESCENDING, SCREEN_SIZE, forecast_today);
            mRecyclerView.setAdapter(mAdapter);

            Toast.makeText(getApplicationContext(), getString(R.string.touch_to_see_details), Toast.LENGTH_LONG).show();

        }


    }
    
    /**
     * Returns the screen diagonal in inches by turning pixel width and height into inches through
     * the per-axis dpi and applying Pythagoras. For example, 1080 by 1920 pixels at 420 dpi gives
     * about 2.57 and 4.57 inches, and a diagonal of about 5.24.
     */
    double get_screen_size() {
        
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi=width/dm.xdpi;
        double hi=height/dm.ydpi;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        return Math.sqrt(x + y);
    }
    
}
