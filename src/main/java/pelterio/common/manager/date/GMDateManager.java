package pelterio.common.manager.date;

import pelterio.common.manager.log.GMLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Common methods for dealing with dates. Allows to parse dates from strings,
 * create dates from scratch, compare dates, format dates.
 */
public class GMDateManager
{
	public static final String			FORMATTER_EEEE_d						= "EEEE d";
	public static final String			FORMATTER_EEEE_d_MMMM_yyyy				= "EEEE d MMMM yyyy";
	public static final String			FORMATTER_EEEE_d_MMMM_yyyy_HH_mm		= "EEEE d MMMM yyyy - HH:mm";
	public static final String			FORMATTER_EEEE_d_MMMM_yyyy_HH_mm_ss		= "EEEE d MMMM yyyy - HH:mm:ss";
	public static final String			FORMATTER_HH_mm							= "HH:mm";
	public static final String			FORMATTER_HH_mm_ss						= "HH:mm:ss";
	public static final String			FORMATTER_yyyy_MM_dd					= "yyyy-MM-dd";
	public static final String			FORMATTER_yyyy_MM_dd_HH_mm				= "yyyy-MM-dd HH:mm";
	/**
	 * A single "s" prints seconds without padding, so 7 rather than 07.
	 */
	public static final String			FORMATTER_yyyy_MM_dd_HH_mm_s			= "yyyy-MM-dd_HH-mm-s";
	public static final String			FORMATTER_yyyy_MM_dd_HH_mm_ss			= "yyyy-MM-dd HH:mm:ss";
	/**
	 * "S" prints the millisecond count without padding.
	 */
	public static final String			FORMATTER_yyyy_MM_dd_HH_mm_ssS			= "yyyy-MM-dd_HH-mm-ss_S";
	public static final String			FORMATTER_yyyy_MM_dd_HH_mm_ss_S			= "yyyy-MM-dd HH:mm:ss,S";
	public static final String			FORMATTER_yyyyMMddHHmmss				= "yyyyMMddHHmmss";
	public static final String			FORMATTER_dd_MM_yyyy					= "dd/MM/yyyy";
	public static final String			FORMATTER_dd_MM_yy						= "dd/MM/yy";
	public static final String			FORMATTER_yyyy_MM_dd__HH_mm				= "yyyy-MM-dd_HH-mm";
	public static final String			FORMATTER_dd_MM_yyyy_alt				= "dd-MM-yyyy";
	public static final String			FORMATTER_dd_MM_yyyy_HH_mm				= "dd/MM/yyyy HH:mm";
	
	private static GMDateManager		INSTANCE								= null;
	
	private final GMLogger				logger									= GMLogger.getInstance();
	
