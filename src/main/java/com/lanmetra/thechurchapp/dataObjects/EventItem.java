package com.lanmetra.thechurchapp.dataObjects;

import android.os.Build;
import android.text.format.DateUtils;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Event dates, with a date description and range info that are each computed once and cached.
 * Changing the dates, allDay or timeZone afterwards does not refresh either cache.
 */
public class EventItem
{
	public static final String TAG = "EventItem";
	
	@Expose
	public Date startDate;
	
	@Expose
	public Date endDate;
	
	@Expose
	public boolean allDay = false;
	
	@Expose
	public String timeZone;
	
	private String dateDescription;
	
	private DateRangeInfo dateRangeInfo;
	
	public String getDateDescription()
	{
		// The result is cached after the first build. With no startDate, nothing is cached and
		// null is returned on every call.
		if (dateDescription == null && startDate != null)
		{
			int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
			if (allDay == false)
				flags |= DateUtils.FORMAT_SHOW_TIME;
			
			// Week-day removal and the end-time adjustment below both depend on this cached range
			// info.
			DateRangeInfo dateRangeInfo = getDateRangeInfo();
			if (dateRangeInfo.rangeIsValid)
			{
				if (dateRangeInfo.rangeExceedsOneDay)
				{
					// Ranges spanning more than one day are shown without the week day
					flags &= ~DateUtils.FORMAT_SHOW_WEEKDAY;
				}
			}
			
			// Use the current time zone by default
			TimeZone tz = TimeZone.getDefault();
			
			// The event's time zone is only used for all day events
			String offsetTimeZone = (allDay ? timeZone : null);
			
			// Use the time zone, with fallback to the current time zone
			if (offsetTimeZone != null)
			{
				// The event's zone is used only for all-day events that have a timeZone ID. The
				// same ID is passed to formatDateRange, and its short name is appended below.
				TimeZone overrideTimeZone = TimeZone.getTimeZone(offsetTimeZone);
				if (overrideTimeZone != null)
					tz = overrideTimeZone;
				else
					offsetTimeZone = null;
			}
			
			// Without a valid range, start and end are the same instant, so a single date or time
			// is formatted.
			long endDate = startDate.getTime();
			if (dateRangeInfo.rangeIsValid)
			{
				// The added second pushes the end past midnight into the last day. For example, an
				// end of Wed 00:00:00 becomes Wed 00:00:01, so Wed is included.
				endDate = this.endDate.getTime();
				
				// All day events with a time of midnight will not include the very last day in date formatting
				if ((dateRangeInfo.rangeExceedsOneDay || allDay) && getMsFromMidnight(this.endDate, tz) == 0)
					endDate += 1000L;
			}
			
			// Format the date range
            StringBuilder sb = new StringBuilder(50);
            Formatter fmt = new Formatter(sb, Locale.getDefault());
            // A null offsetTimeZone makes formatDateRange use the device's default zone.
            dateDescription = DateUtils.formatDateRange(TheChurchApp.getAppContext(), fmt, startDate.getTime(), endDate, flags, offsetTimeZone).toString();

			if (offsetTimeZone != null)
			{
				String timeZoneName;
                // From API 24 the ICU generic short name is used. Older versions use the java.util
                // short name, picking daylight or standard from the startDate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    android.icu.util.TimeZone tzy = android.icu.util.TimeZone.getTimeZone(offsetTimeZone);
                    timeZoneName = tzy.getDisplayName(false, android.icu.util.TimeZone.SHORT_GENERIC);
                } else
				    timeZoneName = tz.getDisplayName(tz.inDaylightTime(startDate), TimeZone.SHORT);
				if (StringUtils.isNotEmpty(timeZoneName))
					dateDescription = String.format("%s, %s", dateDescription, timeZoneName);
			}
		}
		
