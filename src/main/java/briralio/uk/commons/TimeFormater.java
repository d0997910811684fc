/*
 * Reformats a 24-hour time string into 12-hour form and returns the input unchanged if it cannot
 * be parsed.
 */
package briralio.uk.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormater {
	
	/**
	 * For example, "14:30:00" becomes "02:30 pm" in an English locale. "14:30" has no seconds, so
	 * it fails to parse and is returned as is. The am/pm text follows the default locale.
	 */
	public static String convert24To12Hour(String time24Hour) {
		String time12hr = time24Hour;
		SimpleDateFormat format24hr = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		try {
			Date time = format24hr.parse(time24Hour);
			SimpleDateFormat format12hr = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			time12hr = format12hr.format(time).toLowerCase(Locale.getDefault());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return  time12hr;
	}

}
