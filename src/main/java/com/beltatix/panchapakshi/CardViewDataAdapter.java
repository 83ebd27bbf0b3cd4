/*
 * Binds a list of ForecastDate rows to cards that show a time span, a label and an image. When the
 * list is for today, it marks the row that holds the current time. A tap copies that row's start
 * into the start_* fields. The ascending or descending builder reads those fields to pick one of
 * five 2 h 24 min periods and set the shared sub_start clock. Each builder then calls
 * make_sootchuma_from_to_str five times; each call prints one line from sub_start and moves it
 * forward, so the call order sets every time shown in the dialog.
 */
package com.beltatix.panchapakshi;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each row has its own view type and a stable id equal to its position, as the last two overrides
 * show, so holders made for one position are pooled apart from the others.
 */
class CardViewDataAdapter extends RecyclerView.Adapter<CardViewDataAdapter.ViewHolder> {
	class ViewHolder extends RecyclerView.ViewHolder{
		TextView txtRowTime;
		TextView txtRowBird;
		ImageView imgRowPakshi;

		ViewHolder(View v) {
			super(v);

			this.txtRowTime = v.findViewById(R.id.txtRowTime);
			this.imgRowPakshi = v.findViewById(R.id.imgRowPakshi);
			this.txtRowBird = v.findViewById(R.id.txtRowBird);
		}
	}

	private List<ForecastDate> mDataset;
	/**
	 * start_hr is the 12-hour form of start_hr24, but 0 stays 0 and 12 stays 12; start_ampm holds
	 * Calendar.AM or Calendar.PM. A tap writes all four fields and the builders read them, so a
	 * builder must run only after the tap has set them.
	 */
	private int start_hr;
	private int start_ampm;
	private int start_hr24;
	private int start_min;
	private String curr_usrpirai;
	private String ASCENDING;
	private String DESCENDING;
	private String soo_thozhil_str;
	private String OON = "Oon";
	private String NADAI = "Nadai";
	private String ARASU = "Arasu";
	private String THUYIL = "Thuyil";
	private String SAAVU = "Saavu";
	/**
	 * Running clock shared between a builder and make_sootchuma_from_to_str; a builder resets it
	 * and each call reads it, then advances it.
	 */
	private Calendar sub_start;
	private boolean forecast_today = false;
	private double SCREEN_SIZE = 0;

	private Context ctxt;

	// Provide a suitable constructor (depends on the kind of dataset)
	CardViewDataAdapter(List<ForecastDate> myDataset, Context _ctxt, String curr_usrpirai, String ASCENDING,
										  String DESCENDING, double SCREEN_SIZE, boolean forecast_today) {
		this.mDataset = myDataset;
		setHasStableIds(true);
		this.curr_usrpirai = curr_usrpirai;
		this.ASCENDING = ASCENDING;
		this.DESCENDING = DESCENDING;
		this.SCREEN_SIZE = SCREEN_SIZE;
		this.forecast_today = forecast_today;

		this.ctxt = _ctxt;
		// The resource texts replace the default label strings, and the builders print these
		// fields as row labels.
		OON = this.ctxt.getResources().getString(R.string.OON);
		NADAI = this.ctxt.getResources().getString(R.string.NADAI);
		ARASU = this.ctxt.getResources().getString(R.string.ARASU);
		THUYIL = this.ctxt.getResources().getString(R.string.THUYIL);
		SAAVU = this.ctxt.getResources().getString(R.string.SAAVU);
	}

