/*
 * Turns server timestamps that carry milliseconds and a numeric offset into display text: day
 * labels (today, yesterday, tomorrow), "ago" phrases, years, device-locale short dates and times,
 * and text in patterns chosen by the caller. Every method that takes a string first normalizes it
 * by turning "Z" into "+00:00" and dropping the character at index 23 + timestampOffset. It then
 * parses the text with "yyyy-MM-dd'T'HH:mm:ss.SSSZ" in a locale built from
 * AppPreferences.languageCode, with both Chinese region codes mapped to "zh". Dates for display go
 * through getDeviceLocale and SHORT styles where possible, and fall back to fixed patterns when
 * those give null or empty text. Several methods read and write the static calendars and
 * dateTimeFormat, so those fields hold the values of whichever call set them last. On failure some
 * methods print the error and return null or "", while others throw to the caller.
 */
package com.cybenex.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import preferences.AppPreferences;

import chat.ChatStrings;

import app.res.StringResourceIds;

/**
 * Every member is static, and the calendar and formatter fields are shared by all callers rather
 * than created per call.
 */
public final class DateUtils 
{
	
		// incoming timestamps drop the character at index 23 + timestampOffset before parsing
		public static final int timestampOffset = 3;
		/**
		 * Within this class only formatTimeAgo uses it: it formats an instant to whole seconds and
		 * parses it back in the default zone and locale.
		 */
		public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		/**
		 * Set to the current time by formatTimeAgo and by the formatPattern methods before they
		 * read YEAR from it.
		 */
		public static Calendar nowCalendar = Calendar.getInstance();
		/**
		 * Set only by formatTimeAgo, to the parsed timestamp, so its millisecond value can be
		 * compared with nowCalendar.
		 */
		public static Calendar otherCalendar = Calendar.getInstance();
		/**
		 * Seconds per unit, keyed by the exact unit names that formatTimeAgo picks; built by
		 * buildUnitSeconds when the class loads.
		 */
		public static HashMap<String, Integer> unitSeconds = buildUnitSeconds();
		/**
		 * Set to the parsed date by formatBirthday and the formatPattern methods, which then read
		 * DAY_OF_MONTH and, in some, YEAR from it.
		 */
		public static Calendar dateCalendar = Calendar.getInstance();
		
