/*
 * Static helpers for an Android app. getProfileSettings loads a profile's settings through
 * SettingsAdapter into static fields of Constants, and hands the permissions JSON to
 * setAccessPermissions, which sets three access flags. highlight marks matches of a search string
 * in red, and other methods write, read and convert timestamps, either in the fixed
 * SAVED_DATE_FORMAT pattern or in the device's date and time patterns. timeZone calls
 * getConvertDateTime and then getTimeZone, getSortDateFormat builds its pattern with
 * getReqDateFormat, and getProperty reads a static field by reflection.
 */
package scm.android.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.SettingsAdapter;

@SuppressLint("SimpleDateFormat")
public class Helper
{
	/**
	 * Used both to write saved timestamps (GetUTCdatetimeAsString) and to read them back; Z writes
	 * a numeric offset such as +0000, so parsing recovers the exact instant.
	 */
	public static final String SAVED_DATE_FORMAT = "dd MMM yyyy hh:mm a Z";
	public final static String IS_FORMS = "forms_module";									// Intent forms
	public static final String STATUS_KEY = "Status";
	
	public final static int ALL_STATUS = 0;
	public final static int SAVED_STATUS = 1;
	public final static int SUBMITTED_STATUS = 2;
	public final static String SCMImagesMain = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SCMobileImages";
	/**
	 * Starts as the same path as SCMImagesMain but is not final, so other code may reassign it.
	 */
	public static String SCMImages = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SCMobileImages";
	
	public static void createFolder()
	{
		File folder = new File(SCMImagesMain);
		// mkdir creates only the last path segment, and nothing happens if the folder already
		// exists.
		if (!folder.exists())
			folder.mkdir();
	}
	
	/**
	 * Needs Constants.SelectedProfile to be set. The list is read by position 0 to 6. Any
	 * exception (missing index, non-numeric text) is caught and printed, so fields assigned before
	 * the failure keep their new values and later ones keep their old values. The finally block
	 * closes the adapter on every path.
	 */
	public static void getProfileSettings(Context context)
	{
		SettingsAdapter setAdapter = new SettingsAdapter(context);
		try
		{
			setAdapter.open();
			List<String> profileSettings = setAdapter.getProfileSettings(Constants.SelectedProfile.getProfileId());
			Constants.TimeWindow = Integer.parseInt(profileSettings.get(0));
			Constants.SRVsSeletionType = Integer.parseInt(profileSettings.get(1));
			// Only the text "1" enables it; any other value gives false.
			Constants.BlueThermEnable = profileSettings.get(2).equalsIgnoreCase("1");
			Constants.DefaultDataRole = profileSettings.get(3);
			Helper.setAccessPermissions(profileSettings.get(4));
			Constants.ColumnSum = profileSettings.get(5);
			Constants.sessionTimeOut = Integer.parseInt(profileSettings.get(6));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			setAdapter.close();
		}
	}
	