		return dateDescription;
	}
	
	/**
	 * Returns the time of day of the given date in the given time zone.
	 * 
	 * End dates at exactly midnight would leave out the last day in date descriptions,
	 * so one second is added to such end dates when formatting.
	 * 
	 * @return the time in milliseconds since midnight
	 */
	private int getMsFromMidnight(Date date, TimeZone timeZone)
	{
		// The time of day is taken in the given zone, not the device zone. Worked example:
		// 01:02:03.004 gives ((1*60+2)*60+3)*1000+4 = 3,723,004. The largest value, 86,399,999,
		// fits in an int.
		GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(timeZone);
		calendar.setTime(date);
		
		int ms = calendar.get(Calendar.HOUR_OF_DAY) * 60;
		ms = (ms + calendar.get(Calendar.MINUTE)) * 60;
		ms = (ms + calendar.get(Calendar.SECOND)) * 1000;
		ms = ms + calendar.get(Calendar.MILLISECOND);
		return ms;
	}
	
	/**
	 * The flags are computed once from the dates passed to the constructor.
	 */
	public class DateRangeInfo
	{
		public boolean rangeExists = false;
		public boolean rangeIsValid = false;
		public boolean rangeExceedsOneDay = false;
		
		public DateRangeInfo(Date startDate, Date endDate)
		{
			this.rangeExists = startDate != null && endDate != null;
			
			if (rangeExists)
			{
				rangeExceedsOneDay = rangeExceedsOneDay(startDate, endDate);
				
				if (endDate == null)
					rangeIsValid = false;
				else
				{
					// A range is valid only when the end is strictly after the start. An equal or
					// earlier end makes it invalid.
					boolean equalDates = endDate.getTime() - startDate.getTime() <= 0;
					rangeIsValid = !equalDates;
				}
			}
		}
		
		/**
		 * Uses the device's default zone. A later day-of-month counts as exceeding one day.
		 * Otherwise the end must be at least one calendar day after the start.
		 */
		private boolean rangeExceedsOneDay(Date startDate, Date endDate)
		{
			if (startDate == null || endDate == null)
				return false;
			
			Calendar calendar = Calendar.getInstance();
			
			calendar.setTime(startDate);
			int startDay = calendar.get(Calendar.DATE);
			
			calendar.setTime(endDate);
			int endDay = calendar.get(Calendar.DATE);
			
			if (endDay - startDay >= 1)
				return true;
			else
			{
				calendar.setTime(startDate);
				calendar.add(Calendar.DATE, 1);
				long msDiff = endDate.getTime() - calendar.getTimeInMillis();
				return (msDiff >= 0);
			}
		}
	}
	
	public DateRangeInfo getDateRangeInfo()
	{
		if (dateRangeInfo == null)
		{
			dateRangeInfo = new DateRangeInfo(startDate, endDate);
		}
		
		return dateRangeInfo;
	}
	
	/**
	 * Times are parsed as "hh:mm aa" in the US locale, for example "07:30 PM". A time that fails
	 * to parse stays null, and the date keeps its own time. allDay can only be set to true here,
	 * never cleared.
	 */
	public void setLegacyDatesAndTimes(String startDateString, String startTimeString, String endDateString, String endTimeString)
	{
		startDate = StringUtils.parseDate(TAG, startDateString);
		endDate = StringUtils.parseDate(TAG, endDateString);
		
		// Instantiate a Date Format to handle the time strings
		String timeFormat = "hh:mm aa";
		SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.US);
		Date startTime = null;
		Date endTime = null;
		
		// Use our own time zone handling
		TimeZone timeZone = TimeZone.getDefault();
		// The parsed value is used as a raw offset in milliseconds. When the startDate falls in
		// daylight time, one hour is subtracted so that raw plus daylight offset equals the parsed
		// offset. Worked example: -18,000,000 becomes -21,600,000, and adding the 3,600,000
		// daylight shift gives -5 h again.
		timeZone.setRawOffset(StringUtils.parseTimeZoneOffset(startDateString));
		if (startDate != null && timeZone.inDaylightTime(startDate))
		{
			timeZone.setRawOffset(timeZone.getRawOffset() - 3600000);
		}
		
		dateFormat.setTimeZone(timeZone);
		
		try
		{
			if (StringUtils.isNotEmpty(startTimeString))
				startTime = dateFormat.parse(startTimeString);
			
			if (StringUtils.isNotEmpty(endTimeString))
				endTime = dateFormat.parse(endTimeString);
		}
		catch (Exception e)
		{
			// Times will just be null anyways, so no need to handle the error here
		}
		
		// Only the time of day is replaced. The year and day come from the parsed date.
		if (startDate != null && startTime != null)
			startDate = applyTimeOverride(startDate, startTime, timeZone);
		
		if (endDate != null && endTime != null)
			endDate = applyTimeOverride(endDate, endTime, timeZone);
		
		// Set end times to default at start date times
		if (endDate == null && startDate != null && startTime != null && endTime != null)
			endDate = applyTimeOverride(startDate, endTime, timeZone);
		
		// If specific times are null or midnight, and start/end date are null, or midnight, then we will assume this an all day event
		boolean autoAllDay = 
				(startTime == null || getMsFromMidnight(startTime, timeZone) == 0)
				&& (endTime == null || getMsFromMidnight(endTime, timeZone) == 0)
				&& (startDate == null || getMsFromMidnight(startDate, timeZone) == 0)
				&& (endDate == null || getMsFromMidnight(endDate, timeZone) == 0);
		
		if (autoAllDay)
			allDay = true;
	}
	
	/**
	 * Returns the time-of-day of `time` on the year and day-of-year of `dateToOverride`, both read
	 * in `timeZone`. Worked example: date 2 Mar 00:00 with time 19:30 gives 2 Mar 19:30.
	 */
	private Date applyTimeOverride(Date dateToOverride, Date time, TimeZone timeZone)
	{
		// Get a calendar entry for the date
		GregorianCalendar dateCalendar = new GregorianCalendar();
        dateCalendar.setTimeZone(timeZone);
		dateCalendar.setTime(dateToOverride);
		
		// Get a calendar entry for the time
		GregorianCalendar timeCalendar = new GregorianCalendar();
        timeCalendar.setTimeZone(timeZone);
		timeCalendar.setTime(time);
		
		// Move the time onto the day of the date
		timeCalendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
		timeCalendar.set(Calendar.DAY_OF_YEAR, dateCalendar.get(Calendar.DAY_OF_YEAR));
		
		return timeCalendar.getTime();
	}
	
	/**
	 * Shifts the instant so the wall-clock time in the event zone shows the same in the default
	 * zone. Worked example: with the default at UTC-5 and the event at UTC+1, the offset is t -
	 * (-18,000,000 - 3,600,000) = t + 21,600,000. Event-zone midnight then reads as local
	 * midnight.
	 */
	private Date getOffsetDate(Date date)
	{
		if (!StringUtils.isNotEmpty(timeZone))
			return date;

		// Get the millisecond representation of the date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long startMillis = calendar.getTimeInMillis();

		// Apply the timeZone offset to the milliseconds
		TimeZone fromTimeZone = TimeZone.getDefault();
		TimeZone toTimeZone = TimeZone.getTimeZone(timeZone);
        long offset = startMillis - ((long) fromTimeZone.getOffset(startMillis) - toTimeZone.getOffset(startMillis));

		// Turn the offset milliseconds back into a date that we can pass to the calendar
        Calendar calendarOffset = Calendar.getInstance();
        calendarOffset.setTimeInMillis(offset);
        return calendarOffset.getTime();
	}

    public Date getCalendarStartDate()
    {
        final Date startDate = this.startDate;
        // Only all-day events with a timeZone are shifted. All other start dates are returned as
        // stored.
        return (allDay && StringUtils.isNotEmpty(timeZone) ? getOffsetDate(startDate) : startDate);
    }

    public Date getCalendarEndDate()
    {
        Date endDate = this.endDate;
        // Calendar entries need an end. Without a valid range, it becomes start + 1 hour. With no
        // startDate, the stored endDate is returned as is.
        if (!getDateRangeInfo().rangeIsValid && startDate != null)
        {
            // Calendar requires the end time
            Calendar ce = Calendar.getInstance();
            ce.setTime(startDate);
            ce.add(Calendar.HOUR_OF_DAY, 1);
            endDate = ce.getTime();
        }

        return (allDay && StringUtils.isNotEmpty(timeZone) ? getOffsetDate(endDate) : endDate);
    }
}
