/*
 * Converts dates to and from text in fixed patterns, shifts times between UTC and the device's
 * time zone, finds day and month bounds, and builds a short "time ago" label. The inapp companion
 * works on local Date values and on the "yyyy-MM-dd - HH:mm" form. The server companion parses
 * strings in datePattern, or in datePatternFull when they hold milliseconds, and reformats them
 * for display. Every formatting call builds its own SimpleDateFormat, so no formatter state is
 * shared between calls. Parse failures surface as ParseException to the caller.
 */
package app.cyrilix.de.base.utils.helpers

import com.thejuki.kformmaster.extensions.toLocalDate
import org.threeten.bp.Period
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DateHelper {

    class inapp {
        companion object {

            fun toDate(date:String) : Date{
                return toDate(date, datePattern)
            }

            fun toDate(date:String, dateFormat:String):Date{
                // Parses in the device's default zone and locale; text that does not match the
                // pattern throws ParseException.
                return SimpleDateFormat(dateFormat, Locale.getDefault()).parse(date)
            }

            /**
             * The rename is needed because this extension and toDate(String) would otherwise
             * compile to the same JVM signature.
             */
            @JvmName("toDateOf")
            fun String.toDate(): Date = toDate(this)

            fun toTimeShortString(date: Date) =
                    SimpleDateFormat(DEFAULT_TIME_DATE_FORMAT, Locale.getDefault()).format(date)

            /**
             * Adds the default zone's offset taken at the current instant, not at the given date;
             * in a zone two hours ahead this adds 7,200,000 ms.
             */
            fun dateFromUTC(date: Date) =
                    Date(date.time + Calendar.getInstance().timeZone.getOffset(Date().time))

            /**
             * Subtracts the offset the default zone has at the given date's own instant.
             */
            fun dateToUTC(date: Date) =
                    Date(date.time -
                            Calendar.getInstance().timeZone.getOffset(date.time))

            /**
             * Shifts now back by the local offset, so formatting the result in the local zone
             * shows the UTC clock time.
             */
            fun currentUTCDate() = dateToUTC(Date())

            fun getCurrentDateTimeAsString() =
                    SimpleDateFormat(DEFAULT_FULL_DATE_FORMAT, Locale.ENGLISH).format(Date())

            fun getCurrentDateAsString() =
                    SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT, Locale.ENGLISH).format(Date())

            @Throws(ParseException::class)
            fun timeLocalToUTC(date : String) : String{
                // The parser first reads the text as local time; the zone is switched to UTC only
                // after parsing. In a zone two hours ahead, a 10:00 input comes out as 08:00.
                val parser = SimpleDateFormat(DEFAULT_FULL_DATE_FORMAT, Locale.getDefault())
                val dateInLocal =  parser.parse(date)
                parser.timeZone = TimeZone.getTimeZone("UTC")
                return parser.format(dateInLocal)
            }

            fun timeLocalToUTC(date : Date) : String{
                val parser = SimpleDateFormat(DEFAULT_FULL_DATE_FORMAT, Locale.getDefault())
                parser.timeZone = TimeZone.getTimeZone("UTC")
                return parser.format(date)
            }

            /**
             * Uses the default zone, so the result is local midnight of the given day.
             */
            fun startOfDay( date: Date = Date()) = Calendar.getInstance().apply {
                time = date
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.time

            fun endOfDay( date: Date = Date())= Calendar.getInstance().apply {
                time = date
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }.time

            /**
             * Milliseconds are not reset and stay as they were in the input.
             */
            fun startOfMonth( date: Date = Date())  = Calendar.getInstance().apply {
                time = date
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.time

            /**
             * The first of the next month minus one day lands on the month's last day, for example
             * February 28 or 29, at the time of day startOfMonth left, not at its end.
             */
            fun endOfMonth( date: Date = Date() )  = Calendar.getInstance().apply {
                time = startOfMonth(date)
                add(Calendar.MONTH, 1)
                add(Calendar.DAY_OF_MONTH, -1)
            }.time

            /**
             * The month uses Calendar constants, which start at 0 for January. February gives 29
             * when year % 4 == 0 and 28 otherwise. Any other value not listed, including one out
             * of range, gives 31.
             */
            fun getLastDayOf( month : Int, year: Int) : Int{
                when(month){
                    Calendar.FEBRUARY->{
                        if(year.rem(4)==0){
                            return 29
                        }else{
                            return 28
                        }
                    }
                    Calendar.APRIL, Calendar.JUNE, Calendar.SEPTEMBER, Calendar.NOVEMBER->{
                        return 30
                    }
                    else ->{
                        return 31
                    }
                }
            }

            /**
             * Only the months field of the Period is returned, after whole years are taken out, so
             * dates 14 months apart give 2. It is negative when end is before start.
             */
            fun monthsBetween(start: Date, end: Date) = Period.between(
                    startOfDay(start).toLocalDate(),
                    endOfDay(end).toLocalDate()
                    ).months

            fun yearsBetween(start: Date, end: Date) = Period.between(
                    startOfDay(start).toLocalDate(),
                    endOfDay(end).toLocalDate()
            ).years
        }
    }

    class server{
        companion object {

            fun convertToHumanTime(dateStr: String): String {
                // A dot appears only when the string has fractional seconds, as in "ss.SSS".
                val dateFormat = if (dateStr.contains(".")) datePatternFull else datePattern
                val sdf = SimpleDateFormat(dateFormat, Locale.US)
                val date = sdf.parse(dateStr)
                val now = Date()
                // The difference is positive for past times; the string is read in the default
                // zone.
                val diff = now.time - date.time

                // TimeUnit truncates, so 119 seconds counts as 1 minute.
                val diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff)
                val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff)
                val diffHours = TimeUnit.MILLISECONDS.toHours(diff)
                val diffDays = TimeUnit.MILLISECONDS.toDays(diff)

                var diffStr = ""
                // A future time gives "now". Days count as weeks up to 30, then months of 30 days,
                // and after 360 days as years of 360 days. 90 minutes gives "1h", and 45 days
                // gives "1mo". Number and unit are joined by a zero-width space.
                if (diffSeconds < 0) diffStr = "now" else if (diffSeconds < 60) diffStr = diffSeconds.toString() + "\u200Bs " else if (diffMinutes < 60) diffStr = diffMinutes.toString() + "\u200Bm " else if (diffHours < 24) diffStr = diffHours.toString() + "\u200Bh " else if (diffDays < 7) diffStr = diffDays.toString() + "\u200Bd " else if (diffDays <= 30) diffStr = (diffDays / 7).toString() + "\u200Bw " else if (diffDays <= 360) diffStr = (diffDays / 30).toString() + "\u200Bmo " else diffStr = (diffDays / 360).toString() + "\u200By  "

                return diffStr
            }

            /**
             * Produces server-style text without milliseconds, in the default zone.
             */
            fun currentDateToServerString(nowTime: Date) =
                SimpleDateFormat(datePattern, Locale.ENGLISH).format(nowTime)

            /**
             * Both formatters use the default zone, so the clock time stays the same and only the
             * layout changes.
             */
            fun toDateTimeString(date: String) =
                SimpleDateFormat(DEFAULT_FULL_DATE_FORMAT, Locale.getDefault())
                    .format(SimpleDateFormat(datePattern, Locale.getDefault()).parse(date))

            fun toDateTimeString(date: Date) =
                SimpleDateFormat(DEFAULT_FULL_DATE_FORMAT, Locale.getDefault()).format(date)

            fun toTimeShortString(date: String) =
                SimpleDateFormat(DEFAULT_TIME_DATE_FORMAT, Locale.getDefault())
                        .format(SimpleDateFormat(datePattern, Locale.getDefault()).parse(date))

            fun toDateShortString(date: String) =
                SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT, Locale.getDefault())
                    .format(SimpleDateFormat(datePattern, Locale.getDefault()).parse(date))

            fun toDateShortString(date: Date) =
                SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT, Locale.getDefault()).format(date)

            /**
             * Reads the text as UTC and then switches the same parser to the default zone before
             * formatting, so the pattern stays the same. In a zone two hours ahead, T08:00:00
             * becomes T10:00:00.
             */
            fun timeUTCToLocal(date: String) : String{
                val parser = SimpleDateFormat(datePattern, Locale.getDefault())
                parser.timeZone = TimeZone.getTimeZone("UTC")
                val dateInUTC = parser.parse(date)
                parser.timeZone = TimeZone.getDefault()
                return parser.format(dateInUTC)
            }

            // Receiver forms of the conversions above, for use inside with(DateHelper.server).
            @JvmName("timeUTCToLocalOf")
            fun String.timeUTCToLocal(): String = timeUTCToLocal(this)

            @JvmName("toDateTimeStringOf")
            fun String.toDateTimeString(): String = toDateTimeString(this)

            @JvmName("toDateShortStringOf")
            fun String.toDateShortString(): String = toDateShortString(this)

            @JvmName("toTimeShortStringOf")
            fun String.toTimeShortString(): String = toTimeShortString(this)

        }
    }
}