		/**
		 * Returns the parsed instant, or null when the input is null or the normalized text fails
		 * to parse; errors are printed, not thrown. No zone is set because the offset inside the
		 * text fixes the instant.
		 */
		public static Date parseIsoDate(String dateStr) {
			try {
				if (dateStr != null) {
					// Every "Z" becomes "+00:00", so text with a UTC marker and text with a
					// numeric offset are both handled by the same pattern afterwards.
					dateStr = dateStr.replace("Z", "+00:00");
					// 23 + 3 = 26. With three fraction digits, the text runs 20 characters up to
					// and including the dot, then 3 digits, then the offset at indices 23 to 28.
					// Index 26 is therefore the colon in "+00:00", and removing it gives "+0000",
					// the form the Z pattern letter reads. Text of 26 characters or fewer is left
					// unchanged.
					int sust_milli = 23 + timestampOffset;
					if (dateStr.length() > sust_milli)
					{
						String timestamp = dateStr.substring(0, sust_milli) + dateStr.substring(sust_milli+1);
						dateStr = timestamp;
					}
					SimpleDateFormat timestampFormat;
					// Both Chinese region codes map to the bare "zh" language; any other code is
					// passed to Locale unchanged as the language.
					if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
						timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",new Locale("zh"));
					}else {
						timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",new Locale(AppPreferences.languageCode));
					}
					return timestampFormat.parse(dateStr);
				}
			} catch (ParseException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Reads the system-wide configuration, not the app's, so it follows the device language
		 * even when AppPreferences.languageCode says something else. On API 24 and later it
		 * returns the first entry of the preferred list; older versions use the single configured
		 * locale.
		 */
		public static Locale getDeviceLocale() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
				return localeList.get(0);
			} else {
				return Resources.getSystem().getConfiguration().locale;
			}
		}
		/**
		 * Gives the SHORT-style date in the device locale, or null if anything throws, which is
		 * what lets formatDateOrFallback switch to its fallback.
		 */
		public static String getLocalizedDate(Date date) {
			try {
				Locale locale = getDeviceLocale();
				DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
				return format.format(date);
			} catch (Exception e) {
				e.printStackTrace(); return null;
			}
		}
		/**
		 * Same as getLocalizedDate but for the SHORT time, with the same null result on failure.
		 */
		public static String getLocalizedTime(Date date) {
			try {
				Locale locale = getDeviceLocale();
				DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
				return format.format(date);
			} catch (Exception e) {
				e.printStackTrace(); return null;
			}
		}
		/**
		 * Prefers the device-locale short date and uses the caller's format only when that result
		 * is null or empty; the fallback keeps its own locale and zone.
		 */
		public static String formatDateOrFallback(Date date, DateFormat fallback) {
			String localizedDate = getLocalizedDate(date);
			if (!TextUtils.isEmpty(localizedDate)) {
				return localizedDate;
			}
			return fallback.format(date);
		}
		/**
		 * Time counterpart of formatDateOrFallback, built on getLocalizedTime.
		 */
		public static String formatTimeOrFallback(Date date, DateFormat fallback) {
			String localizedTime = getLocalizedTime(date);
			if (!TextUtils.isEmpty(localizedTime)) {
				return localizedTime;
			}
			return fallback.format(date);
		}
	/**
	 * Produces a birthday label. Today, yesterday and tomorrow get their string resources. Any
	 * other current-year date is shown as "d MMMM", and other years as " d MMM, yyyy", both
	 * rendered in UTC. Returns null for null input or on any exception.
	 */
	public static String formatBirthday(Context context,String input) {

		String formattedDate = null;
		String appendText = null;
		try {
			if (input != null) {
				// The same normalization as parseIsoDate.
				input = input.replace("Z", "+00:00");
				int sust_milli = 23 + timestampOffset;
				if (input.length() > sust_milli)
				{
					String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
					input = timestamp;
				}
				SimpleDateFormat sdf1;
				// Both branches build the same parser in the default locale. The UTC zone is set
				// on it, but the offset in the text still fixes the instant.
				if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
					sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				}else {
					sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				}
				sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));

				Date date = sdf1.parse(input);
				Date now = new Date();

				dateCalendar.setTime(date);
				// The day-of-month digits, read from the shared dateCalendar in the default zone;
				// they later serve as the regex target when the ordinal suffix is inserted.
				String delimiter = dateCalendar.get(Calendar.DAY_OF_MONTH) + "";
				SimpleDateFormat formatter = new SimpleDateFormat("d MMM, yyyy");
				// The localized pattern replaces the one given to the constructor and adds a
				// leading space, so results for other years begin with a space before the day.
				formatter.applyLocalizedPattern(" d MMM, yyyy");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				SimpleDateFormat formatter2 = new SimpleDateFormat("d MMMM");
				formatter2.applyLocalizedPattern("d MMMM");
				formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Date.getYear compares the two years in the device's default zone, while the
				// chosen formatter renders in UTC.
				if (now.getYear() == date.getYear()){
					formattedDate = formatter2.format(date);
				}else{
					formattedDate = formatter.format(date);
				}
				Utilities.e("Birthday",formattedDate);
				Calendar msgDate = Calendar.getInstance();
				msgDate.setTime(date);
				// Setting UTC after setTime keeps the instant but makes the YEAR and DAY_OF_YEAR
				// reads below return UTC fields, while the three comparison calendars stay in the
				// default zone.
				msgDate.setTimeZone(TimeZone.getTimeZone("UTC"));

				Calendar currentDate = Calendar.getInstance();
				Calendar yesterdayDate = Calendar.getInstance();
				yesterdayDate.add(Calendar.DATE, -1);
				// Despite its name, this calendar is one day ahead of now, and a match on it gives
				// the tomorrow label.
				Calendar previousDate = Calendar.getInstance();
				previousDate.add(Calendar.DATE, 1);

				// The first match wins, checked in order: today, then yesterday, then tomorrow. If
				// none matches, the formatted date from above is kept.
				if (msgDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
						&& msgDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
					appendText = context.getResources().getString(ChatStrings.today);
					formattedDate = appendText;
				} else if (msgDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)
						&& msgDate.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR)) {
					formattedDate = context.getResources().getString(ChatStrings.yesterday);
				} else if (msgDate.get(Calendar.YEAR) == previousDate.get(Calendar.YEAR)
						&& msgDate.get(Calendar.DAY_OF_YEAR) == previousDate.get(Calendar.DAY_OF_YEAR)) {
					formattedDate = context.getResources().getString(ChatStrings.tomorrow);
				} else {
					// getOrdinalSuffix returns an empty string, so this replaceFirst puts back
					// exactly the digits it matched and the text is unchanged.
					formattedDate = formattedDate.replaceFirst(delimiter, delimiter+getOrdinalSuffix(msgDate.get(Calendar.DAY_OF_MONTH)));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedDate;
	}
	/**
	 * Derives a date-only string by trimming formatDateTime's output. Only ParseException is
	 * caught, in which case it returns ""; a null input or any other runtime error reaches the
	 * caller.
	 */
	public static String formatDateOnly(Context context, String date) {


		String appendText = context.getResources().getString(StringResourceIds.today_at);
		// Only the first word of the today-at text is used to detect a today result, but the whole
		// text is what gets removed.
		String[] appendWords = appendText.split(" ");
		String formattedDate = "";
		try {
			formattedDate = formatDateTime(context,date);
			if(formattedDate.contains(appendWords[0])){
				// Removing the today-at text leaves whatever formatDateTime placed after it.
				return formattedDate.replace(appendText,"");
			}else if(formattedDate.contains(context.getResources().getString(StringResourceIds.yesterday))){
				return context.getResources().getString(StringResourceIds.yesterday);
			}else{
				// split treats the at text as a regular expression, and element 0 is the part
				// before its first match.
				return formattedDate.split(context.getResources().getString(StringResourceIds.at))[0];
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Current instant as "yyyy-MM-dd HH:mm:ss" in UTC. A formatting error is printed and the
	 * method returns null.
	 */
	public static String currentUtcTimestamp() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formattedDate = null;
		try {
			formattedDate = sdf.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

		/**
		 * Day label for a timestamp: the today or yesterday string, otherwise a short date in the
		 * device locale with MM/dd/yyyy as fallback. A null input throws from replace, and parse
		 * failures throw ParseException to the caller.
		 */
		public static String formatDateLabel(Context context,String input) throws Exception 
		{
			input = input.replace("Z", "+00:00");
			int sust_milli = 23 + timestampOffset;
			if (input.length() > sust_milli)
			{
				String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
				input = timestamp;
			}
				String formattedText = "";

				SimpleDateFormat sdf1;
				if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
					sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",new Locale("zh"));
				}else {
					sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",new Locale(AppPreferences.languageCode));
				}
				sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = sdf1.parse(input);
				// msgDate stays in the default zone here, so both day comparisons use device local
				// time.
				Calendar msgDate = Calendar.getInstance();
				msgDate.setTime(date);

				Calendar currentDate = Calendar.getInstance();
				Calendar yesterdayDate = Calendar.getInstance();
				yesterdayDate.add(Calendar.DATE, -1);

				// Uses the default locale and zone, and is only reached when the device-locale
				// short date is null or empty.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

				if (msgDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
						&& msgDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
					formattedText = context.getResources().getString(StringResourceIds.today);
				} else if (msgDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)
						&& msgDate.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR)) {
					formattedText = context.getResources().getString(StringResourceIds.yesterday);
				} else {
					formattedText = formatDateOrFallback(date, formatter);
				}
				return formattedText;
		}


	/**
	 * Builds a label of the form day label or date, then the at text, then the time. The time uses
	 * "hh:mm a" in the chosen locale and is upper-cased. Parse failures throw ParseException.
	 */
	public static String formatDateTime(Context context, String input) throws ParseException 
	{
		input = input.replace("Z", "+00:00");
		int sust_milli = 23 + timestampOffset;
		if (input.length() > sust_milli)
		{
			String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
			input = timestamp;
		}

		String formattedDate = null;
		Locale locale;
		if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
			locale = new Locale("zh");
		}else {
			locale = new Locale(AppPreferences.languageCode);
		}
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
		sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = sdf1.parse(input);
		Calendar msgDate = Calendar.getInstance();
		msgDate.setTime(date);

		Calendar currentDate = Calendar.getInstance();
		Calendar yesterdayDate = Calendar.getInstance();
		yesterdayDate.add(Calendar.DATE, -1);

		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a",locale);
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy",locale);

		if (msgDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
				&& msgDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
			// The today-at string is joined straight to the time, so any space between them has to
			// come from the resource text.
			formattedDate = context.getResources().getString(ChatStrings.today_at) + formatter.format(date).toUpperCase();
		} else if (msgDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)
				&& msgDate.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR)) {
			formattedDate = context.getResources().getString(ChatStrings.yesterday) + context.getResources().getString(ChatStrings.at) + formatter.format(date).toUpperCase(); 
		} else {
			if(TextUtils.isEmpty(DateUtils.getLocalizedDate(date)))
				formattedDate = formatter2.format(date); 
			
			// The date part prefers the device-locale short date and falls back to MM/dd/yyyy in
			// the chosen locale.
			formattedDate = formatDateOrFallback(date, formatter2) + context.getResources().getString(ChatStrings.at) + formatter.format(date).toUpperCase();
		}
		return formattedDate;
	}

	/**
	 * Same layout as formatDateTime, but the labels are lower-cased. The time comes from the
	 * device-locale short time, with "hh:mm aa" only as fallback, and is not upper-cased.
	 */
	public static String formatDateTimeLower(Context context,String input) throws ParseException 
	{
		input = input.replace("Z", "+00:00");
		int sust_milli = 23 + timestampOffset;
		if (input.length() > sust_milli)
		{
			String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
			input = timestamp;
		}

		String formattedDate = null;
		Locale locale;
		if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
			locale = new Locale("zh");
		}else {
			locale = new Locale(AppPreferences.languageCode);
		}
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
		sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = sdf1.parse(input);
		Calendar msgDate = Calendar.getInstance();
		msgDate.setTime(date);

		Calendar currentDate = Calendar.getInstance();
		Calendar yesterdayDate = Calendar.getInstance();
		yesterdayDate.add(Calendar.DATE, -1);

		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa",locale);
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy",locale);

		if (msgDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
				&& msgDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
			formattedDate = context.getResources().getString(ChatStrings.today_at).toLowerCase() + formatTimeOrFallback(date, formatter);
		} else if (msgDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)
				&& msgDate.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR)) {
			formattedDate = context.getResources().getString(ChatStrings.yesterday).toLowerCase() + context.getResources().getString(ChatStrings.at) + formatTimeOrFallback(date, formatter); 
		} else {
			formattedDate = formatDateOrFallback(date, formatter2) + context.getResources().getString(ChatStrings.at) + formatTimeOrFallback(date, formatter);
		}
		return formattedDate;
	}

	/**
	 * Four-digit year of the timestamp in the device's default zone, or "" when anything fails,
	 * including a null input. The parser's zone does not move the instant, because the text
	 * carries its own offset; the output zone decides the year for instants near a year boundary.
	 */
	public static String getYear(String timestamp)
	{
		String valueToDisplay = "";
		try{
			Locale locale;
			if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
				locale = new Locale("zh");
			}else {
				locale = new Locale(AppPreferences.languageCode);
			}
			
			timestamp = timestamp.replace("Z", "+00:00");
			int sust_milli = 23 + timestampOffset;
			if (timestamp.length() > sust_milli)
			{
				timestamp = timestamp.substring(0, sust_milli) + timestamp.substring(sust_milli+1);
			}
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy",locale);
			TimeZone timezone = TimeZone.getDefault();
			simpleDateFormat2.setTimeZone(timezone);
			simpleDateFormat.setTimeZone(timezone);
			Date dateObject = simpleDateFormat.parse(timestamp);
            assert dateObject != null;
            valueToDisplay = simpleDateFormat2.format(dateObject);
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return valueToDisplay;
	}

	/**
	 * True only when the timestamp's UTC year and day-of-year equal the current year and
	 * day-of-year in the device zone; returns false for null input or on failure.
	 */
	public static boolean isToday(String input) 
	{
		boolean isToday = false;
		if (input == null)
			return false;
		try {
			input = input.replace("Z", "+00:00");
			int sust_milli = 23 + timestampOffset;
			if (input.length() > sust_milli)
			{
				String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
				input = timestamp;
			}
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sdf1.parse(input);
			Calendar msgDate = Calendar.getInstance();
			msgDate.setTime(date);
			// Changing the zone after setTime keeps the instant but makes get() return UTC fields.
			msgDate.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar currentDate = Calendar.getInstance();
			if (msgDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
					&& msgDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR))
				isToday = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isToday;
	}

	/**
	 * Compares calendar days, not instants, and the result variable keeps the name isToday.
	 * Returns false for null input or on failure.
	 */
	public static boolean isBeforeToday(String input) 
	{
		boolean isToday = false;
		if (input == null)
			return false;
		try {
			input = input.replace("Z", "+00:00");
			int sust_milli = 23 + timestampOffset;
			if (input.length() > sust_milli)
			{
				String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
				input = timestamp;
			}

			Locale locale;
			if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
				locale = new Locale("zh");
			}else {
				locale = new Locale(AppPreferences.languageCode);
			}
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
			sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sdf1.parse(input);
			Calendar msgDate = Calendar.getInstance();
			msgDate.setTime(date);
			msgDate.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar currentDate = Calendar.getInstance();
			// True for an earlier year, or for the same year with a day-of-year not after today's,
			// so today itself counts. Example: same year, timestamp day 40 against current day 40
			// gives true; day 41 gives false.
			if (msgDate.get(Calendar.YEAR) < currentDate.get(Calendar.YEAR)
					|| (msgDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
					&& msgDate.get(Calendar.DAY_OF_YEAR) <= currentDate.get(Calendar.DAY_OF_YEAR)))
				isToday = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isToday;
	}

		/**
		 * Describes the distance between now and the timestamp in its largest fitting unit: "just
		 * now" below a minute, otherwise count, unit text and "ago" text. Returns null for null
		 * input and "" when parsing fails. It sets the shared nowCalendar, otherCalendar and
		 * dateTimeFormat state as it goes.
		 */
		public static String formatTimeAgo(Context context,String input)
		{
			if (input == null)
				return null;
			String date = "";
			try {
					Locale locale;
					if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
						locale = new Locale("zh");
					}else {
						locale = new Locale(AppPreferences.languageCode);
					}
					input = input.replace("Z", "+00:00");
					int sust_milli = 23 + timestampOffset;
					if (input.length() > sust_milli)
					{
						String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
						input = timestamp;
					}
					SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date dateObj1 = simpleDateFormat.parse(input);
					// Formatting with the shared seconds-only pattern and parsing back drops the
					// milliseconds. Both steps use the default zone.
					String dateStr1 = dateTimeFormat.format(dateObj1);
					dateObj1 = dateTimeFormat.parse(dateStr1);

					Date dateObj2 = new Date();

					nowCalendar.setTime(dateObj2);
					otherCalendar.setTime(dateObj1);

					long timeMillis1 = nowCalendar.getTimeInMillis();
					long timeMillis2 = otherCalendar.getTimeInMillis();

					// The "ago" text is fetched once and appended to every result except "just
					// now".
					String ago = context.getResources().getString(StringResourceIds.ago);
					long differenceMillis = 0;
					// Takes the absolute difference, so a future timestamp is described the same
					// way as a past one the same distance away.
					if (timeMillis1 > timeMillis2) {
						differenceMillis = timeMillis1 - timeMillis2;
					} else {
						differenceMillis = timeMillis2 - timeMillis1;
					}

					long differenceSeconds = differenceMillis / 1000;
					String timeUnit=null;
					// Each bound is where the next unit starts. Example: 90000 seconds is at least
					// 86400 and below 605800, so the unit is Day and the count is 90000 / 86400 =
					// 1; 7200 seconds gives Hour with a count of 2.
					if (differenceSeconds < 60) {
						timeUnit = "Second";
					} else if (differenceSeconds < 60 * 60) {
						timeUnit = "Minute";
					} else if (differenceSeconds < 24 * 60 * 60) {
						timeUnit = "Hour";
					} else if (differenceSeconds < 605800) {
						timeUnit = "Day";
					} else if (differenceSeconds < 2629743) {
						timeUnit = "Week";
					} else if (differenceSeconds < 31556926) {
						timeUnit = "Month";
					} else {
						timeUnit = "Year";
					}

					// Every unit name chosen above is a key in unitSeconds, so the unboxing never
					// meets null. Integer division truncates, and the count is at least 1 for
					// every unit except Second.
					int timeUnitSeconds = unitSeconds.get(timeUnit);
					long timeCount = differenceSeconds / timeUnitSeconds;
					// a count above one uses the plural unit, otherwise the singular one
				if (timeCount > 1) {
						// Second becomes just_now in both branches, whatever its count.
						switch (timeUnit) {
							case "Second":
								date = context.getResources().getString(StringResourceIds.just_now);
								break;
							case "Minute":
								date = timeCount + context.getResources().getString(StringResourceIds.minutes) + ago;
								break;
							case "Hour":
								date = timeCount + context.getResources().getString(StringResourceIds.hours) + ago;
								break;
							case "Day":
								date = timeCount + context.getResources().getString(StringResourceIds.days) + ago;
								break;
							case "Week":
								date = timeCount + context.getResources().getString(StringResourceIds.weeks) + ago;
								break;
							case "Month":
								date = timeCount + context.getResources().getString(StringResourceIds.months) + ago;
								break;
							case "Year":
								date = timeCount + context.getResources().getString(StringResourceIds.years) + ago;
								break;
						}
				} else {
						// Apart from Second, this branch only ever sees a count of exactly 1.
						switch (timeUnit) {
							case "Second":
								date = context.getResources().getString(StringResourceIds.just_now);
								break;
							case "Minute":
								date = timeCount + context.getResources().getString(StringResourceIds.minute) + ago;
								break;
							case "Hour":
								date = timeCount + context.getResources().getString(StringResourceIds.hour) + ago;
								break;
							case "Day":
								date = timeCount + context.getResources().getString(StringResourceIds.day) + ago;
								break;
							case "Week":
								date = timeCount + context.getResources().getString(StringResourceIds.week) + ago;
								break;
							case "Month":
								date = timeCount + context.getResources().getString(StringResourceIds.month) + ago;
								break;
							case "Year":
								date = timeCount + context.getResources().getString(StringResourceIds.year) + ago;
								break;
						}
					}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	    	// Count, unit text and "ago" text are joined without added spaces, so any spacing must
	    	// come from the resources.
	    	return date;
	    }

		/**
		 * Each value equals the threshold in formatTimeAgo where that unit begins; for example,
		 * 605800 ends the Day range and is one Week. Changing one without the other shifts the
		 * counts.
		 */
		public static HashMap<String, Integer> buildUnitSeconds() {
			HashMap<String, Integer> result = new HashMap<>();
			result.put("Second", 1);
			result.put("Minute", 60);
			result.put("Hour", 60 * 60);
			result.put("Day", 24 * 60 * 60);
			result.put("Week", 605800);
			result.put("Month", 2629743);
			result.put("Year", 31556926);
			return result;
		}

		/**
		 * Replaces only the last match of target and returns text unchanged when there is no
		 * match. Example: text "1 of 1", target "1", replacement "1x" gives "1 of 1x".
		 */
		public static String replaceLastOccurrence(String text, String target, String replacement) throws Exception {
			int index = text.lastIndexOf(target);
			if (index == -1) {
				return text;
			}
			String prefix = text.substring(0, index);
			String suffix = text.substring(index + target.length());
			return prefix + replacement + suffix;
		}


		/**
		 * Returns an empty string for every day, so each caller that inserts it leaves the day
		 * digits as they were.
		 */
		public static String getOrdinalSuffix(int day) {
			return "";
		}
	   
		/**
		 * Formats the timestamp with the caller's pattern in the chosen locale and the default
		 * zone; both year branches use the same formatter. Only ParseException is caught, so a
		 * null input or an invalid pattern throws to the caller.
		 */
		public static String formatPatternSameYear(String input, String format) 
		{
			String formattedText = "";
			try
			{
				Locale locale;
				if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
					locale = new Locale("zh");
				}else {
					locale = new Locale(AppPreferences.languageCode);
				}
				
				input = input.replace("Z", "+00:00");
				int sust_milli = 23 + timestampOffset;
				if (input.length() > sust_milli)
				{
					String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
					input = timestamp;
				}

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
				SimpleDateFormat sdf = new SimpleDateFormat(format,locale);
				Date date11 = new Date();
				// Writing the shared nowCalendar and dateCalendar is a side effect that other
				// methods in this class also produce.
				nowCalendar.setTime(date11);
				sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = sdf1.parse(input);
				dateCalendar.setTime(date);


				dateCalendar.get(Calendar.DAY_OF_MONTH);
				if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR))
					formattedText = sdf.format(date);
				else
					formattedText = sdf.format(date);
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			return formattedText;
		}

		/**
		 * Always formats with the caller's pattern in the device's default zone, then passes the
		 * day digits through the ordinal-suffix step. Any failure is printed and returns "".
		 */
		public static String formatPatternNoZoneShift(String input, String format) {
			String formattedText = "";
			try
			{
				Locale locale;
				if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
					locale = new Locale("zh");
				}else {
					locale = new Locale(AppPreferences.languageCode);
				}
				input = input.replace("Z", "+00:00");
				int sust_milli = 23 + timestampOffset;
				if (input.length() > sust_milli)
				{
					String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
					input = timestamp;
				}

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
				SimpleDateFormat sdf = new SimpleDateFormat(format,locale);
				SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm aaa, EEE, d MMM",locale);

				Date date11 = new Date();
				nowCalendar.setTime(date11);
				Utilities.e("TimeZone",TimeZone.getDefault().getDisplayName());
				sdf.setTimeZone(TimeZone.getDefault());
				// The offset parsed from the text fixes the instant, so this zone on the parser
				// does not shift it; the output zone of sdf is what decides the fields shown.
				sdf1.setTimeZone(TimeZone.getDefault());
				sdf2.setTimeZone(TimeZone.getDefault());
				Date date = sdf1.parse(input);
				dateCalendar.setTime(date);

				String formattedDate = "" + dateCalendar.get(Calendar.DAY_OF_MONTH);

				formattedText = sdf.format(date);

				// Inserts the suffix after the last occurrence of the day digits in the output,
				// which with an empty suffix leaves the text unchanged.
				formattedText = replaceLastOccurrence(formattedText, formattedDate, formattedDate + getOrdinalSuffix(dateCalendar.get(Calendar.DAY_OF_MONTH)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return formattedText;
		}

		/**
		 * Current-year timestamps use the fixed "hh:mm aaa, EEE, d MMM" layout, and other years
		 * use the caller's pattern. Both render in the device's default zone, and any failure
		 * returns "".
		 */
		public static String formatPatternWithWeekdayTime(String input, String format) {

			String formattedText = "";
			try
			{
				Locale locale;
				if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
					locale = new Locale("zh");
				}else {
					locale = new Locale(AppPreferences.languageCode);
				}
				input = input.replace("Z", "+00:00");
				int sust_milli = 23 + timestampOffset;
				if (input.length() > sust_milli)
				{
					String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
					input = timestamp;
				}

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
				SimpleDateFormat sdf = new SimpleDateFormat(format,locale);
				SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm aaa, EEE, d MMM",locale);

				Date date11 = new Date();
				nowCalendar.setTime(date11);
				Utilities.e("TimeZone",TimeZone.getDefault().getDisplayName());
				sdf.setTimeZone(TimeZone.getDefault());
				sdf1.setTimeZone(TimeZone.getDefault());
				sdf2.setTimeZone(TimeZone.getDefault());
				Date date = sdf1.parse(input);
				dateCalendar.setTime(date);

				String formattedDate = "" + dateCalendar.get(Calendar.DAY_OF_MONTH);

				if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR))
					formattedText = sdf2.format(date);
				else
					formattedText = sdf.format(date);

				// Matching from the end aims at the day field of the fixed layout, where d comes
				// after the hour and minute digits.
				formattedText = replaceLastOccurrence(formattedText, formattedDate, formattedDate + getOrdinalSuffix(dateCalendar.get(Calendar.DAY_OF_MONTH)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return formattedText;
		}

		/**
		 * Like formatPatternWithWeekdayTime but without the time: current-year dates use "EEE, d
		 * MMM", and other years use the caller's pattern.
		 */
		public static String formatPatternWithWeekday(String input, String format) 
		{
			String formattedText = "";
			try
			{
				Locale locale;
				if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
					locale = new Locale("zh");
				}else {
					locale = new Locale(AppPreferences.languageCode);
				}
				
				input = input.replace("Z", "+00:00");
				int sust_milli = 23 + timestampOffset;
				if (input.length() > sust_milli)
				{
					String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
					input = timestamp;
				}

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
				SimpleDateFormat sdf = new SimpleDateFormat(format,locale);
				SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, d MMM",locale);

				Date date11 = new Date();
				nowCalendar.setTime(date11);
				Utilities.e("TimeZone",TimeZone.getDefault().getDisplayName());
				sdf.setTimeZone(TimeZone.getDefault());
				sdf1.setTimeZone(TimeZone.getDefault());
				sdf2.setTimeZone(TimeZone.getDefault());
				Date date = sdf1.parse(input);
				dateCalendar.setTime(date);

				String formattedDate = "" + dateCalendar.get(Calendar.DAY_OF_MONTH);

				if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR))
					formattedText = sdf2.format(date);
				else
					formattedText = sdf.format(date);

				formattedText = replaceLastOccurrence(formattedText, formattedDate, formattedDate + getOrdinalSuffix(dateCalendar.get(Calendar.DAY_OF_MONTH)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return formattedText;
		}

		/**
		 * Current-year dates use "h:mm aaa, d MMM", and other years the caller's pattern, both in
		 * the default zone. Failures go to Utilities.Log rather than printStackTrace, and the
		 * method returns "".
		 */
		public static String formatPatternDayHighlight(String input, String format) {

			String formattedText = "";
			try
			{
				Locale locale;
				if((AppPreferences.languageCode.equalsIgnoreCase("zh-CN")) || (AppPreferences.languageCode.equalsIgnoreCase("zh-TW"))){
					locale = new Locale("zh");
				}else {
					locale = new Locale(AppPreferences.languageCode);
				}

				input = input.replace("Z", "+00:00");
				int sust_milli = 23 + timestampOffset;
				if (input.length() > sust_milli)
				{
					String timestamp = input.substring(0, sust_milli) + input.substring(sust_milli+1);
					input = timestamp;
				}

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",locale);
				SimpleDateFormat sdf = new SimpleDateFormat(format,locale);
				SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm aaa, d MMM",locale);

				Date date11 = new Date();
				nowCalendar.setTime(date11);
				sdf.setTimeZone(TimeZone.getDefault());
				sdf1.setTimeZone(TimeZone.getDefault());
				sdf2.setTimeZone(TimeZone.getDefault());
				Date date = sdf1.parse(input);
				dateCalendar.setTime(date);

				String formattedDate = "" + dateCalendar.get(Calendar.DAY_OF_MONTH);

				if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR))
					formattedText = sdf2.format(date);
				else
					formattedText = sdf.format(date);

				formattedText = replaceLastOccurrence(formattedText, formattedDate, formattedDate + getOrdinalSuffix(dateCalendar.get(Calendar.DAY_OF_MONTH)));
			}
			catch (Exception e)
			{
				Utilities.Log(e);
			}

			return formattedText;
		}
}
