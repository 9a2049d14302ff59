/*
 * Converts dates between several forms: dd.MM.yyyy strings, yyyy-MM-dd strings, java.util.Date,
 * java.sql.Date, Timestamp and epoch milliseconds. It also does calendar arithmetic and builds SQL
 * range conditions. Most parsing passes through convertStrToDate, which picks a pattern by string
 * length and hands off to tryConvertStrToDate or convertMMMYYToMillis. Most formatting methods
 * build a new SimpleDateFormat on each call. The month-name tables share the index 0..11 of
 * Calendar.MONTH. All Calendar work uses the JVM default time zone and locale, so results shift if
 * those change.
 */
package kz.dallazo.comps.utils;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class DateConverter {
	public static final String SHORT_DATE_FORMAT = "dd.MM.yyyy";
	public static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";
    public static final String MILS_FORMAT = "dd.MM.yyyy HH:mm:ss:S";
    public static final String ANSI_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * Nominative Russian month names, indexed 0..11 like Calendar.MONTH; the other tables below
     * use the same indexing.
     */
    private static final String[] MONTHS = new String [] {"январь","февраль","март"
    	 ,"апрель","май","июнь","июль","август","сентябрь","октябрь","ноябрь","декабрь"};
    
    /**
     * Genitive forms, as used after a day number; getRussianMonth and convertRussianMonthToInt
     * both read this table.
     */
    private static final String[] MONTHS_G = new String [] {"января","февраля","марта"
   	 ,"апреля","мая","июня","июля","августа","сентября","октября","ноября","декабря"};
    
    private static final String[] MONTHS_I = new String [] {"январём","февралём","мартом"
      	 ,"апрелем","маем","июнем","июлем","августом","сентябрём","октябрём","ноябрём","декабрём"};
    
    private static final String[] MONTHS_P = new String [] {"январе","феврале","марте"
     	 ,"апреле","мае","июне","июле","августе","сентябре","октябре","ноябре","декабре"};

    private static final String[] MONTHS_AN = new String [] {"январское","февральское","мартовское"
      	 ,"апрельское","майское","июньское","июльское","августовское","сентябрьское","октябрьское","ноябрьское","декабрьское"};
    
    private static final String[] MONTHS_EN = new String [] {"January","February","March"
     	 ,"April","May","June","July","August","September","October","November","December"};    	 

    private static final String[] MONTHS_SHORT_EN = new String [] {"Jan","Feb","Mar"
     	 ,"Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    private static final String[] MONTHS_SHORT_RU = new String [] {"янв","фев","мар"
     	 ,"апр","май","июн","июл","авг","сен","окт","ноя","дек"};

    /**
     * Constants for translating name of month
     */
	private static final Map<String, Integer> MMM_EN = new HashMap<>();
	public static final SimpleDateFormat DATEFORMAT_FULL = new SimpleDateFormat(DATE_TIME_FORMAT);
	public static final SimpleDateFormat DATEFORMAT_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	public static final SimpleDateFormat DATEFORMAT_DAY = new SimpleDateFormat(SHORT_DATE_FORMAT);
	public static final SimpleDateFormat DATEFORMAT_MONTH = new SimpleDateFormat("MM.yyyy");
	public static final SimpleDateFormat DATEFORMAT_YEAR = new SimpleDateFormat("yyyy");

    /**
     * 60*60*24 is computed as int (86,400) and then multiplied by 1000L as long, giving 86,400,000
     * ms.
     */
    public static final long MILLISECONDS_IN_DAY = 60 * 60 * 24 * 1000L;
    public static final Date MAX_DATE = new Date(32503831200000L);

    //global static initialisations
	static {
		MMM_EN.put("JAN", 0);
		MMM_EN.put("FEB", 1);
		MMM_EN.put("MAR", 2);
		MMM_EN.put("APR", 3);
		MMM_EN.put("MAY", 4);
		MMM_EN.put("JUN", 5);
		// Both "JLY" and "JUL" map to 6, so either spelling parses as July.
		MMM_EN.put("JLY", 6);
		MMM_EN.put("JUL", 6);
		MMM_EN.put("AUG", 7);
		MMM_EN.put("SEP", 8);
		MMM_EN.put("OCT", 9);
		MMM_EN.put("NOV", 10);
		MMM_EN.put("DEC", 11);
	}
	
	/**
	 * A non-null result is returned unchanged, which lets callers chain several formats and stop
	 * at the first success. Parsing is lenient, so for the two standard formats the parsed value
	 * is formatted back and compared with the input. For example "31.02.2023" parses to
	 * 03.03.2023, does not round-trip, and yields null. The same check rejects an unpadded
	 * "1.02.2023" and trailing text. Any other format gets no round-trip check.
	 */
	public static Date tryConvertStrToDate(Date result, String format, String datestring) {
		Date ret = null;
        if (result == null) {
            try {
                ret = new Date(new SimpleDateFormat(format).parse(datestring).getTime());
                //Проверка на високосные года
                if (format.equals(DATE_TIME_FORMAT)) {
	                String comBackToFuture = convertDateTimeToStr(ret);
	                if (!comBackToFuture.equals(datestring)) {
	                	ret = null; //ошибочная дата
	                }
                } else if (format.equals(SHORT_DATE_FORMAT)) {
	                String comBackToFuture = convertDateToStr(ret);
	                if (!comBackToFuture.equals(datestring)) {
	                	ret = null; //ошибочная дата
	                }
                }
            } catch (ParseException e) {
            	ret = null;
            }
        } else {
        	ret = result;
        }
		return ret;
	}
	
	
	/**
	 * An empty string counts as valid here; isDateStrValidS below treats it as invalid. Valid
	 * otherwise means one of the lengths convertStrToDate accepts (19, 10 or 6) and a successful
	 * parse.
	 */
	public static boolean isDateStrValid(String datestring) {
		boolean ret = false;
    	if (datestring.equals("")) {
    		ret = true;
    	} else {
    		ret = convertStrToDate(datestring) != null;
    	}
    	return ret;
	}
	
	public static boolean isDateStrValidS(String datestring) {
		boolean ret = false;
    	if (!datestring.equals("")) {
    		ret = convertStrToDate(datestring) != null;
    	}
    	return ret;
	}
	
	
	
	/**
	 * Null and empty both count as valid. Unlike convertStrToDate, this does not dispatch on
	 * length: it tries the date-time pattern first and falls back to the date-only pattern.
	 */
	public static boolean isValidateDateTime(String DateStr) {
		boolean retVal = true;
		if (DateStr != null){
			if (!DateStr.equals("")){
				Date ret = null;
				ret = tryConvertStrToDate(ret, DATE_TIME_FORMAT, DateStr);
				if (ret == null) {
					ret = tryConvertStrToDate(ret, SHORT_DATE_FORMAT, DateStr);
				}
				
				if (ret == null){
					retVal = false;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Length picks the parser: 19 characters for "dd.MM.yyyy HH:mm:ss", 10 for "dd.MM.yyyy", and 6
	 * for month-year text such as "MAR 24". Any other length, or null, yields null.
	 */
	public static Date convertStrToDate(String dateStr) {
		Date ret = null;
		if (dateStr != null) {
			int len = dateStr.length();
			if (len == 19) {
				ret = tryConvertStrToDate(ret, DATE_TIME_FORMAT, dateStr);
			} else if (len == 10) {
				ret = tryConvertStrToDate(ret, SHORT_DATE_FORMAT, dateStr);
			} else if (len == 6) {
				ret = convertMMMYYToSqlDate(dateStr);
			}
		}
        return ret;
    }

	
	/**
	 * month is 1-based and shifted to Calendar's 0-based value; the time is set to midnight.
	 * Calendar is lenient by default, so day 32 of month 1 rolls to 1 February.
	 */
	public static java.util.Date convertDmyToDate(int day, int month, int year) {
		Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
	}	
	
	/**
	 * Only years 0..99 are widened, for example 23 becomes 2023 and 95 becomes 1995; any other
	 * year passes through unchanged.
	 */
	public static java.util.Date convertDmyToDate2k(int day, int month, int year) {
		// двузначный год: 0..89 -> 20xx, 90..99 -> 19xx
		if (year >= 0 && year < 90) {
			year = 2000 + year;
		} else if (year >= 90 && year < 100) {
			year = 1900 + year;
		}
		
		return convertDmyToDate(day, month, year);
	}	

	
	public static java.sql.Date convertDmyToSqlDate(int day, int month, int year) {
		return new java.sql.Date(convertDmyToDate(day, month, year).getTime());
	}	

    /**
     * Returns null whenever convertStrToDate does, so the same length rules apply.
     */
    public static Timestamp convertStrToTimestamp(String dateStr) {
        Date ret = convertStrToDate(dateStr);
        if (ret == null) {
            return null;
        }    
        return new Timestamp(ret.getTime());
    }

    public static String convertDateToStr(java.sql.Date date) {
        return new SimpleDateFormat(SHORT_DATE_FORMAT).format(date);
    }

    public static String convertDateToStr(java.util.Date date) {
        return new SimpleDateFormat(SHORT_DATE_FORMAT).format(date);
    }   
    
    /**
     * Expects the dd.MM.yyyy prefix and reorders it by fixed positions, so "05.03.2024" becomes
     * "2024-03-05". Anything after index 10, such as " 10:15:00", is appended unchanged. Strings
     * shorter than 10 characters throw from substring.
     */
    public static String convertStrToAnsi(String dateStr) {
        if (dateStr.length() == 10) {
            return dateStr.substring(6, 10) + "-" + dateStr.substring(3,5) + "-" + dateStr.substring(0,2);
        } else {
            return dateStr.substring(6, 10) + "-" + dateStr.substring(3,5) + "-" + dateStr.substring(0,2) + dateStr.substring(10);
        }
    }
    
    public static String convertDateToAnsi(java.util.Date date) {
        return convertStrToAnsi(convertDateToStr(date));
    }

    public static String convertDateToAnsi(java.sql.Date date) {
        return convertStrToAnsi(convertDateToStr(date));
    }
   
    //Часть строки стандарта ISO 8601
    public static String convertDateTimeStrToAnsi(String dateStr) {
        if (dateStr.length() == 10) {
            dateStr = dateStr + " 00:00:00";
        }
        return dateStr.substring(6, 10) + "-" + dateStr.substring(3,5) + "-" + dateStr.substring(0,2) + " " +
                dateStr.substring(11, 19);
    }
    
    /**
     * Reverse of convertDateTimeStrToAnsi: "2024-03-05 10:15:00" becomes "05.03.2024 10:15:00",
     * and a 10-character input gets midnight.
     */
    public static String convertAnsiToDateTimeStr(String dateStr) {
        if (dateStr.length() == 10) {
        	dateStr = dateStr + " 00:00:00";
        }
        return dateStr.substring(8,10) + "." + dateStr.substring(5,7) + "." + dateStr.substring(0,4) + " " +
        dateStr.substring(11, 19);
    }
    
    public static java.sql.Date convertAnsiToDateTime(String dateStr) {
    	// The intermediate string is always 19 characters, so convertStrToDate always takes the
    	// date-time path with its round-trip check.
    	return convertStrToDate(convertAnsiToDateTimeStr(dateStr));
    }

    public static String convertDateTimeToAnsi(java.util.Date date) {
        return convertDateTimeStrToAnsi(convertDateTimeToStr(date));
    }

    public static String convertDateTimeToAnsi(java.sql.Date date) {
        return convertDateTimeStrToAnsi(convertDateTimeToStr(date));
    }    
    
    public static String currentDateAsString() {
    	return convertDateToStr(new java.util.Date());
    }
    
    public static String currentDateTimeAsString() {
    	return convertDateTimeToStr(new java.util.Date());
    }
    
    public static Timestamp currentDateTimeAsTimestamp() {
       return new Timestamp(currentDateTimeAsLong());
    }

    public static long currentDateTimeAsLong() {
       return System.currentTimeMillis();
    }
    
    public static java.sql.Date currentDateTime() {
    	return new java.sql.Date(currentDateTimeAsLong());
    }

    public static String convertDateTimeToStr(java.sql.Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    public static String convertDateTimeToStr(java.util.Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    public static String convertTimestampToStr(Timestamp date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }    
    
	/**
	 * A result of 0 is how convertMMMYYToMillis signals failure, hence the > 0 test. Successful
	 * results are positive because the year is always at least 2000.
	 */
	public static java.util.Date convertMMMYYToDate(String dateStr) {
		long millis = convertMMMYYToMillis(dateStr);
		if (millis > 0) return new java.util.Date(millis);
		else return null;
	}
	
	public static java.sql.Date convertMMMYYToSqlDate(String dateStr) {
		long millis = convertMMMYYToMillis(dateStr);
		if (millis > 0) return new java.sql.Date(millis);
		else return null;
	}
	
	/**
	 * Parses "MMM YY" text such as "MAR 24" into the first day of that month at 00:00 in the
	 * default zone. It returns 0 when the month is unknown, the year is not numeric or fewer than
	 * two parts exist.
	 */
	public static long convertMMMYYToMillis(String dateStr) {
		if (dateStr != null) {
			String[] d = dateStr.split(" ");
			if (d.length > 1) {
				// Extra spaces or trailing text give more than two pieces. For example "MAR  24"
				// splits into "MAR", "" and "24", and the loop keeps the first two non-empty
				// trimmed tokens, "MAR" and "24".
				if (d.length > 2) {
					//generify only first 2 parts, if value starts with valid format like 'MMM YY'
					String[] tmp = new String[2]; int j = 0;
					for (int i = 0; i < d.length; i++) {
						if (d[i] != null) {
							String t = d[i].trim();
							if (!t.isEmpty()) {
								tmp[j++] = t;
								if (j > 1) {
									d = tmp;
									break;
								}
							}
						}
					}
					if (d.length < 2)
						return 0;
				}
				Integer month = MMM_EN.get(d[0]);
				if (month != null) {
					try {
						int iY = Integer.parseInt(d[1]);
						// The year is zero-padded to two digits and prefixed with "20": "24" gives
						// 2024 and "5" gives 2005. A longer value is not padded, so "123" gives
						// 20123.
						String sY =  String.format("%02d", iY);
						int year = Integer.parseInt("20" + sY); 
						Calendar c = Calendar.getInstance();
						// clear() resets the time fields and milliseconds, so the result is
						// exactly midnight on the 1st rather than keeping the current time.
						c.clear();
						c.set(Calendar.DAY_OF_MONTH, 1);
						c.set(Calendar.MONTH, month);
						c.set(Calendar.YEAR, year);
						return c.getTimeInMillis();
					} catch (NumberFormatException e) {
						return 0;
					}
				}
			}
		}
		return 0;
	}

    /**
     * Builds a half-open condition by moving the end date forward one day, so the whole end day is
     * included. For example "01.03.2024" to "31.03.2024" gives F >= '2024-03-01' and F <
     * '2024-04-01'. BegDate must be in dd.MM.yyyy form because convertStrToAnsi reorders it by
     * position.
     */
    public static String getPeriodDateToAnsi(String Field, String BegDate, String EndDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertStrToDate(EndDate));
        calendar.add(Calendar.DATE, 1);
 
        return Field + " >= '" + DateConverter.convertStrToAnsi(BegDate) + "' and " +
                Field + " < '" +
                DateConverter.convertStrToAnsi(DateConverter.convertDateToStr(calendar.getTime())) + "'";
    }

    /**
     * Both bounds are inclusive. A date-only begin is padded to 00:00:00 and a date-only end to
     * 23:59:59. An empty bound is left out, and if both are empty the result is an empty string.
     * The inputs are trimmed, so null bounds throw.
     */
    public static String getPeriodDateTimeToAnsi(String Field, String BegDate, String EndDate) {
        String BD = BegDate.trim();
        String ED = EndDate.trim();
        String Res = "";

        if (BD.length() == 10) {
            BD = BD + " 00:00:00";
        }
        if (ED.length() == 10) {
            ED = ED + " 23:59:59";
        }
        if (!BD.equals("")) {
        	Res = Res + Field + " >= '" + DateConverter.convertDateTimeStrToAnsi(BD) + "'";
        }
        if (!ED.equals("")) {
            if (!Res.equals("")) {
            	Res = Res + " and ";
            }
            Res = Res + Field + " <= '" + DateConverter.convertDateTimeStrToAnsi(ED) + "'";
        }
        return Res;
    }   

    public static java.util.Date addDays(java.util.Date value, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }    

    /**
     * Accepts any form convertStrToDate accepts, but always returns the date-only form, so any
     * time of day is dropped from the output.
     */
    public static String addDaysToStr(String datestring, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertStrToDate(datestring));
        calendar.add(Calendar.DATE, days);
        return convertDateToStr(calendar.getTime());
    }    

    /**
     * Same input rules as addDaysToStr; the output keeps the time in dd.MM.yyyy HH:mm:ss form.
     */
    public static String addMinutesToStr(String datestring, int minutes)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertStrToDate(datestring));
        calendar.add(Calendar.MINUTE, minutes);
        return convertDateTimeToStr(calendar.getTime());
    }

    /**
     * The S field prints milliseconds unpadded after a colon, for example "05.03.2024 10:15:00:7"
     * for 7 ms.
     */
    public static String convertMilsToStr(long mils) {
        return new SimpleDateFormat(MILS_FORMAT).format(new java.util.Date(mils));
    }    
    
    public static String convertMilsToDateTimeStr(long mils) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(new java.util.Date(mils));
    }

    /**
     * The string must be in a form convertStrToDate accepts; otherwise date is null and getTime
     * throws.
     */
    public static long convertDateTimeStrToMils(String datestring)
    {
        java.sql.Date date = convertStrToDate(datestring);
        return date.getTime();
    }

    /**
     * month is 1-based (1..12); values outside that range throw ArrayIndexOutOfBoundsException.
     * Example: month 2 of 2024 gives 29.
     */
    public static int getDaysOfMonth(int month,int year)
    {
		int[] lastDays = {31, getFebDays(year), 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		//  Определяем по номеру месяца количество дней в нем
		//  1-янв, 2-фев, 3-мар..........12-дек
        return lastDays[month - 1];
    }

    public static int getDaysOfMonth() {
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        int month=cal.get(Calendar.MONTH) + 1;
        int year=cal.get(Calendar.YEAR);
        return getDaysOfMonth(month, year);
    }

    /**
     * The input must parse through convertStrToDate; the month and year are then read back from
     * the Calendar in the default zone.
     */
    public static int getDaysOfMonth(String date) {
        Date dt = convertStrToDate(date);
        GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
        cal.setTime(dt);
        int month=cal.get(Calendar.MONTH) + 1;
        int year=cal.get(Calendar.YEAR);
        return getDaysOfMonth(month, year);
    }

    /**
     * Reads fixed positions 3..4 of a dd.MM.yyyy string, so "05.03.2024" gives 3; non-digits throw
     * NumberFormatException.
     */
    public static int getMonth(String datestring) {
        return Integer.parseInt(datestring.substring(3,5));
    }
    
    /**
     * padej selects the genitive form, for example "марта", instead of the nominative "март". The
     * month is read from positions 3..4 of the string.
     */
    public static String getRussianMonth(String datestring, boolean padej) {
    	int num = getMonth(datestring);
    	String result = "";
    	if (padej) {
    		result = MONTHS_G[num-1];
    	} else {
    		result = MONTHS[num-1]; //именительный падеж
    	}
    	return result;
    }
    
    /**
     * Returns a 0-based index, or -1 when nothing matches. It checks the nominative and genitive
     * tables, each against the text as given and in lower case, so "Марта" matches at index 2.
     */
    public static int convertRussianMonthToInt(String month) {
    	int result = -1;
    	if (month != null) {
	    	for (int i = 0; i < MONTHS.length; i++) {
	    		if (MONTHS_G[i].equals(month) || MONTHS_G[i].equals(month.toLowerCase())
	    			|| MONTHS[i].equals(month) || MONTHS[i].equals(month.toLowerCase())) {
	    			result = i;
	    			break;
	    		}
	    	}
    	}
    	return result;
    }
    
    /**
     * index is 0-based (0..11). For English, only SHORT changes the output; every other case gives
     * the full name. Russian cases without their own branch fall back to the nominative table.
     */
    public static String convertMonthIntToStr(int index, boolean ru, StringManager.Case ruCase) {
    	if (ru) {
    		switch (ruCase) {
	            case GENITIVE:
	                return MONTHS_G[index];
	            case PREPOSITIONAL:
	                return MONTHS_P[index];
	            case INSTRUMENTAL:
	                return MONTHS_I[index];
	            case ADJECTIVE_NEUTER:
	                return MONTHS_AN[index];
                case SHORT:
                    return MONTHS_SHORT_RU[index];
	            default:
	                return MONTHS[index];
    		}
    	} else {
            if (ruCase == StringManager.Case.SHORT) {
                return MONTHS_SHORT_EN[index];
            } else {
                return MONTHS_EN[index];
            }
    	}
    }
    
    public static String convertDateToMonthStr(java.util.Date date, boolean ru, StringManager.Case ruCase) {
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	return convertMonthIntToStr(c.get(Calendar.MONTH), ru, ruCase);
    }

    /**
     * Reads positions 6..9 of a dd.MM.yyyy string, so "05.03.2024" gives 2024.
     */
    public static int getYear(String datestring) {
        return Integer.parseInt(datestring.substring(6,10));
    }

    /**
     * Reads positions 0..1, so "05.03.2024" gives 5.
     */
    public static int getDay(String datestring) {
        return Integer.parseInt(datestring.substring(0,2));
    }

    /**
     * GregorianCalendar.isLeapYear applies Julian rules before the Gregorian cutover, so 1500
     * counts as leap there. The calendar instance is used only for that rule.
     */
    private static int getFebDays(int year) {
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        return (cal.isLeapYear(year)) ? 29 : 28;
    }

    /**
     * Compares year and day-of-year in the default zone, not a 24-hour window, so 23:59 and 00:01
     * of the next day are different days.
     */
    public static boolean isSameDay(long testTime)
    {
    	Calendar calendar = Calendar.getInstance(); // today
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
               
        calendar.setTimeInMillis(testTime);
        return (year == calendar.get(Calendar.YEAR))
        		&& (day == calendar.get(Calendar.DAY_OF_YEAR)); 
    }
    
    /**
     * Keeps the calendar date of millis in the default zone and overwrites the time-of-day fields
     * with the given values.
     */
    public static java.util.Date truncateTo(long millis, int hour, int min, int sec, int msec) {
    	Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, msec);
        return calendar.getTime();    	
    }
    
    /**
     * устанавливает время дня в millis на hour:min:sec.000
     * 
     * @param millis дата
     * @param hour 
     * @param min
     * @param sec
     * @return 
     */
    public static java.util.Date truncateTo(long millis, int hour, int min, int sec) {
    	return truncateTo(millis, hour, min, sec, 0);
    }    
    
    public static java.util.Date truncateTo(java.util.Date time, int hour, int min, int sec) {
    	return truncateTo(time.getTime(), hour, min, sec);
    }
    
    public static java.util.Date truncateTo(java.sql.Date time, int hour, int min, int sec) {
    	return truncateTo(time.getTime(), hour, min, sec);
    }
    
    public static java.util.Date truncateTo000000(long millis) {
    	return truncateTo(millis, 0, 0, 0, 0);
    }    
    
    public static java.util.Date truncateTo000000(java.util.Date time) {
    	return truncateTo000000(time.getTime());
    }

    /**
     * The truncated value is wrapped back into java.sql.Date so JDBC callers keep their type.
     */
    public static java.sql.Date truncateTo000000(java.sql.Date time) {
    	return new java.sql.Date(truncateTo000000(time.getTime()).getTime());
    }

    public static java.util.Date truncateTo235959(long millis) {
    	// The 999 ms makes this the last instant of the day, usable as an inclusive upper bound
    	// next to truncateTo000000.
    	return truncateTo(millis, 23, 59, 59, 999);
    }    
    
    public static java.util.Date truncateTo235959(java.util.Date time) {
    	return truncateTo235959(time.getTime());
    }    
    
    public static java.util.Date truncateToFirstDayOfMonth(java.util.Date time) {
        Calendar calendar = Calendar.getInstance();
    	calendar.setTime(time);
    	calendar.set(Calendar.DAY_OF_MONTH, 1);// 1 число текущего месяца
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
    }  
    
    /**
     * Parsing is lenient and has none of the round-trip check in tryConvertStrToDate, so
     * "31.02.2023" with pattern dd.MM.yyyy comes out as 3 March.
     */
    public static String transformDateStr(String dateStr, String formatFrom, String formatTo)
    throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat(formatFrom);
        java.util.Date date = inFormat.parse(dateStr);

        SimpleDateFormat outFormat = new SimpleDateFormat(formatTo);
        return outFormat.format(date);
    }
    
	/**
	 * Takes the absolute difference, so argument order does not matter, and floors it to whole
	 * 86,400,000 ms units; 36 hours gives 1.
	 */
	public static int dateDifferenceInDays(java.util.Date d1, java.util.Date d2) {
		return (int) (Math.abs(d2.getTime() - d1.getTime()) / MILLISECONDS_IN_DAY);
	}

	/**
	 * Разница в указанных единицах измерения.
	 * Например, при field == Calendar.DAY_OF_MONTH метод возвращает сколько суток
	 * нужно прибавить к start, чтобы получить end
	 * 
	 * @param start
	 * @param end
	 * @param field
	 * @return
	 */
	public static int fieldDifference(java.util.Date start, java.util.Date end, int field) {
		// Finds the largest count n, toward end, such that adding n units of field to start does
		// not pass end. It first doubles a step until it overshoots, then bisects between 0 and
		// that step. This keeps calendar-aware adds, such as months of unequal length, in charge
		// instead of fixed unit sizes.
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		long startMs = c.getTimeInMillis();
		long targetMs = end.getTime();
		if (startMs < targetMs) {
			// Doubling stops when max overflows to a negative value after 2^30; reaching that
			// point falls through to the RuntimeException below.
			for (int max = 1, min = 0; max >= 0; max <<= 1) {
				c.setTimeInMillis(startMs);
				c.add(field, max);
				long ms = c.getTimeInMillis();
				if (ms == targetMs) {
					return max;
				} else if (ms > targetMs) {

					// Trace with field DAY_OF_MONTH, start 1 Jan 00:00, end 6 Jan 12:00. Steps 1,
					// 2 and 4 stay short and 8 overshoots. Bisection tries 4 (low, so min=4), then
					// 6 (high, so max=6), then 5 (low, so min=5), and returns 5.
					while (max - min > 1) {
						int t = (min + max) / 2;
						c.setTimeInMillis(startMs);
						c.add(field, t);
						long ms1 = c.getTimeInMillis();
						if (ms1 == targetMs) {
							return t;
						} else if (ms1 > targetMs) {
							max = t;
						} else {
							min = t;
						}
					}
					c.setTimeInMillis(startMs);
					c.add(field, min);
					return min;
				}
			}
			// вдруг кол-во дней > 2^31?
			throw new RuntimeException();
		} else if (startMs > targetMs) {
			// Mirror image for an end before start: steps go -1, -2, -4 and so on. The loop ends
			// once repeated shifting makes max zero. The value returned is the one nearest zero
			// that does not go past end.
			for (int max = -1, min = 0; max != 0; max <<= 1) {
				c.setTimeInMillis(startMs);
				c.add(field, max);
				long ms = c.getTimeInMillis();
				if (ms == targetMs) {
					return max;
				} else if (ms < targetMs) {

					// Here max is the more negative bound, so the roles of the comparison are
					// swapped relative to the forward search.
					while (min - max > 1) {
						int t = (min + max) / 2;
						c.setTimeInMillis(startMs);
						c.add(field, t);
						long ms1 = c.getTimeInMillis();
						if (ms1 == targetMs) {
							return t;
						} else if (ms1 < targetMs) {
							max = t;
						} else {
							min = t;
						}
					}
					c.setTimeInMillis(startMs);
					c.add(field, min);
					return min;
				}
			}
			// вдруг кол-во дней > 2^31?
			throw new RuntimeException();
		} else {
			// startMs == targetMs
			c.setTimeInMillis(startMs);
			c.add(field, 0);
			return 0;
		}
	}
}
