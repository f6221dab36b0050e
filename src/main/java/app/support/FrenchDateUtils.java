/*
 * Formats and parses French date texts and offset date-times with fixed-locale formatters, and
 * builds calendar-insert intents from parsed dates. Parsing tries formatter groups from most to
 * least precise, so parseDateDetails can report whether a text carried a day and a month.
 * isPastDate, addCalendarEventFromText and addCalendarEvent rely on those flags. The display
 * helpers route through formatRelativeDay, which compares a value with now() to choose relative,
 * date-time or plain-date output.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.quabezo.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.format.DateTimeParseException;

public final class FrenchDateUtils
{
	private final static String LOG_TAG = "g";

	public final static DateTimeFormatter YEAR_FORMAT = DateTimeFormatter.ofPattern( "yyyy", Locale.FRENCH );
	public final static DateTimeFormatter SHORT_DATE_FORMAT = DateTimeFormatter.ofPattern( "d/M/yy", Locale.FRENCH );
	public final static DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern( "d/M/yyyy", Locale.FRENCH );
	public final static DateTimeFormatter MONTH_YEAR_FORMAT = DateTimeFormatter.ofPattern( "MM/yyyy", Locale.FRENCH );
	public final static DateTimeFormatter LONG_DATE_FORMAT = DateTimeFormatter.ofPattern( "d MMMM yyyy", Locale.FRENCH );
	public final static DateTimeFormatter SHORT_MONTH_DATE_FORMAT = DateTimeFormatter.ofPattern( "d MMM yyyy", Locale.FRENCH );
	public final static DateTimeFormatter MONTH_SHORT_YEAR_FORMAT = DateTimeFormatter.ofPattern( "MMM yyyy", Locale.FRENCH );

	public final static DateTimeFormatter MONTH_YEAR_LONG_FORMAT = DateTimeFormatter.ofPattern( "MMMM yyyy", Locale.FRENCH );
	public final static DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern( "d MMMM yyyy 'à' H'h'mm", Locale.FRENCH );
	public final static DateTimeFormatter DATE_TIME_NO_YEAR_FORMAT = DateTimeFormatter.ofPattern( "d MMMM 'à' H'h'mm", Locale.FRENCH );
	public final static DateTimeFormatter LONG_DATE_TIME_FORMAT = DateTimeFormatter.ofPattern( "d MMMM yyyy HH'h'mm", Locale.FRENCH );
	public final static DateTimeFormatter SHORT_DATE_TIME_FORMAT = DateTimeFormatter.ofPattern( "d/M/yy HH'h'mm", Locale.FRENCH );
	public final static DateTimeFormatter WEEKDAY_DATE_FORMAT = DateTimeFormatter.ofPattern( "EEEE d MMMM yyyy", Locale.FRENCH );
	public final static DateTimeFormatter ISO_DATE_FORMAT = DateTimeFormatter.ofPattern( "yyyy-MM-dd", Locale.FRENCH );

	public final static SimpleDateFormat ISO_TIMESTAMP_FORMAT = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US );
	public final static DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern( "H'h'mm", Locale.FRENCH );
	public final static DateTimeFormatter YEAR_MONTH_FORMAT = DateTimeFormatter.ofPattern( "[yyyy_MM]", Locale.FRENCH );

	/**
	 * Prints an instant-bearing value after converting it to UTC, followed by a literal Z, so a
	 * time at offset +02:00 prints two hours earlier.
	 */
	private final static DateTimeFormatter ISO_DATE_TIME_FORMATTER =
			new DateTimeFormatterBuilder().append( DateTimeFormatter.ISO_LOCAL_DATE_TIME ).appendLiteral( 'Z' )
					.toFormatter( Locale.FRENCH ).withZone( ZoneOffset.UTC );

	/**
	 * Accepts either a +HH:mm offset or the letter Z for a zero offset after the local date-time,
	 * so text ending in +02:00 and text ending in Z both parse.
	 */
	private final static DateTimeFormatter ISO_OFFSET_FORMATTER =
			new DateTimeFormatterBuilder().append( DateTimeFormatter.ISO_LOCAL_DATE_TIME ).appendOffset( "+HH:mm", "Z" )
					.toFormatter( Locale.FRENCH );


	/**
	 * Order within each group matters because parseDate returns the result of the first formatter
	 * that succeeds.
	 */
	private final static DateTimeFormatter[] DAY_MONTH_FORMATS =
			{SHORT_DATE_FORMAT, DATE_FORMAT, SHORT_MONTH_DATE_FORMAT, LONG_DATE_FORMAT};
	private final static DateTimeFormatter[] MONTH_YEAR_FORMATS =
			{MONTH_YEAR_FORMAT, MONTH_YEAR_LONG_FORMAT, MONTH_SHORT_YEAR_FORMAT};
	private final static DateTimeFormatter[] YEAR_FORMATS = {YEAR_FORMAT};
	/**
	 * Sized for all three groups and filled by the static block below, which can read the group
	 * arrays because static initialisers run in textual order.
	 */
	private final static DateTimeFormatter[] ALL_DATE_FORMATS =
			new DateTimeFormatter[DAY_MONTH_FORMATS.length + MONTH_YEAR_FORMATS.length + YEAR_FORMATS.length];

	static
	{
		// Copies the groups end to end: four day-month formats at index 0, three month-year
		// formats at index 4 and the year format at index 7, giving 8 entries.
		System.arraycopy( DAY_MONTH_FORMATS, 0, ALL_DATE_FORMATS, 0, DAY_MONTH_FORMATS.length );
		System.arraycopy( MONTH_YEAR_FORMATS, 0, ALL_DATE_FORMATS, DAY_MONTH_FORMATS.length, MONTH_YEAR_FORMATS.length );
		System.arraycopy( YEAR_FORMATS, 0, ALL_DATE_FORMATS, DAY_MONTH_FORMATS.length + MONTH_YEAR_FORMATS.length, YEAR_FORMATS.length );
	}

	/**
	 * Result of parseDateDetails: the date plus which of its parts came from the text rather than
	 * from the defaults in DATE_QUERY.
	 */
	public static class ParsedDate
	{
		public LocalDate date;
		public boolean hasMonth;
		public boolean hasDay;

		private ParsedDate( LocalDate date, boolean hasMonth, boolean hasDay )
		{
			this.date = date;
			this.hasMonth = hasMonth;
			// A day only counts when there is a month, so hasDay is forced false whenever hasMonth
			// is false.
			this.hasDay = hasMonth && hasDay;
		}

		/**
		 * Marks a date as fully known, with both month and day present.
		 */
		public ParsedDate( LocalDate date )
		{
			this( date, true, true );
		}
	}

	/**
	 * Combines the parsed date, time and offset into one OffsetDateTime; used with
	 * ISO_OFFSET_FORMATTER, which supplies all three on a successful parse.
	 */
	private static TemporalQuery<OffsetDateTime> DATE_TIME_PARSER_QUERY = new TemporalQuery<OffsetDateTime>()
	{
		@Override
		public OffsetDateTime queryFrom( TemporalAccessor temporal )
		{
			return OffsetDateTime.of( TemporalQueries.localDate().queryFrom( temporal ),
					TemporalQueries.localTime().queryFrom( temporal ),
					TemporalQueries.offset().queryFrom( temporal ) );
		}
	};

	// Missing month and day default to January and the first day
	private static TemporalQuery<LocalDate> DATE_QUERY = new TemporalQuery<LocalDate>()
	{
		@Override
		public LocalDate queryFrom( TemporalAccessor temporal )
		{
			// Yields null when the text gave no year; parseDate then returns that null without
			// trying later formatters.
			if (temporal.isSupported( ChronoField.YEAR ))
			{
				return LocalDate.of(
						temporal.get( ChronoField.YEAR ),
						temporal.isSupported( ChronoField.MONTH_OF_YEAR ) ? temporal.get( ChronoField.MONTH_OF_YEAR ) : Month.JANUARY.getValue(),
						temporal.isSupported( ChronoField.DAY_OF_MONTH ) ? temporal.get( ChronoField.DAY_OF_MONTH ) : 1 );
			}
			else
			{
				return null;
			}
		}
	};


	/**
	 * Opens the calendar's insert screen for an all-day event starting at local midnight of the
	 * date in the device's default zone. Nothing happens for a null date or one without a day, so
	 * year-only and month-year texts create no event.
	 */
	public static void addCalendarEvent( Activity activity, String eventName, ParsedDate date )
	{
		if (date != null && date.hasDay)
		{
			activity.startActivity( new Intent( Intent.ACTION_INSERT )
					.setData( CalendarContract.Events.CONTENT_URI )
					.putExtra( CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.date
							.atStartOfDay( ZoneId.systemDefault() )
							.toInstant()
							.toEpochMilli() )
					.putExtra( CalendarContract.EXTRA_EVENT_ALL_DAY, true )
					.putExtra( CalendarContract.Events.TITLE, eventName )
					.putExtra( CalendarContract.Events.DESCRIPTION, activity.getString( R.string.game_release_message, eventName ) ) );
		}
	}

	/**
	 * A text that matches no format parses to null and therefore opens nothing.
	 */
	public static void addCalendarEventFromText( Activity activity, String eventName, String dateText )
	{
		addCalendarEvent( activity, eventName, parseDateDetails( dateText ) );
	}

	/**
	 * Only texts with both day and month can be past; year-only and month-year texts return false
	 * even when earlier than today, and today itself is not past.
	 */
	public static boolean isPastDate( String text )
	{
		final FrenchDateUtils.ParsedDate date = FrenchDateUtils.parseDateDetails( text );

		return date != null
				&& date.hasDay
				&& date.date.isBefore( LocalDate.now() );
	}

	/**
	 * Null gives an empty string for display, while formatIsoDateTime gives null for the same
	 * input.
	 */
	public static String formatOrEmpty( TemporalAccessor date, DateTimeFormatter formatter )
	{
		return date != null ? formatter.format( date ) : "";
	}

	public static String formatIsoDateTime( TemporalAccessor date )
	{
		return date != null ? ISO_DATE_TIME_FORMATTER.format( date ) : null;
	}

	/**
	 * Splits into whole hours, minutes and seconds and drops fractions; 3725 seconds gives 1, 2
	 * and 5, printed as 1:02:05, while 125 seconds prints as 02:05 with no hours field.
	 */
	public static String formatDuration( Duration duration )
	{
		if (duration == null)
		{
			return "";
		}
		else
		{
			final int hours = (int) duration.toHours();
			final int minutes = (int) duration.minusHours( hours ).toMinutes();
			final int seconds = (int) duration.minusHours( hours ).minusMinutes( minutes ).getSeconds();

			if (hours > 0)
			{
				return String.format( Locale.FRENCH, "%d:%02d:%02d", hours, minutes, seconds );
			}
			else
			{
				return String.format( Locale.FRENCH, "%02d:%02d", minutes, seconds );
			}
		}
	}

	public static String formatLongDate( OffsetDateTime date )
	{
		return formatLongDateOptionalTime( date, false );
	}

	public static String formatLongDateOptionalTime( OffsetDateTime date, boolean keepTime )
	{
		return formatRelativeDay( date, keepTime, LONG_DATE_FORMAT, DATE_TIME_FORMAT );
	}

	/**
	 * Asks the platform for an abbreviated span relative to the current clock, rounded to a
	 * minimum resolution of one minute (60_000 ms). Needs a non-null date.
	 */
	public static String formatRelativeTimeSpan( OffsetDateTime date )
	{
		return android.text.format.DateUtils.getRelativeTimeSpanString( date.toInstant().toEpochMilli(),
				System.currentTimeMillis(),
				60_000,
				android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE )
				.toString();
	}

	public static String formatShortDate( OffsetDateTime date )
	{
		return formatShortDateOptionalTime( date, false );
	}

	public static String formatShortDateOptionalTime( OffsetDateTime date, boolean keepTime )
	{
		return formatRelativeDay( date, keepTime, SHORT_DATE_FORMAT, SHORT_DATE_TIME_FORMAT );
	}

	// Relative time for today, date and time for yesterday when asked, else the plain date
	private static String formatRelativeDay( OffsetDateTime date, boolean keepTime, DateTimeFormatter dateFormatter, DateTimeFormatter dateTimeFormatter )
	{
		// Returns empty when there is nothing to format, or when time was requested but no
		// date-time formatter was given.
		if (date == null
				|| dateFormatter == null
				|| (keepTime && dateTimeFormatter == null))
		{
			return "";
		}
		else
		{
			final OffsetDateTime now = now();
			// Compares year and day of year in each value's own offset; the date is not converted
			// to the offset of now() first.
			final boolean today = now.getYear() == date.getYear()
					&& now.getDayOfYear() == date.getDayOfYear();
			// Yesterday is either the previous day in the same year, or the last day of the
			// previous year when now is day 1. lengthOfYear makes that last day 365 or 366, so day
			// 366 of a leap year followed by day 1 counts.
			final boolean yesterday = (now.getYear() == date.getYear()
					&& now.getDayOfYear() == (date.getDayOfYear() + 1))
					|| (now.getYear() == (date.getYear() + 1)
					&& now.getDayOfYear() == 1
					&& date.getDayOfYear() == date.toLocalDate().lengthOfYear());

			// Today takes priority over keepTime, so a same-day value always shows as a relative
			// span.
			if (today)
			{
				return formatRelativeTimeSpan( date );
			}
			else if (dateTimeFormatter != null && yesterday && keepTime)
			{
				// Time is shown only for yesterday; older dates fall through to the plain date
				// even when keepTime is set.
				return dateTimeFormatter.format( date );
			}
			else
			{
				return dateFormatter.format( date );
			}
		}
	}

	/**
	 * Tries every format in ALL_DATE_FORMATS in order and returns the year from the first one that
	 * parses. 0 means empty input or no match, and it is also what the query returns when a parse
	 * has no year.
	 */
	public static int parseYear( String dateString )
	{
		if (!TextUtils.isEmpty( dateString ))
		{
			for (DateTimeFormatter format : ALL_DATE_FORMATS)
			{
				try
				{
					return format.parse( dateString, new TemporalQuery<Integer>()
					{
						@Override
						public Integer queryFrom( TemporalAccessor temporal )
						{
							if (temporal.isSupported( ChronoField.YEAR ))
							{
								return temporal.get( ChronoField.YEAR );
							}
							else
							{
								return 0;
							}
						}
					} );
				}
				catch (DateTimeParseException ignored)
				{
				}
			}
		}

		return 0;
	}

	public static OffsetDateTime now()
	{
		// If the zone lookup fails with DateTimeException, the offset is taken from the default
		// java.util.TimeZone instead.
		try
		{
			return OffsetDateTime.now();
		}
		catch (DateTimeException e)
		{
			final long now = System.currentTimeMillis();
			// TimeZone offsets are in milliseconds, so dividing by 1000 gives the seconds that
			// ZoneOffset expects.
			final ZoneOffset offset = ZoneOffset.ofTotalSeconds( TimeZone.getDefault().getOffset( now ) / 1000 );
			// Splits epoch milliseconds into seconds and nanoseconds; 1500 ms gives 1 s and
			// 500_000_000 ns.
			return OffsetDateTime.ofInstant( Instant.ofEpochSecond( now / 1000, (int) ((now % 1000) * 1_000_000) ), offset );
		}
	}

	/**
	 * Text that does not match the formatter is logged and returns null instead of throwing.
	 */
	public static OffsetDateTime parseOffsetDateTime( String dateTime )
	{
		try
		{
			return ISO_OFFSET_FORMATTER.parse( dateTime, DATE_TIME_PARSER_QUERY );
		}
		catch (DateTimeParseException e)
		{
			Log.w( LOG_TAG, "Unable to parse date", e );
			return null;
		}
	}

	/**
	 * Tries the day-level formats, then month-year, then year only, and records which level
	 * matched. A month-name-and-year text fails every day format and returns hasMonth true, hasDay
	 * false, with day 1 filled in. Returns null when nothing matches.
	 */
	public static ParsedDate parseDateDetails( String s )
	{
		LocalDate date = parseDate( s, DAY_MONTH_FORMATS );
		if (date == null)
		{
			date = parseDate( s, MONTH_YEAR_FORMATS );
			if (date == null)
			{
				date = parseDate( s, YEAR_FORMATS );
				return date != null ? new ParsedDate( date, false, false ) : null;
			}
			else
			{
				return new ParsedDate( date, true, false );
			}
		}
		else
		{
			return new ParsedDate( date, true, true );
		}
	}

	/**
	 * Null or empty text, or a null formatter array, returns null; otherwise the first formatter
	 * that parses wins.
	 */
	public static LocalDate parseDate( String s, DateTimeFormatter... formatters )
	{
		if (!TextUtils.isEmpty( s ) && formatters != null)
		{
			for (DateTimeFormatter dateFormatter : formatters)
			{
				try
				{
					// Lowercased because month names in patterns are matched case-sensitively by
					// default, so a capitalised month name still parses; Locale.FRENCH applies the
					// text's own case rules.
					return dateFormatter.parse( s.toLowerCase( Locale.FRENCH ), DATE_QUERY );
				}
				catch (DateTimeParseException ignored)
				{
				}
			}
		}

		return null;
	}
}