	public static CharSequence highlight(String searchText, String label, boolean flag, String excludedText)
	{
		// Stays -1 when the excluded text is absent, so every match index passes the check below.
		int startingPst = -1;
		if (label == null)
			label = "";
		else
		{
			// Reaching this branch needs a non-null excludedText, since contains throws on null.
			if (((searchText != null) && !searchText.equals("")) && flag)
			{
				// matches that start before the end of the excluded text stay unhighlighted
				if(label.contains(excludedText))
				{
					startingPst =  label.indexOf(excludedText)+excludedText.length();
				}
				// Matching runs on an accent-stripped, lower-cased copy, but spans are set on the
				// original label. So searchText only matches if the caller passes it lower-cased and
				// without accents.
				String lcontent = Normalizer.normalize(label,Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.getDefault());
				int indexOf = lcontent.indexOf(searchText);
				if (indexOf >= 0)
				{
					Spannable wordToSpan = new SpannableString(label);
					int pro;
					// Each search resumes at the end of the previous match, so matches never
					// overlap; "aa" in "aaa" gives one span, 0 to 2.
					for (; indexOf >= 0; indexOf = lcontent.indexOf(searchText, pro))
					{
						// Indices come from the normalized copy, whose length can differ from the
						// label's, so clamping keeps span ends inside the label.
						int pre = Math.min(indexOf, label.length());
						pro = Math.min(indexOf + searchText.length(), label.length());
						// Example: label "abc abc" with excludedText "abc" gives startingPst 3. The
						// match at 0 stays plain and the match at 4 turns red.
						if(indexOf >= startingPst){
							wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), pre, pro, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					return wordToSpan;
				}
			}
		}
		// A null label gives "", and a label with no match is returned as the plain String.
		return label;
	}
	/**
	 * Same matching as the overload above, but every match is coloured.
	 */
	public static CharSequence highlight(String searchText, String label, boolean flag)
	{
		if (label == null)
			label = "";
		else
		{
			if (((searchText != null) && !searchText.equals("")) && flag)
			{
				String lcontent = Normalizer.normalize(label,Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.getDefault());
				int indexOf = lcontent.indexOf(searchText);
				if (indexOf >= 0)
				{
					Spannable wordToSpan = new SpannableString(label);
					int pro;
					for (; indexOf >= 0; indexOf = lcontent.indexOf(searchText, pro))
					{
						int pre = Math.min(indexOf, label.length());
						pro = Math.min(indexOf + searchText.length(), label.length());
						wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), pre, pro, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					return wordToSpan;
				}
			}
		}
		return label;
	}
	
	
	/**
	 * The caller supplies the toast layout and the TextView inside it; the text is set before the
	 * view is attached and shown.
	 */
	public static void displayToast(String message, TextView text, View layout, Context mContext)
	{
		text.setText(message);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	public static String getCurrentDateTimeFormat()
	{
		// Local time, 24-hour clock. S prints milliseconds with no padding, so 5 ms gives "5" and
		// 123 ms gives "123".
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}
	
	public static String getCurrentDateTime()
	{
			// Goes through the GMT formatter, so results match SAVED_DATE_FORMAT and can be read
			// by getConvertDateTime.
			return GetUTCdatetimeAsString();
	}
	
	public static String GetUTCdatetimeAsString()
	{
	    final SimpleDateFormat sdf = new SimpleDateFormat(SAVED_DATE_FORMAT);
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return sdf.format(new Date());
	}
	
	/**
	 * Parses with the offset in the text, then formats in the default time zone, so a "+0000"
	 * value comes back as local time with the local offset. Returns null if parsing fails.
	 */
	public static String getConvertDateTime(String savedDateTime, Context mContext)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(SAVED_DATE_FORMAT);
		Date convertedDate = null;
		String reqDTFormat = null;
		try
		{
			convertedDate = dateFormat.parse(savedDateTime);
			reqDTFormat = dateFormat.format(convertedDate);
		}
		catch (ParseException e)
		{
			
		}
		return reqDTFormat;
	}
	
	public static String getReqDateFormat(Context mContext)
	{
		// The casts below need these formatters to be SimpleDateFormat instances; otherwise a
		// ClassCastException is thrown.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
		// Joins the date and time patterns with one space; getSortDateFormat parses with this
		// combined pattern.
		return new StringBuilder().append(((SimpleDateFormat) dateFormat).toPattern()).append(" ").append(((SimpleDateFormat) timeFormat).toPattern()).toString();
	}
	
	public static String timeZone(String savedDateTime, Context mContext)
	{
		DateFormat dateFormat = new SimpleDateFormat(SAVED_DATE_FORMAT);
		String displayFormat = null;
		try
		{
			// If getConvertDateTime returns null, parse throws, and the catch below returns null.
			Date tmpDate = dateFormat.parse(getConvertDateTime(savedDateTime, mContext));

			DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(mContext);
			DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(mContext);
			// Result is the device-format date, a space, the time, a space, then the long display
			// name of the zone from getTimeZone.
			displayFormat = new StringBuilder().append(dateFormatter.format(tmpDate)).append(" ").append(timeFormatter.format(tmpDate)).append(" ").append(getTimeZone(mContext).getDisplayName(false, TimeZone.LONG)).toString();
		}
		catch (Exception e)
		{
			displayFormat = null;
		}
		return displayFormat;
	}


	public static TimeZone getTimeZone(Context mContext)
	{
		TimeZone userTimeZone = null;
		try
		{
			Configuration userConfig = new Configuration();
			Settings.System.getConfiguration(mContext.getContentResolver(), userConfig);
			// Calendar.getInstance(Locale) uses the default time zone, so the locale only picks
			// calendar conventions. The exception path gives the same zone.
			Calendar calendar = Calendar.getInstance(userConfig.locale);
			userTimeZone = calendar.getTimeZone();
		}
		catch (Exception e)
		{
			userTimeZone = TimeZone.getDefault();
		}
		return userTimeZone;
	}

	/**
	 * Accepts either an object holding ActionPermissions and UserName, or a bare array, in which
	 * case userFullName is cleared. If both parses fail, permissions stays null, length() throws
	 * below, and the catch leaves all three flags false.
	 */
	public static void setAccessPermissions(String accessPermissions)
	{
		JSONArray permissions = null;
		try
		{
			JSONObject jObj = new JSONObject(accessPermissions);
			permissions = jObj.getJSONArray("ActionPermissions");
			Constants.userFullName=jObj.getString("UserName");
		}
		catch (JSONException e)
		{
			try
			{
				permissions = new JSONArray(accessPermissions);
				Constants.userFullName="";
			}
			catch (JSONException e1)
			{
				
			}
		}
		
		try
		{
			JSONObject action = null;
			int permissionLen = 0;

			// Reset before the loop, so a feature absent from the list stays disallowed.
			Constants.isJobsAllowed = false;
			Constants.isFormsAllowed = false;
			Constants.isTasksAllowed = false;
			permissionLen = permissions.length();
			for (int i = 0; i < permissionLen; i++)
			{

				action = permissions.getJSONObject(i);
				// Ids are compared case-insensitively, and only an ActionPermission of "3" sets a
				// flag. An entry missing either key throws, which ends the loop with the flags set
				// so far.
				if (action.getString("FormElementId").equalsIgnoreCase("1635f1e6-3ff9-4583-bd85-51fa81f270ba"))
				{
					if (action.getString("ActionPermission").equalsIgnoreCase("3"))
					{
						Constants.isTasksAllowed = true;
					}
				}
				else if(action.getString("FormElementId").equalsIgnoreCase("9e980b82-251f-4ec4-89b1-f9fc0fb4dcef")){
					if(action.getString("ActionPermission").equalsIgnoreCase("3")){
						Constants.isFormsAllowed = true;
					}
				}
				else if(action.getString("FormElementId").equalsIgnoreCase("829CE9AD-568C-4273-A278-60226C2BDF8B")){
					if(action.getString("ActionPermission").equalsIgnoreCase("3")){
						Constants.isJobsAllowed = true;
					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static Object getProperty(Class<?> simpleBeanObject, String nameOfProperty) {
        Object value = null;
        java.lang.reflect.Field f;
        try {
            f = simpleBeanObject.getDeclaredField(nameOfProperty);
            f.setAccessible(true);
            if (f.isAccessible()){
                // Passing null reads a static field; an instance field would throw an uncaught
                // NullPointerException. A missing field makes the method return null.
                value = f.get(null);
                
            }
        } catch (NoSuchFieldException e) {
            System.out.println(e);
        } catch (SecurityException e) {
            System.out.println(e);
        } catch (IllegalAccessException e) {
            System.out.println(e);
        }
        return value;
    }
	
	public static Date getSampleSortFormat(String date){
		
		// 12-hour time with the AM/PM marker right after the minutes and no space between. Text
		// that does not fit returns null.
		SimpleDateFormat defaultDate = new SimpleDateFormat("MM/dd/yyyy hh:mma");
		Date sortDate=null;
		try {
			sortDate = defaultDate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return  sortDate;
	}
	
	public static Date getSortDateFormat(String date, Context mContext){
		
		// Input must follow the device's current date and time patterns joined by a space.
		SimpleDateFormat defaultDate = new SimpleDateFormat(Helper.getReqDateFormat(mContext));
		Date sortDate=null;
		try {
			sortDate = defaultDate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return  sortDate;
	}
	
	/**
	 * With sort true, an earlier or equal d1 gives 1, so a list sorts newest first; with false it
	 * sorts oldest first. Equal dates never give 0.
	 */
	public static int getCompareDate(Date d1, Date d2, boolean sort){
		int returnVal=0;
		if(sort){
			returnVal = (d1.getTime() <= d2.getTime()) ? 1: -1;
		}
		else{
			returnVal = (d1.getTime() <= d2.getTime()) ? -1: 1;
		}
		return returnVal;
	}
	
	public static String getDateWithTimeZone(){

        Calendar caltime = Calendar.getInstance(Locale.getDefault());
        Date currentDateTime = caltime.getTime();
        DateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z")
        {
            // inserts a colon into the zone offset (+0100 -> +01:00)
            @Override
            public StringBuffer format (Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
            {
                StringBuffer sbToFix = super.format (date, toAppendTo, fieldPosition);
                // Works because the offset is the last text appended: "+0530" becomes "+05:30".
                return sbToFix.insert (sbToFix.length () - 2, ':');
            }
        };
        return date.format(currentDateTime);
	}

}