	public static GMDateManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new GMDateManager();
		}
		return INSTANCE;
	}
	
	public Date create(int day, int month, int year)
	{
		// The time is set to 00:00:00.000.
		return create(day, month, year, 0, 0, 0, 0);
	}
	
	/**
	 * month is zero-based, with 0 for January. Calendar is lenient, so day 32 of month 0 rolls
	 * over to 1 February. It starts from the current instant in the default time zone, and every
	 * field is then overwritten.
	 */
	public Date create(int day, int month, int year, int hours, int minutes, int seconds, int millis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		calendar.set(Calendar.MILLISECOND, millis);
		return calendar.getTime();
	}
	
	// --------------------------------------------------------------------------------------
	// Compare date
	// --------------------------------------------------------------------------------------
	public boolean isCurrentYear(Integer year)
	{
		Boolean res = false;
		// A null year throws NullPointerException.
		if (year.compareTo(getCurrentYear()) == 0)
			res = true;
		return res;
	}
	
	/**
	 * Tell if the date is today, according to the day the month and the year.
	 * Hours, minutes, seconds and milliseconds are ignored.
	 * @param date
	 *            the date to check
	 * @return true if the date is today.
	 */
	public boolean isCurrentDay(Date date)
	{
		// Compared in the default time zone, so today means the local day.
		return compareDayAndMonthAndYear(date, new Date()) == 0;
	}
	
	// --------------------------------------------------------------------------------------
	// Date part getters
	// --------------------------------------------------------------------------------------
	
	/**
	 * Get the number of the day for the current date.
	 * @return the number of the day for the current date.
	 */
	public Integer getCurrentDay()
	{
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DATE);
	}
	
	/**
	 * Return the number of the month for the current date.
	 * @return the number of the month for the current date.
	 */
	public Integer getCurrentMonth()
	{
		Calendar c = Calendar.getInstance();
		// Zero-based, as Calendar.MONTH: 0 is January.
		return c.get(Calendar.MONTH);
	}
	
	/**
	 * Return the number of the year for the current date.
	 * @return the number of the year for the current date.
	 */
	public Integer getCurrentYear()
	{
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}
	
	/**
	 * Get the number of the day for the provided date.
	 * @param millis
	 *            the date.
	 * @return the number of the day for the provided date.
	 */
	public Integer getDay(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.DATE);
	}
	
	/**
	 * Get the number of the day for the provided date.
	 * @param date
	 *            the date.
	 * @return the number of the day for the provided date.
	 */
	public Integer getDay(Date date)
	{
		return getDay(date.getTime());
	}
	
	/**
	 * Get the day number in the week.
	 * @param millis
	 *            the date.
	 * @return the day number in the week.
	 */
	public Integer getDayOfWeek(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// 1 is Sunday through 7 for Saturday, as Calendar.DAY_OF_WEEK.
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Get the day number in the week.
	 * @param date
	 *            the date.
	 * @return the day number in the week.
	 */
	public Integer getDayOfWeek(Date date)
	{
		return getDayOfWeek(date.getTime());
	}
	
	/**
	 * Get the number of the day fore the provided date.
	 * @param millis
	 *            the date.
	 * @return the number of the day fore the provided date.
	 */
	public Integer getDayOfMonth(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Get the number of the day fore the provided date.
	 * @param date
	 *            the date.
	 * @return the number of the day fore the provided date.
	 */
	public Integer getDayOfMonth(Date date)
	{
		return getDayOfMonth(date.getTime());
	}
	
	/**
	 * Get the number of the month for the provided date.
	 * @param millis
	 *            the date.
	 * @return the number of the month for the provided date.
	 */
	public Integer getMonth(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Zero-based: 0 is January.
		return c.get(Calendar.MONTH);
	}
	
	/**
	 * Get the number of the month for the provided date.
	 * @param date
	 *            the date.
	 * @return the number of the month for the provided date.
	 */
	public Integer getMonth(Date date)
	{
		return getMonth(date.getTime());
	}
	
	/**
	 * Get the year of the provided date.
	 * @param millis
	 *            the date.
	 * @return the year of the provided date.
	 */
	public Integer getYear(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR);
	}
	
	/**
	 * Get the year of the provided date.
	 * @param date
	 *            the date.
	 * @return the year of the provided date.
	 */
	public Integer getYear(Date date)
	{
		return getYear(date.getTime());
	}
	
	/**
	 * Get the hours part of the provided date.
	 * @param millis
	 *            the date.
	 * @return the hours of the provided date.
	 */
	public Integer getHours(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * Get the hours part of the provided date.
	 * @param date
	 *            the date.
	 * @return the hours of the provided date.
	 */
	public Integer getHours(Date date)
	{
		return getHours(date.getTime());
	}
	
	public Integer getMinutes(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.MINUTE);
	}
	
	public Integer getMinutes(Date date)
	{
		return getMinutes(date.getTime());
	}
	
	public Integer getSeconds(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.SECOND);
	}
	
	public Integer getSeconds(Date date)
	{
		return getSeconds(date.getTime());
	}
	
	public Integer getMillis(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.MILLISECOND);
	}
	
	public Integer getMillis(Date date)
	{
		return getMillis(date.getTime());
	}
	
	// --------------------------------------------------------------------------------------
	// Formatters
	// --------------------------------------------------------------------------------------
	public String format(Date date, SimpleDateFormat formatter)
	{
		return formatter.format(date);
	}
	
	public String format(String formatter)
	{
		return format(new Date(), formatter);
	}
	
	public String format(Date date, String formatter)
	{
		// Builds a new formatter on each call, in the default locale and time zone. An invalid
		// pattern throws IllegalArgumentException.
		return new SimpleDateFormat(formatter).format(date);
	}
	
	/**
	 * Format the date as a long day label, with the first letter in upper case.
	 * @param d
	 *            the date to display.
	 * @return the formatted date.
	 */
	public String displayDate(Date d)
	{
		String result = format(d, new SimpleDateFormat(FORMATTER_EEEE_d_MMMM_yyyy, Locale.getDefault()));
		// Some locales give day names in lower case, such as French "lundi", so the first
		// character is upper-cased. The pattern always yields text, so substring(0, 1) has a
		// character to read.
		return result.substring(0, 1).toUpperCase(Locale.getDefault()) + result.substring(1, result.length());
	}
	
	/**
	 * Format the date as a long day label with hours and minutes, with the
	 * first letter in upper case.
	 * @param d
	 *            the date to display.
	 * @return the formatted date.
	 */
	public String displayFullDate(Date d)
	{
		String result = format(d, new SimpleDateFormat(FORMATTER_EEEE_d_MMMM_yyyy_HH_mm, Locale.getDefault()));
		return result.substring(0, 1).toUpperCase(Locale.getDefault()) + result.substring(1, result.length());
	}
	
	/**
	 * 3723004 gives "01h02m03s,004". Hours appear only when non-zero. Minutes appear whenever
	 * hours or minutes are non-zero, so 3600000 gives "01h00m00s,000". Seconds always appear, and
	 * 0 gives "00s" with no millisecond part.
	 */
	public String displayDuration(long value)
	{
		StringBuilder res = new StringBuilder();
		long currentValue = value;
		final long hoursInMillis = 1000 * 60 * 60;
		final long minutesInMillis = 1000 * 60;
		final long secondsInMillis = 1000;

		final long hours = currentValue / hoursInMillis;
		if (hours != 0)
		{
			if (hours < 10)
				res.append("0");
			res.append(hours);
			res.append("h");
		}

		currentValue = currentValue % hoursInMillis;
		final long minutes = currentValue / minutesInMillis;
		if (hours != 0 || minutes != 0)
		{
			if (minutes < 10)
				res.append("0");
			res.append(minutes);
			res.append("m");
		}

		currentValue = currentValue % minutesInMillis;
		final long seconds = currentValue / secondsInMillis;
		if (seconds < 10)
			res.append("0");
		res.append(seconds);
		res.append("s");

		currentValue = currentValue % secondsInMillis;
		if (hours != 0 || minutes != 0 || seconds != 0 || currentValue != 0)
		{
			res.append(",");
			if (currentValue < 10)
				res.append("00");
			else if (currentValue < 100)
				res.append("0");
			res.append(currentValue);
		}

		return res.toString();
	}
	
	public Date parse(String date, SimpleDateFormat formatter)
	{
		Date res = null;
		try
		{
			// The formatter is used as given, with its own locale, time zone and leniency. Returns
			// null after logging when the text cannot be parsed. Text after a parsed date is
			// ignored.
			res = formatter.parse(date);
		} catch (ParseException e)
		{
			logger.warn("Can not parse formatted date " + date + " with formatter " + formatter, e);
		}
		return res;
	}
	
	public Date parse(String date, String formatter)
	{
		Date res = null;
		// Uses the default locale and lenient parsing, so an out-of-range day rolls into the next
		// month. An invalid pattern throws IllegalArgumentException instead of returning null.
		DateFormat dateFormatter = new SimpleDateFormat(formatter);
		try
		{
			res = dateFormatter.parse(date);
		} catch (ParseException e)
		{
			logger.warn("Can not parse formatted date " + date + " with pattern " + formatter, e);
		}
		return res;
	}
	
	// --------------------------------------------------------------------------------------
	// Date arithmetic
	// --------------------------------------------------------------------------------------
	/**
	 * Add field to current date.
	 * add(Calendar.Month, 2);
	 * add(Calendar.Month, -2);
	 * @param field
	 *            to be added
	 * @param value
	 *            to be added
	 * @return the modofied date
	 */
	public Date addToCurrentDate(int field, int value)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// field is a Calendar constant. add carries into larger fields and clamps the day, so one
		// month after 31 January gives the last day of February.
		c.add(field, value);
		return c.getTime();
	}
	
	/**
	 * Add field to the provided date.
	 * add(date, Calendar.Month, 2);
	 * add(date, Calendar.Month, -2);
	 * @param date
	 *            the date to start from
	 * @param field
	 *            to be added
	 * @param value
	 *            to be added
	 * @return the modofied date
	 */
	public Date addToDate(Date date, int field, int value)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, value);
		return c.getTime();
	}
	
	// --------------------------------------------------------------------------------------
	// Arithmetics
	// --------------------------------------------------------------------------------------
	public Integer getNumberOfMonth(Date date1, Integer nbMonths)
	{
		int nb = 0;
		Calendar date1C = Calendar.getInstance();
		date1C.setTime(date1);

		Calendar dateC = Calendar.getInstance();
		dateC.setTime(addToDate(date1, Calendar.MONTH, -nbMonths));

		// nbMonths months are subtracted, then months are counted forward until the month and
		// year match date1. 10 March with 15 gives 15, starting from 10 December two years before.
		// nbMonths must not be negative: dateC only moves forward and would never reach date1's
		// month.
		while (compareMonthAndYear(date1C, dateC) != 0)
		{
			nb++;
			dateC.add(Calendar.MONTH, 1);
		}
		return nb;
	}
	
	/**
	 * Return number of years for the date that is provided as arguments.
	 * @param birthDate
	 *            the birth date for which the age is to returned.
	 */
	public Integer getAge(Date birthDate)
	{
		// Subtracts calendar years only, ignoring the birthday: someone born 31 December last year
		// is 1 on 1 January. A future birth date gives a negative age. The locale affects week
		// rules, not the year.
		GregorianCalendar c = new GregorianCalendar(Locale.FRANCE);
		final int year = c.get(Calendar.YEAR);
		c.setTime(birthDate);
		final int yearAtBirth = c.get(Calendar.YEAR);
		return year - yearAtBirth;
	}
	
	/**
	 * Return the number of days in month for the given month.
	 * @param month
	 * @param year
	 * @return the number of days for the given month.
	 */
	public Integer getMaxNumberOfDays(Integer month, Integer year)
	{
		Calendar c = Calendar.getInstance();
		// Avoid rolling over to the next month when today is past the end of the given month
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);
		// month is zero-based, so (1, 2024) gives 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Return number of years between <i>date</i> and the current date.
	 * @param date
	 *            the number of years is returned for this date.
	 * @return number of years between <i>date</i> and the current date.
	 */
	public Integer getNbYearsFromDate(Date date)
	{
		GregorianCalendar c = new GregorianCalendar(Locale.getDefault());
		// Same year-only subtraction as getAge, but in the default locale.
		final int now = c.get(Calendar.YEAR);
		c.setTime(date);
		final int dateInt = c.get(Calendar.YEAR);
		return now - dateInt;
	}
	
	/**
	 * Return the number of days between d and now.
	 * @param d
	 *            a date.
	 * @return the number of days between now and d.
	 */
	public Integer getNbDaysFromDate(Date d)
	{
		GregorianCalendar c = new GregorianCalendar(Locale.FRANCE);
		final Date now = c.getTime();
		int i = 0;
		// d must fall on or before today's day. d only moves forward one day per pass, so a later
		// d never matches and the loop does not end. Time of day is ignored. The cost is one pass
		// per day.
		while (getInstance().compareDayAndMonthAndYear(now, d) != 0)
		{
			i++;
			d = getInstance().addToDate(d, Calendar.DAY_OF_MONTH, 1);
		}
		return i;
	}
	
	/**
	 * Return the number of days between d and d1.
	 * @param d
	 *            the start date.
	 * @param d1
	 *            the end date.
	 * @return the number of days between d and d1.
	 */
	public Integer getNbDaysFromDate(Date d, Date d1)
	{
		int i = 0;
		// Same rule with d1 in place of today: d must fall on or before d1's day. Calendar.add
		// keeps the wall-clock time, so each step is one calendar day even across a
		// daylight-saving change.
		while (compareDayAndMonthAndYear(d1, d) != 0)
		{
			i++;
			d = addToDate(d, Calendar.DAY_OF_MONTH, 1);
		}
		return i;
	}
	
	/**
	 * Counts the number of days in the specified month.
	 * @param month
	 *            the specified month.
	 * @return the number of days in the specified month.
	 */
	public Integer countNbDays(Integer month)
	{
		Calendar c = Calendar.getInstance();
		// Avoid rolling over to the next month when today is past the end of the given month
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month);
		// Uses the current year, so February gives 28 or 29 depending on today.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Merge a date and time into one object. To achieve that, it takes day,
	 * month and year from the date, but takes hours, minutes, seconds and
	 * milliseconds, from the time.
	 * @param date
	 *            The date to take years, months and day from.
	 * @param time
	 *            The time to take hours, minutes, seconds and milliseconds
	 *            from.
	 */
	public Date mergeDateAndTime(Date date, Date time)
	{
		// Starts from now, but every field down to milliseconds is replaced. Each getter reads its
		// part in the default time zone.
		Calendar c = GregorianCalendar.getInstance();
		c.set(Calendar.YEAR, getYear(date));
		c.set(Calendar.MONTH, getMonth(date));
		c.set(Calendar.DAY_OF_MONTH, getDayOfMonth(date));
		c.set(Calendar.HOUR_OF_DAY, getHours(time));
		c.set(Calendar.MINUTE, getMinutes(time));
		c.set(Calendar.SECOND, getSeconds(time));
		c.set(Calendar.MILLISECOND, getMillis(time));
		return c.getTime();
	}
	
	/**
	 * Merge a date and time into one object. To achieve that, it takes day,
	 * month and year from the date, and hours, minutes and seconds from the
	 * time. Milliseconds are set to 0.
	 * @param date
	 *            The date to take years, months and day from.
	 * @param time
	 *            The time to take hours, minutes and seconds from.
	 */
	public Date mergeDateAndTimeWithoutMillis(Date date, Date time)
	{
		Calendar c = GregorianCalendar.getInstance();
		c.set(Calendar.YEAR, getYear(date));
		c.set(Calendar.MONTH, getMonth(date));
		c.set(Calendar.DAY_OF_MONTH, getDayOfMonth(date));
		c.set(Calendar.HOUR_OF_DAY, getHours(time));
		c.set(Calendar.MINUTE, getMinutes(time));
		c.set(Calendar.SECOND, getSeconds(time));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	/**
	 * Merge a date and time into one object. To achieve that, it takes day,
	 * month and year from the date, and hours and minutes from the time.
	 * Seconds and milliseconds are set to 0.
	 * @param date
	 *            The date to take years, months and day from.
	 * @param time
	 *            The time to take hours and minutes from.
	 */
	public Date mergeDateAndTimeWithoutSecondsAndMillis(Date date, Date time)
	{
		Calendar c = GregorianCalendar.getInstance();
		c.set(Calendar.YEAR, getYear(date));
		c.set(Calendar.MONTH, getMonth(date));
		c.set(Calendar.DAY_OF_MONTH, getDayOfMonth(date));
		c.set(Calendar.HOUR_OF_DAY, getHours(time));
		c.set(Calendar.MINUTE, getMinutes(time));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	private Date roundMinutes(Date date, int roundToMinutes)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int currentMinutes = c.get(Calendar.MINUTE);
		// Rounds up to the next multiple and keeps seconds and milliseconds, so 6:41:30 becomes
		// 6:45:30 and 6:45 stays as it is. roundToMinutes must be non-zero, or % throws
		// ArithmeticException. add carries into hours and days, so 23:58 rounded to 5 gives 00:00
		// the next day. Every caller passes a divisor of 60, which keeps results aligned across
		// the hour.
		int reste = currentMinutes % roundToMinutes;
		if (reste != 0)
			c.add(Calendar.MINUTE, roundToMinutes - reste);
		return c.getTime();
	}
	
	/**
	 * Round up to the next multiple of 5 minutes: 6h42 and 6h41 become 6h45.
	 * @param date
	 *            the date to round.
	 * @return the rounded date.
	 */
	public Date roundMinutesToNext5(Date date)
	{
		return roundMinutes(date, 5);
	}
	
	public Date roundMinutesToNextQuarter(Date date)
	{
		return roundMinutes(date, 15);
	}
	
	public Date roundMinutesToNextHalfHour(Date date)
	{
		return roundMinutes(date, 30);
	}
	
	public Date roundMinutesToNextHour(Date date)
	{
		// 6:41 becomes 7:00, because the remainder 41 adds 19 minutes.
		return roundMinutes(date, 60);
	}
	
	// --------------------------------------------------------------------------------------
	// Compare date
	// --------------------------------------------------------------------------------------
	/**
	 * Compare two dates according to the month and the year.
	 * @param date1
	 *            the operator
	 * @param date2
	 *            the operand
	 * @return the difference of the years if they differ, the difference of
	 *         the months otherwise.
	 */
	public int compareMonthAndYear(Date date1, Date date2)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		return compareMonthAndYear(c1, c2);
	}
	
	public int compareEverythingExceptMillis(Date date1, Date date2)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		// With milliseconds zeroed, 12:00:00.100 and 12:00:00.900 compare equal. compareTo then
		// orders by instant.
		c1.set(Calendar.MILLISECOND, 0);
		
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		c2.set(Calendar.MILLISECOND, 0);
		
		return c1.compareTo(c2);
	}
	
	/**
	 * Compare two dates according to the month and the year.
	 * @param c1
	 *            the operator
	 * @param c2
	 *            the operand
	 * @return the difference of the years if they differ, the difference of
	 *         the months otherwise.
	 */
	public int compareMonthAndYear(Calendar c1, Calendar c2)
	{
		// Returns raw differences, not -1, 0 or 1. March against January of the same year gives 2,
		// and different years give only the year difference.
		int compareYear = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
		if (compareYear == 0)
			compareYear = c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
		return compareYear;
	}
	
	/**
	 * Allow to compare two date, according to the day the month and the year.
	 * Hours, minutes, seconds and milliseconds are ignored.
	 * @param date1
	 *            the operator
	 * @param date2
	 *            the operand
	 * @return 0 if it's the same day, a negative value if date1 is before
	 *         date2, a positive value otherwise.
	 */
	public int compareDayAndMonthAndYear(Date date1, Date date2)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		return compareDayAndMonthAndYear(c1, c2);
	}
	
	/**
	 * Allow to compare two calendar, according to the day the month and the
	 * year. Hours, minutes, seconds and milliseconds are ignored.
	 * @param c1
	 *            the operator
	 * @param c2
	 *            the operand
	 * @return 0 if it's the same day, a negative value if c1 is before c2, a
	 *         positive value otherwise.
	 */
	public int compareDayAndMonthAndYear(Calendar c1, Calendar c2)
	{
		// Fields are read in the default time zone, so two instants match when they fall on the
		// same local day: 00:10 and 23:50 of one day give 0.
		int compareYear = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
		if (compareYear == 0)
		{
			compareYear = c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
			if (compareYear == 0)
				compareYear = c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
		}
		return compareYear;
	}
	
	// -------------------------------------------------------------------------
	// Clean date
	// -------------------------------------------------------------------------
	
	/**
	 * Return the date with a time set to 00:00:00:000.
	 * @param date
	 *            to clean.
	 * @return the date with a time set to 00:00:00:000.
	 */
	public Date cleanTime(Date date)
	{
		return new Date(getTimeWithoutTime(date));
	}
	
	/**
	 * Return the date with milliseconds set to 0.
	 * @param date
	 *            to clean.
	 * @return the date with milliseconds set to 0.
	 */
	public Date cleanMillis(Date date)
	{
		return new Date(getTimeWithoutMillis(date));
	}

	/**
	 * Return the provided date with milliseconds at zero.
	 * @param date
	 *            the date from which the milliseconds are to be cleaned.
	 * @return the provided date with milliseconds at zero.
	 */
	public long getTimeWithoutMillis(Date date)
	{
		Calendar result = Calendar.getInstance();
		result.setTime(date);
		result.set(Calendar.MILLISECOND, 0);
		return result.getTimeInMillis();
	}

	/**
	 * Return the current time without milliseconds (with milliseconds at zero).
	 * @return the current time without milliseconds (with milliseconds at zero).
	 */
	public long getTimeWithoutMillis()
	{
		return getTimeWithoutMillis(new Date());
	}

	/**
	 * Return the date without time
	 * @param date 
	 * 		the date to clean
	 * @return 
	 * 		the date without time
	 */
	public long getTimeWithoutTime(Date date)
	{
		Calendar result = Calendar.getInstance();
		result.setTime(date);
		// Midnight in the default time zone.
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result.getTimeInMillis();
	}

	/**
	 * Return the current time without time.
	 * @return
	 * 		the current time without time.
	 * 
	 */
	public long getTimeWithoutTime()
	{
		return getTimeWithoutTime(new Date());
	}

	/**
	 * Same value as getTimeWithoutTime().
	 */
	public long getCleanTime()
	{
		return getTimeWithoutTime(new Date());
	}
}
