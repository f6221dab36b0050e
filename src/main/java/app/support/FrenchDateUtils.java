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
import org.threeten.bp.format.DateTimeParseException;

public final class FrenchDateUtils
{
	private final static String LOG_TAG = "g";

	public final static qc.b_2 YEAR_FORMAT = qc.b_2.h( "yyyy", Locale.FRENCH );
	public final static qc.b_2 SHORT_DATE_FORMAT = qc.b_2.h( "d/M/yy", Locale.FRENCH );
	public final static qc.b_2 DATE_FORMAT = qc.b_2.h( "d/M/yyyy", Locale.FRENCH );
	public final static qc.b_2 MONTH_YEAR_FORMAT = qc.b_2.h( "MM/yyyy", Locale.FRENCH );
	public final static qc.b_2 LONG_DATE_FORMAT = qc.b_2.h( "d MMMM yyyy", Locale.FRENCH );
	public final static qc.b_2 SHORT_MONTH_DATE_FORMAT = qc.b_2.h( "d MMM yyyy", Locale.FRENCH );
	public final static qc.b_2 MONTH_SHORT_YEAR_FORMAT = qc.b_2.h( "MMM yyyy", Locale.FRENCH );

	public final static qc.b_2 MONTH_YEAR_LONG_FORMAT = qc.b_2.h( "MMMM yyyy", Locale.FRENCH );
	public final static qc.b_2 DATE_TIME_FORMAT = qc.b_2.h( "d MMMM yyyy 'à' H'h'mm", Locale.FRENCH );
	public final static qc.b_2 DATE_TIME_NO_YEAR_FORMAT = qc.b_2.h( "d MMMM 'à' H'h'mm", Locale.FRENCH );
	public final static qc.b_2 LONG_DATE_TIME_FORMAT = qc.b_2.h( "d MMMM yyyy HH'h'mm", Locale.FRENCH );
	public final static qc.b_2 SHORT_DATE_TIME_FORMAT = qc.b_2.h( "d/M/yy HH'h'mm", Locale.FRENCH );
	public final static qc.b_2 WEEKDAY_DATE_FORMAT = qc.b_2.h( "EEEE d MMMM yyyy", Locale.FRENCH );
	public final static qc.b_2 ISO_DATE_FORMAT = qc.b_2.h( "yyyy-MM-dd", Locale.FRENCH );

