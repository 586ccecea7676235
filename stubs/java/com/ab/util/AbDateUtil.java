// Stand-in for AndBase's AbDateUtil (com.ab, not served by any registry): date formatting and
// parsing. Each method answers null when the text does not parse.
package com.ab.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {
	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
	/** Forms a date text may come in, fullest first. */
	private static final String[] INPUT_FORMATS = { dateFormatYMDHMS, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** Reads strDate (yyyy-MM-dd HH:mm:ss, or a shorter prefix form) and writes it in format. */
	public static String getStringByFormat(String strDate, String format) {
		if (strDate == null) {
			return null;
		}
		for (String in : INPUT_FORMATS) {
			Date date = getDateByFormat(strDate, in);
			if (date != null) {
				return getStringByFormat(date, format);
			}
		}
		return null;
	}

	public static String getStringByFormat(Date date, String format) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(format).format(date);
	}

	public static Date getDateByFormat(String strDate, String format) {
		if (strDate == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getCurrentDate(String format) {
		return getStringByFormat(new Date(), format);
	}
}