	// Create new views (invoked by the layout manager)
	@Override
	public CardViewDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ctxt = parent.getContext();
		// create a new view
		LayoutInflater li = LayoutInflater.from(ctxt);
		View v = li.inflate(R.layout.layout_row, parent,false);
		return new CardViewDataAdapter.ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(CardViewDataAdapter.ViewHolder holder, final int position) {
		// The view's own context is kept because the dialog built on a tap is created from ctxt.
		ctxt = holder.itemView.getContext();
		final Calendar calendar = Calendar.getInstance();
		final int curr_hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int curr_minute = calendar.get(Calendar.MINUTE);

		// A null row returns before any text, image or listener is set on the holder.
		final ForecastDate fore_item = mDataset.get(position);
		if (fore_item == null) {
			return;
		}

		final int FROM_HR = fore_item.getFromHR();
		final int FROM_MIN = fore_item.getFromMIN();
		final int TO_HR = fore_item.getToHR();
		final int TO_MIN = fore_item.getToMIN();
		String item_txt = String.format(Locale.ENGLISH,
				"From %02d:%02d to %02d:%02d:",
				FROM_HR, FROM_MIN, TO_HR, TO_MIN);

		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		try {
			Date from = sdf.parse(String.format(Locale.US, "%2d:%2d:00", FROM_HR, FROM_MIN));
			Date to   = sdf.parse(String.format(Locale.US, "%2d:%2d:00", TO_HR, TO_MIN));
			Date now  = sdf.parse(String.format(Locale.US, "%2d:%2d:00", curr_hour, curr_minute));

			// If any parse yields null, the background is left untouched.
			if ((now!=null) && (from != null) && (to != null)){
				// Only a forecast for today is marked. A row whose end is earlier than its start
				// crosses midnight, so it holds the times from its start or before its end.
				boolean holds_now = to.before(from) ? (!now.before(from) || now.before(to)) : (!now.before(from) && now.before(to));
				if (forecast_today && holds_now) {
					item_txt = String.format(Locale.ENGLISH,
							"From %02d:%02d to %02d:%02d: %s",
							FROM_HR, FROM_MIN, TO_HR, TO_MIN, "\n\t (now)");

					holder.itemView.setBackgroundColor(Color.rgb(255, 200, 0));
				} else {
					// A row rebound after its period has passed loses the colour again.
					holder.itemView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		catch (ParseException ignored) {}

		holder.txtRowTime.setText(item_txt);
		String p_name = " ";
		// Each test overrides the one before, so an image id that is none of the five cliparts
		// leaves the label as a single space.
		p_name = (fore_item.getImgID() == R.mipmap.rule_clipart) ? ctxt.getString(R.string.ARASU) : p_name;
		p_name = (fore_item.getImgID() == R.mipmap.eat_clipart)  ? ctxt.getString(R.string.OON)   : p_name;
		p_name = (fore_item.getImgID() == R.mipmap.walk_clipart) ? ctxt.getString(R.string.NADAI) : p_name;
		p_name = (fore_item.getImgID() == R.mipmap.sleep_clipart)? ctxt.getString(R.string.THUYIL): p_name;
		p_name = (fore_item.getImgID() == R.mipmap.dead_clipart) ? ctxt.getString(R.string.SAAVU) : p_name;
		holder.txtRowBird.setText(p_name);
		holder.imgRowPakshi.setImageResource(fore_item.getImgID());
		holder.imgRowPakshi.setPadding(2, 2, 2, 2);

		// set on click listener
		holder.itemView.setClickable(true);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: a row starting at 14:30 gives start_hr24 14, start_hr 2, start_min 30
				// and PM; 12:05 gives start_hr 12 with PM, and 0:40 gives start_hr 0 with AM.
				start_hr24 = fore_item.getFromHR();
				start_min = fore_item.getFromMIN();
				start_hr = (start_hr24 > 12) ? (start_hr24 - 12): start_hr24;
				start_ampm = (start_hr24 >= 12) ? Calendar.PM : Calendar.AM;

				// Any pirai text other than ASCENDING gets the descending table.
				soo_thozhil_str = (curr_usrpirai.equals(ASCENDING)) ? find_sootchuma_thozil_ascending() : find_sootchuma_thozil_descending();

				AlertDialog dlg = (new AlertDialog.Builder(ctxt)).create();
				TextView txtMessage = dlg.findViewById(android.R.id.message);
				if (txtMessage != null) {
					// Before Android O there is no auto-size, so a fixed size is used: 14 below a
					// SCREEN_SIZE of 5.0, otherwise 12.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
						txtMessage.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
					}
					else {
						if (SCREEN_SIZE < 5.0) {
							txtMessage.setTextSize(14F);
						}
						else {
							txtMessage.setTextSize( 12F);
						}
					}
				}

				dlg.setCanceledOnTouchOutside(true);
				dlg.setTitle(ctxt.getResources().getString(R.string.s_thozhil_title));
				dlg.setCancelable(true);
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Close",
										  new DialogInterface.OnClickListener() {
											  public void onClick(DialogInterface dialog, int which) {
												  dialog.dismiss();
											  }
										  });
				dlg.setIcon(fore_item.getImgID());

				// making scrollable message
				ScrollView scroll = new ScrollView(ctxt);
				TextView txtView = new TextView(ctxt);
				txtView.setText(soo_thozhil_str);
				txtView.setSoundEffectsEnabled(true);
				// txtView is not attached to a window yet, so this plays nothing; the row's own
				// click already plays the sound.
				txtView.playSoundEffect(SoundEffectConstants.CLICK);
				txtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
					txtView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
				else {
					if (SCREEN_SIZE < 5.0) {
						txtView.setTextSize(14F);
					}
					else {
						txtView.setTextSize( 12F);
					}
				}

				scroll.addView(txtView);
				dlg.setView(scroll);

				dlg.show();
			}
		});
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// mDataset must be non-null from the constructor on, since the count reads it directly.
		return mDataset.size();
	}

	private String find_sootchuma_thozil_ascending() {
		// The five periods start at 6:00, 8:24, 10:48, 1:12 and 3:36 on the 12-hour clock, each 2
		// h 24 min long. A start_hr of 0 or 12 falls into the 10:48 branch. Example: 14:30 has
		// start_hr 2, so it takes the 1:12 branch.
		int SOO_START_HR = 0;
		int SOO_START_MIN = 0;
		String soo_thozhil_msg;

		// pick the start of the current sootchuma period
		if (((start_hr >= 6) && (start_hr < 8)) || ((start_hr == 8) && (start_min <= 23))) {
			SOO_START_HR = 6;
			SOO_START_MIN = 0;
		}
		else if (((start_hr > 8) && (start_hr < 10)) || ((start_hr == 8) && (start_min >= 24)) || ((start_hr == 10) && (start_min <= 47))) {
			SOO_START_HR = 8;
			SOO_START_MIN = 24;
		}
		else if ((start_hr > 10) || (start_hr < 1) || ((start_hr == 10) && (start_min >= 48)) || ((start_hr == 1) && (start_min <= 11))) {
			SOO_START_HR = 10;
			SOO_START_MIN = 48;
		}
		else if (((start_hr > 1) && (start_hr < 3)) || ((start_hr == 1) && (start_min >= 12)) || ((start_hr == 3) && (start_min <= 35))) {
			SOO_START_HR = 1;
			SOO_START_MIN = 12;
		}
		else if (((start_hr > 3) && (start_hr < 6)) || ((start_hr == 3) && (start_min >= 36)) || ((start_hr == 6) && (start_min <= 0))) {
			SOO_START_HR = 3;
			SOO_START_MIN = 36;
		}

		// Once the zone is set, HOUR, MINUTE and AM_PM below are set and read in the Asia/Calcutta
		// zone, while the other fields keep the current instant's values.
		sub_start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		sub_start.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

		// Rows starting from 6:00 through 17:59 use the day durations, and all other rows use the
		// night ones.
		boolean is_daytime = ((6 <= start_hr24) && (start_hr24 <= 17));
		sub_start.set(Calendar.HOUR, SOO_START_HR);
		sub_start.set(Calendar.MINUTE, SOO_START_MIN);
		sub_start.set(Calendar.AM_PM, start_ampm);

		// adjust noon AM PM
		if ((11 < start_hr24) && (start_hr24 < 14)) {
			// Starts at 12:xx or 13:00–13:11 map to the 10:48 period, which begins before noon, so
			// it becomes am. Later 13:xx starts map to 1:12, which becomes pm.
			sub_start.set(Calendar.AM_PM, ((SOO_START_HR == 10) ? Calendar.AM : Calendar.PM));
		}

		if ((0 <= start_hr24) && (start_hr24 < 2)) {
			// Starts at 0:xx or 1:00–1:11 map to 10:48, which is set to pm; 1:12 onward is set to
			// am.
			sub_start.set(Calendar.AM_PM, ((SOO_START_HR == 10) ? Calendar.PM : Calendar.AM));
		}

		soo_thozhil_msg = "\n";
		// Each call advances sub_start by its own duration, so this order fixes every later start
		// time.
		soo_thozhil_msg += make_sootchuma_from_to_str(30, 30, is_daytime, OON , OON);
		// The day durations 30+36+48+18+12 and the night durations 30+24+36+30+24 each sum to 144
		// minutes, one whole period. Example: a start of 14:30 yields a first line reading 01:12
		// pm To 01:42 pm, labelled with OON.
		soo_thozhil_msg += make_sootchuma_from_to_str(36, 24, is_daytime, NADAI, ARASU);
		soo_thozhil_msg += make_sootchuma_from_to_str(48, 36, is_daytime, ARASU, SAAVU);
		soo_thozhil_msg += make_sootchuma_from_to_str(18, 30, is_daytime, THUYIL, NADAI);
		soo_thozhil_msg += make_sootchuma_from_to_str(12, 24, is_daytime, SAAVU, THUYIL);

		return soo_thozhil_msg;
	}

	@SuppressWarnings("SameParameterValue")
	private String make_sootchuma_from_to_str(int DAY_MIN, int NIGHT_MIN, boolean is_daytime, String prefix, String suffix) {
		String mesg;
		// Reads the current sub_start as the start, then moves sub_start forward by DAY_MIN or
		// NIGHT_MIN. Day rows are labelled with prefix and night rows with suffix.
		int hr_12 = sub_start.get(Calendar.HOUR);
		// An HOUR_OF_DAY above 11 is afternoon, so it prints pm.
		String meri_AMPM = (sub_start.get(Calendar.HOUR_OF_DAY) > 11) ? "pm" : "am";

		// Calendar.HOUR reads 0 at noon and midnight, which is shown as 12.
		hr_12 = (hr_12 == 0) ? 12 : hr_12;

		int min = sub_start.get(Calendar.MINUTE);
		// Five spaces lead each line, then the start time, e.g. "01:12 pm".
		mesg =  String.format(Locale.ENGLISH, "%5s %02d:%02d %s", " ", hr_12, min, meri_AMPM);

		String prefix_str;
		if (is_daytime) {
			sub_start.add(Calendar.MINUTE, DAY_MIN);
			hr_12 =  sub_start.get(Calendar.HOUR);
			meri_AMPM = (sub_start.get(Calendar.HOUR_OF_DAY) > 11) ? "pm" : "am";

			hr_12 = (hr_12 == 0) ? 12 : hr_12;

			min = sub_start.get(Calendar.MINUTE);
			prefix_str = repeatchars(" ", (15 - prefix.length()));
			prefix_str = prefix_str + prefix;
			// Completes a line such as "01:12 pm To 01:42 pm =  " followed by the label.
			mesg += String.format(Locale.ENGLISH, " To %02d:%02d %s =  %s", hr_12, min, meri_AMPM, prefix_str.trim());
		}
		else {
			sub_start.add(Calendar.MINUTE, NIGHT_MIN);
			hr_12 =  sub_start.get(Calendar.HOUR);
			meri_AMPM = (sub_start.get(Calendar.HOUR_OF_DAY) > 11) ? "pm" : "am";

			hr_12 = (hr_12 == 0) ? 12 : hr_12;

			min = sub_start.get(Calendar.MINUTE);
			prefix_str = repeatchars(" ", (15 - suffix.length()));
			prefix_str = prefix_str + suffix;
			mesg += String.format(Locale.ENGLISH, " To %02d:%02d %s =  %s", hr_12, min, meri_AMPM, prefix_str.trim());
		}
		mesg += "\n";

		return mesg;
	}

	private String repeatchars(String s, int count) {
		StringBuilder message = new StringBuilder();
		// A count of zero or less gives an empty string, so a label of 15 or more characters gets
		// no padding.
		if (count > 0) {
			for (int i = 1; i <= count; ++i) {
				message.append(s);
			}
		}
		return message.toString();
	}

	private String find_sootchuma_thozil_descending() {
		int SOO_START_HR = 0;
		int SOO_START_MIN = 0;
		String soo_thozhil_msg;

		// pick the start of the current sootchuma period
		if (((start_hr >= 6) && (start_hr < 8)) || ((start_hr == 8) && (start_min <= 23))){
			// The period choice and clock setup match the ascending builder; only the five
			// duration pairs and labels differ.
			SOO_START_HR = 6;
			SOO_START_MIN = 0;
		}
		else if (((start_hr > 8) && (start_hr < 10)) || ((start_hr == 8) && (start_min >= 24)) || ((start_hr == 10) && (start_min <= 47))){
			SOO_START_HR = 8;
			SOO_START_MIN = 24;
		}
		else if ((start_hr > 10) || (start_hr < 1) || ((start_hr == 10) && (start_min >= 48)) || ((start_hr == 1) && (start_min <= 11))) {
			SOO_START_HR = 10;
			SOO_START_MIN = 48;
		}
		else if (((start_hr > 1) && (start_hr < 3)) || ((start_hr == 1) && (start_min >= 12)) || ((start_hr == 3) && (start_min <= 35))) {
			SOO_START_HR = 1;
			SOO_START_MIN = 12;
		}
		else if (((start_hr > 3) && (start_hr < 6)) || ((start_hr == 3) && (start_min >= 36)) || ((start_hr == 6) && (start_min <= 0))) {
			SOO_START_HR = 3;
			SOO_START_MIN = 36;
		}

		sub_start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		sub_start.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

		boolean is_daytime = ((6 <= start_hr24) && (start_hr24 <= 17));
		sub_start.set(Calendar.HOUR, SOO_START_HR);
		sub_start.set(Calendar.MINUTE, SOO_START_MIN);
		sub_start.set(Calendar.AM_PM, start_ampm);

		// adjust noon AM PM
		if ((11 < start_hr24) && (start_hr24 < 14)) {
			sub_start.set(Calendar.AM_PM, ((SOO_START_HR == 10) ? Calendar.AM : Calendar.PM));
		}

		if ((0 <= start_hr24) && (start_hr24 < 2)) {
			sub_start.set(Calendar.AM_PM, ((SOO_START_HR == 10) ? Calendar.PM : Calendar.AM));
		}

		soo_thozhil_msg = "\n";
		// Descending order: the day durations 48+30+12+18+36 and the night durations
		// 42+18+42+24+18 each also sum to 144 minutes.
		soo_thozhil_msg += make_sootchuma_from_to_str(48, 42, is_daytime, OON,   OON);
		soo_thozhil_msg += make_sootchuma_from_to_str(30, 18, is_daytime, SAAVU, THUYIL);
		soo_thozhil_msg += make_sootchuma_from_to_str(12, 42, is_daytime, THUYIL, NADAI);
		soo_thozhil_msg += make_sootchuma_from_to_str(18, 24, is_daytime, ARASU, SAAVU);
		soo_thozhil_msg += make_sootchuma_from_to_str(36, 18, is_daytime, NADAI, ARASU);

		return soo_thozhil_msg;
	}

	/**
	 * Id and view type both equal the position, which stays consistent with setHasStableIds(true)
	 * only while the list order is unchanged.
	 */
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public int getItemViewType(int position) { return position; }
}