	public final static SimpleDateFormat ISO_TIMESTAMP_FORMAT = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US );
	public final static qc.b_2 TIME_FORMAT = qc.b_2.h( "H'h'mm", Locale.FRENCH );
	public final static qc.b_2 YEAR_MONTH_FORMAT = qc.b_2.h( "[yyyy_MM]", Locale.FRENCH );

	private final static qc.b_2 ISO_DATE_TIME_FORMATTER =
			new qc.c_2().a( qc.b_2.n ).e( 'Z' )
					.E( Locale.FRENCH ).o( oc.q_2.i );

	private final static qc.b_2 ISO_OFFSET_FORMATTER =
			new qc.c_2().a( qc.b_2.n ).h( "+HH:mm", "Z" )
					.E( Locale.FRENCH );


	/**
	 * Order matters: parsing tries day formats first, then month-year, then year alone, and the
	 * first match wins.
	 */
	private final static qc.b_2[] DAY_MONTH_FORMATS =
			{SHORT_DATE_FORMAT, DATE_FORMAT, SHORT_MONTH_DATE_FORMAT, LONG_DATE_FORMAT};
	private final static qc.b_2[] MONTH_YEAR_FORMATS =
			{MONTH_YEAR_FORMAT, MONTH_YEAR_LONG_FORMAT, MONTH_SHORT_YEAR_FORMAT};
	private final static qc.b_2[] YEAR_FORMATS = {YEAR_FORMAT};
	private final static qc.b_2[] ALL_DATE_FORMATS =
			new qc.b_2[DAY_MONTH_FORMATS.length + MONTH_YEAR_FORMATS.length + YEAR_FORMATS.length];

	/**
	 * Builds ALL_DATE_FORMATS in that same order; the source arrays are declared above, so they
	 * are already set when this runs.
	 */
	static
	{
		System.arraycopy( DAY_MONTH_FORMATS, 0, ALL_DATE_FORMATS, 0, DAY_MONTH_FORMATS.length );
		System.arraycopy( MONTH_YEAR_FORMATS, 0, ALL_DATE_FORMATS, DAY_MONTH_FORMATS.length, MONTH_YEAR_FORMATS.length );
		System.arraycopy( YEAR_FORMATS, 0, ALL_DATE_FORMATS, DAY_MONTH_FORMATS.length + MONTH_YEAR_FORMATS.length, YEAR_FORMATS.length );
	}

	public static class ParsedDate
	{
		public oc.e_2 date;
		public boolean hasMonth;
		public boolean hasDay;

		private ParsedDate( oc.e_2 date, boolean hasMonth, boolean hasDay )
		{
			this.date = date;
			this.hasMonth = hasMonth;
			// A day is never flagged without a month.
			this.hasDay = hasMonth && hasDay;
		}

		public ParsedDate( oc.e_2 date )
		{
			this( date, true, true );
		}
	}

	private static sc.k_2<oc.j_2> DATE_TIME_PARSER_QUERY = new sc.k_2<oc.j_2>()
	{
		@Override
		public oc.j_2 a( sc.e_2 temporal )
		{
			return oc.j_2.w( sc.j_2.b().a( temporal ),
					sc.j_2.c().a( temporal ),
					sc.j_2.d().a( temporal ) );
		}
	};

	// Missing month and day default to January and the first day
	private static sc.k_2<oc.e_2> DATE_QUERY = new sc.k_2<oc.e_2>()
	{
		@Override
		public oc.e_2 a( sc.e_2 temporal )
		{
			// Without a year the query yields null instead of a date.
			if (temporal.d( sc.a_2.YEAR ))
			{
				return oc.e_2.U(
						temporal.e( sc.a_2.YEAR ),
						temporal.d( sc.a_2.MONTH_OF_YEAR ) ? temporal.e( sc.a_2.MONTH_OF_YEAR ) : oc.h_2.JANUARY.getValue(),
						temporal.d( sc.a_2.DAY_OF_MONTH ) ? temporal.e( sc.a_2.DAY_OF_MONTH ) : 1 );
			}
			else
			{
				return null;
			}
		}
	};


	public static void addCalendarEvent( Activity activity, String eventName, ParsedDate date )
	{
		// Only day-precise dates are added; null, month-only and year-only dates do nothing.
		if (date != null && date.hasDay)
		{
			activity.startActivity( new Intent( Intent.ACTION_INSERT )
					.setData( CalendarContract.Events.CONTENT_URI )
					.putExtra( CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.date
							.y( oc.p_2.s() )
							.s()
							.E() )
					.putExtra( CalendarContract.EXTRA_EVENT_ALL_DAY, true )
					.putExtra( CalendarContract.Events.TITLE, eventName )
					.putExtra( CalendarContract.Events.DESCRIPTION, activity.getString( R.string.game_release_message, eventName ) ) );
		}
	}

	public static void addCalendarEventFromText( Activity activity, String eventName, String dateText )
	{
		addCalendarEvent( activity, eventName, parseDateDetails( dateText ) );
	}

	public static boolean isPastDate( String text )
	{
		final FrenchDateUtils.ParsedDate date = FrenchDateUtils.parseDateDetails( text );

		// Month-only and year-only dates are never treated as past.
		return date != null
				&& date.hasDay
				&& date.date.r( oc.e_2.S() );
	}

	public static String formatOrEmpty( sc.e_2 date, qc.b_2 formatter )
	{
		// Null gives an empty string here, whereas formatIsoDateTime returns null.
		return date != null ? formatter.b( date ) : "";
	}

	public static String formatIsoDateTime( sc.e_2 date )
	{
		return date != null ? ISO_DATE_TIME_FORMATTER.b( date ) : null;
	}

	public static String formatDuration( oc.c_2 duration )
	{
		if (duration == null)
		{
			return "";
		}
		else
		{
			// E.g. hours 1, minutes 2, seconds 5 give "1:02:05"; with hours 0 the result is
			// "02:05".
			final int hours = (int) duration.s();
			final int minutes = (int) duration.i( hours ).u();
			final int seconds = (int) duration.i( hours ).j( minutes ).h();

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

	public static String formatLongDate( oc.j_2 date )
	{
		return formatLongDateOptionalTime( date, false );
	}

	public static String formatLongDateOptionalTime( oc.j_2 date, boolean keepTime )
	{
		return formatRelativeDay( date, keepTime, LONG_DATE_FORMAT, DATE_TIME_FORMAT );
	}

	public static String formatRelativeTimeSpan( oc.j_2 date )
	{
		// A minimum resolution of one minute keeps spans from showing seconds.
		return android.text.format.DateUtils.getRelativeTimeSpanString( date.C().E(),
				System.currentTimeMillis(),
				60_000,
				android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE )
				.toString();
	}

	public static String formatShortDate( oc.j_2 date )
	{
		return formatShortDateOptionalTime( date, false );
	}

	public static String formatShortDateOptionalTime( oc.j_2 date, boolean keepTime )
	{
		return formatRelativeDay( date, keepTime, SHORT_DATE_FORMAT, SHORT_DATE_TIME_FORMAT );
	}

	// Relative time for today, date and time for yesterday when asked, else the plain date
	private static String formatRelativeDay( oc.j_2 date, boolean keepTime, qc.b_2 dateFormatter, qc.b_2 dateTimeFormatter )
	{
		if (date == null
				|| dateFormatter == null
				|| (keepTime && dateTimeFormatter == null))
		{
			return "";
		}
		else
		{
			final oc.j_2 now = now();
			// Today and yesterday are judged from s() and p() alone; any other gap falls back to
			// the plain date.
			final boolean today = now.s() == date.s()
					&& now.p() == date.p();
			final boolean yesterday = (now.s() == date.s()
					&& now.p() == (date.p() + 1))
					|| (now.s() == (date.s() + 1)
					&& now.p() == 1);

			if (today)
			{
				return formatRelativeTimeSpan( date );
			}
			else if (dateTimeFormatter != null && yesterday && keepTime)
			{
				return dateTimeFormatter.b( date );
			}
			else
			{
				return dateFormatter.b( date );
			}
		}
	}

	public static int parseYear( String dateString )
	{
		// Returns 0 for empty text, text no format parses, or a match with no year.
		if (!TextUtils.isEmpty( dateString ))
		{
			for (qc.b_2 format : ALL_DATE_FORMATS)
			{
				try
				{
					// Returns on the first format that parses; a parse error moves on to the next
					// one.
					return format.i( dateString, new sc.k_2<Integer>()
					{
						@Override
						public Integer a( sc.e_2 temporal )
						{
							if (temporal.d( sc.a_2.YEAR ))
							{
								return temporal.e( sc.a_2.YEAR );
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

	public static oc.j_2 now()
	{
		try
		{
			// Falls back to system millis and the default zone offset when the current time cannot
			// be resolved.
			return oc.j_2.u();
		}
		catch (DateTimeException e)
		{
			final long now = System.currentTimeMillis();
			// The offset comes in milliseconds, e.g. 3_600_000 becomes 3600 seconds.
			final oc.q_2 offset = oc.q_2.B( TimeZone.getDefault().getOffset( now ) / 1000 );
			// Leftover millis become nanos, e.g. 1234 ms gives 1 s and 234_000_000 ns.
			return oc.j_2.x( oc.f.M( now / 1000, (int) ((now % 1000) * 1_000_000) ), offset );
		}
	}

	public static oc.j_2 parseOffsetDateTime( String dateTime )
	{
		try
		{
			return ISO_OFFSET_FORMATTER.i( dateTime, DATE_TIME_PARSER_QUERY );
		}
		catch (DateTimeParseException e)
		{
			Log.w( LOG_TAG, "Unable to parse date", e );
			// An unparseable string is logged and gives null.
			return null;
		}
	}

	/**
	 * Tries the most precise group first; the flags record which group matched, and null means
	 * none did.
	 */
	public static ParsedDate parseDateDetails( String s )
	{
		oc.e_2 date = parseDate( s, DAY_MONTH_FORMATS );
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

	public static oc.e_2 parseDate( String s, qc.b_2... formatters )
	{
		// Null or empty text, or null formatters, give null.
		if (!TextUtils.isEmpty( s ) && formatters != null)
		{
			for (qc.b_2 dateFormatter : formatters)
			{
				try
				{
					// Input is lowercased with French rules before matching.
					return dateFormatter.i( s.toLowerCase( Locale.FRENCH ), DATE_QUERY );
				}
				catch (DateTimeParseException ignored)
				{
				}
			}
		}

		return null;
	}
}
