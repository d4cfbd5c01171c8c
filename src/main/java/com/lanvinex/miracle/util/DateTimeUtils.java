/*
 * Turns second-based timestamps into text: fixed patterns, relative phrases such as N minutes
 * before or after, and day, month and year labels on three TextViews. The relative methods set two
 * Calendars in the default time zone and subtract their year, month, day-of-month, hour and minute
 * fields one by one. The first field that differs picks the output, not the true elapsed time.
 * Localized words come from the context held by AppConfig. loadLocalizedStrings must run before
 * setRelativeDateLabels, because MONTH_NAMES stays null until then.
 */
package com.lanvinex.miracle.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvinex.miracle.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间相关操作类<br>
 * 方法参数值类型为int时候，是指秒时间编号 TimeCode
 * 
 */
public class DateTimeUtils {

	/*
	 * 包含时间点的各种日期格式 分类内可忽略顺序
	 */
	public final static String DOT_DATE_PATTERN = "yyyy.MM.dd";
	public final static String DASH_DATE_PATTERN = "yyyy-MM-dd";
	public final static String DOT_DATE_MINUTE_PATTERN = "yyyy.MM.dd HH:mm";
	public final static String DASH_DATETIME_SECOND_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public final static String SHORT_DOT_MONTH_DAY_TIME_PATTERN = "MM.dd HH:mm";
	public final static String CHINESE_MONTH_DAY_TIME_PATTERN = "MM月dd日HH:mm";
	/**
	 * Same pattern as DOT_DATE_MINUTE_PATTERN.
	 */
	public static final String DOT_DATE_MINUTE_ALT_PATTERN = "yyyy.MM.dd HH:mm";

	/**
	 * Non-final default that loadLocalizedStrings overwrites with a resource string, as it does
	 * the two patterns below.
	 */
	public static String MONTH_DAY_TEXT = "MM月dd日";

	public static String YEAR_MONTH_DAY_TEXT = "yyyy年MM月dd日";

	public static String YEAR_MONTH_DAY_TIME_TEXT = "yyyy年MM月dd日 HH:mm";

	/**
	 * Indexed by Calendar.MONTH, which runs from 0 to 11, so the month array resource needs at
	 * least twelve entries.
	 */
	private static String[] MONTH_NAMES;

	/**
	 * Reads from the context held by AppConfig, so that context must be set first. Each call
	 * replaces the three text patterns and MONTH_NAMES.
	 */
	public static void loadLocalizedStrings() {
		Context ctx = AppConfig.getInstance().getContext();

		MONTH_DAY_TEXT = ctx.getString(R.string.date_month_day);
		YEAR_MONTH_DAY_TEXT = ctx.getString(R.string.date_year_month_day);

		YEAR_MONTH_DAY_TIME_TEXT = ctx.getString(R.string.date_custom);

		MONTH_NAMES = ctx.getResources().getStringArray(R.array.month);

	}

	/**
	 * (TimeCode -> 自定义格式)
	 * 
	 * @param timeInSeconds
	 * @param format
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(int timeInSeconds, String format) {
		// 如果为-1，返回""
		if (timeInSeconds == -1) {
			return "";
		}

		// The 1000L literal widens the product to long, so the int never overflows. -1 is the only
		// sentinel that yields "".
		Date date = new Date(timeInSeconds * 1000L);
		// A new SimpleDateFormat on each call uses the default time zone and locale, and no
		// instance of that non-thread-safe class is shared between callers.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

		return simpleDateFormat.format(date);
	}

	/**
	 * (秒时间 -> 自定义格式)
	 * 
	 * @param timeInSeconds
	 * @param format
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(long timeInSeconds, String format) {
		if (timeInSeconds == -1) {
			return "";
		}

		// Multiplying by 1000L turns seconds into the milliseconds Date expects: 86400 becomes
		// 86,400,000, one day after the epoch.
		Date date = new Date(timeInSeconds * 1000L);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	/** The time between two second values as text, as describeRelativeTime. */
	public static String formatTimestamp(int newerdata, int olderdata) {
		return describeRelativeTime(newerdata, olderdata);
	}

	/** A second value in the given format, as formatTimestamp. */
	public static String formatDate(long timeInSeconds, String format) {
		return formatTimestamp(timeInSeconds, format);
	}

	/**
	 * 根据给出的秒时间算出到现在过了多少年
	 * 
	 * @param timeInSec
	 *            秒时间
	 * @return 年数，不小于0
	 */
	public static int yearsSince(int timeInSec) {
		// 如果为0的话，就返回0年
		if (timeInSec == 0) {
			return 0;
		}
		// 把秒转换为毫秒
		long timeInMillies = (long) timeInSec * 1000L;
		Date date = new Date(timeInMillies);
		// 创建当前系统时间实例
		Calendar nowDate = Calendar.getInstance();
		Calendar originalDate = Calendar.getInstance();
		// 将日期放入日历实例
		originalDate.setTime(date);

		// 计算出过了多少年
		int year = nowDate.get(Calendar.YEAR) - originalDate.get(Calendar.YEAR);

		// Only the year fields are compared, so a time in the last days of the previous year
		// already counts as 1 year. A future time gives a negative difference, which is clamped to
		// 0 here.
		year = (year > 0) ? year : 0;

		return year;
	}

	/**
	 * Unlike the other methods, this takes milliseconds, because Date(long) reads its argument
	 * that way. It adds the length of each whole year from day1's year up to, but not including,
	 * day2's year, then adds the day-of-year difference.
	 */
	public static int daysBetween(long day1, long day2) {
		Date date1 = new Date(day1);
		Date date2 = new Date(day2);
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);

		int cDayOfYear = cal1.get(Calendar.DAY_OF_YEAR);
		int oDayOfYear = cal2.get(Calendar.DAY_OF_YEAR);
		int cYear = cal1.get(Calendar.YEAR);
		int oYear = cal2.get(Calendar.YEAR);

		if (cYear != oYear) {
			int days = 0;
			for (int i = cYear; i < oYear; i++) {
				// Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by 400.
				if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
					days += 366;
				} else {
					days += 365;
				}
			}
			// Example: day1 on day 360 of a 365-day year and day2 on day 5 of the next year gives
			// 365 + (5 - 360) = 10.
			return days + (oDayOfYear - cDayOfYear);
		}

		else {
			return oDayOfYear - cDayOfYear;
		}
	}

	/**
	 * 根据两个时间秒，来计算时间的相关度<br>
	 * 
	 * 年或月不同时，显示较早时间的日期:yyyy-MM-dd<br>
	 * 日相差1到3天时，显示:N 天前，否则显示日期<br>
	 * 时不同时，显示:N 小时前 或 N 小时后<br>
	 * 分不同时，显示:N 分钟前 或 N 分钟后<br>
	 * 否则显示:刚刚<br>
	 * 
	 * @param newerdata
	 *            最近时间
	 * @param olderdata
	 *            较早时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String describeRelativeTime(int newerdata, int olderdata) {
		Calendar tech = Calendar.getInstance();
		Calendar cn = Calendar.getInstance();
		// Parsing the int's decimal text back as a long only widens it, so the product with 1000L
		// is computed in long.
		tech.setTime(new Date(Long.parseLong(String.valueOf(olderdata))
				* 1000L));
		cn.setTime(new Date(Long.parseLong(String.valueOf(newerdata)) * 1000L));

		// 相关的类型分别求差
		int da = cn.get(Calendar.YEAR) - tech.get(Calendar.YEAR);
		int ma = cn.get(Calendar.MONTH) - tech.get(Calendar.MONTH);
		int pi = cn.get(Calendar.DAY_OF_MONTH) - tech.get(Calendar.DAY_OF_MONTH);
		int ni = cn.get(Calendar.HOUR_OF_DAY) - tech.get(Calendar.HOUR_OF_DAY);
		int fen = cn.get(Calendar.MINUTE) - tech.get(Calendar.MINUTE);

		// A year or month difference prints the older date in DASH_DATE_PATTERN, whatever the
		// other fields hold.
		if (da != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(DASH_DATE_PATTERN);
			return sdf.format(tech.getTime());
		}
		if (ma != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(DASH_DATE_PATTERN);
			return sdf.format(tech.getTime());
		}
		// Only day gaps of 1 to 3 give the tianqian_text phrase; a larger gap, or a negative one,
		// prints the date. Example: older at 23:50 on the 4th and newer at 00:10 on the 5th gives
		// pi = 1, so the result is "1 " plus tianqian_text, though only twenty minutes passed.
		if (pi != 0) {
			if (pi > 0 && pi < 4) {
				return pi
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.tianqian_text);
			}
			SimpleDateFormat sdf = new SimpleDateFormat(DASH_DATE_PATTERN);
			return sdf.format(tech.getTime());
		}
		// On the same day, the sign of the hour difference chooses xiaoshiqian_text or
		// xiaoshihou_text, and a negative count is printed as its absolute value. 10:59 against
		// 11:01 gives ni = 1, though only two minutes passed.
		if (ni != 0) {
			if (ni > 0) {
				return ni
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.xiaoshiqian_text);
			} else {
				return -ni
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.xiaoshihou_text);
			}
		}
		// Within the same hour, older at :20 and newer at :45 give fen = 25, so the result is "25
		// " plus fenzhongqian_text.
		if (fen != 0) {
			if (fen > 0) {
				return fen
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.fenzhongqian_text);
			} else {
				return -fen
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.fenzhonghou_text);
			}

		}
		// Reached only when year, month, day, hour and minute all match, so seconds never matter.
		return AppConfig.getInstance().getContext()
				.getString(R.string.ganggang_text);
	}

	/**
	 * 同 describeRelativeTime，但显示日期时使用指定的格式
	 * 
	 * @param newerdata
	 *            最近时间
	 * @param older
	 *            较早时间
	 * @param format
	 *            日期格式
	 * @return
	 */
	public static String describeRelativeTimeWithFormat(int newerdata,
			int older, String format) {
		// Follows describeRelativeTime step by step; only the date fallbacks use the caller's
		// format instead of DASH_DATE_PATTERN.
		Calendar tech = Calendar.getInstance();
		Calendar cn = Calendar.getInstance();
		tech.setTime(new Date(Long.parseLong(String.valueOf(older)) * 1000L));
		cn.setTime(new Date(Long.parseLong(String.valueOf(newerdata)) * 1000L));

		int da = cn.get(Calendar.YEAR) - tech.get(Calendar.YEAR);
		int ma = cn.get(Calendar.MONTH) - tech.get(Calendar.MONTH);
		int pi = cn.get(Calendar.DAY_OF_MONTH) - tech.get(Calendar.DAY_OF_MONTH);
		int ni = cn.get(Calendar.HOUR_OF_DAY) - tech.get(Calendar.HOUR_OF_DAY);
		int fen = cn.get(Calendar.MINUTE) - tech.get(Calendar.MINUTE);

		if (da != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(tech.getTime());
		}
		if (ma != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(tech.getTime());
		}
		if (pi != 0) {
			if (pi > 0 && pi < 4) {
				return pi
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.tianqian_text);
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(tech.getTime());
		}
		if (ni != 0) {
			if (ni > 0) {
				return ni
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.xiaoshiqian_text);
			} else {
				return -ni
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.xiaoshihou_text);
			}
		}
		if (fen != 0) {
			if (fen > 0) {
				return fen
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.fenzhongqian_text);
			} else {
				return -fen
						+ " "
						+ AppConfig.getInstance().getContext()
								.getString(R.string.fenzhonghou_text);
			}

		}
		return AppConfig.getInstance().getContext()
				.getString(R.string.ganggang_text);
	}

	/**
	 * 把较早时间显示到日、月、年三个文本上：<br>
	 * 不同年时显示 日、月、年 <br>
	 * 同年不同月或相差多于一天时显示 日、月 <br>
	 * 相差一天时显示 昨天 <br>
	 * 同一天时显示 今天
	 * 
	 * @param newerdate
	 * @param older
	 * @param dayText
	 * @param monthText
	 * @param yearText
	 */
	@SuppressLint("SimpleDateFormat")
	public static void setRelativeDateLabels(int newerdate, int older,
			TextView dayText, TextView monthText, TextView yearText) {

		// The labels are filled from the older time only; newerdate only decides which labels are
		// shown.
		Calendar tech = Calendar.getInstance();
		Calendar cn = Calendar.getInstance();
		tech.setTime(new Date(Long.parseLong(String.valueOf(older)) * 1000L));
		cn.setTime(new Date(Long.parseLong(String.valueOf(newerdate)) * 1000L));

		int da = cn.get(Calendar.YEAR) - tech.get(Calendar.YEAR);
		int ma = cn.get(Calendar.MONTH) - tech.get(Calendar.MONTH);
		int pi = cn.get(Calendar.DAY_OF_MONTH) - tech.get(Calendar.DAY_OF_MONTH);
		int ni = cn.get(Calendar.HOUR_OF_DAY) - tech.get(Calendar.HOUR_OF_DAY);
		int fen = cn.get(Calendar.MINUTE) - tech.get(Calendar.MINUTE);

		// Different year: the day, the localized month name and the year are all shown.
		if (da != 0) {
			SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
			SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
			int month = tech.get(Calendar.MONTH);
			applyDateLabels(sdfDay.format(tech.getTime()), MONTH_NAMES[month],
					sdfYear.format(tech.getTime()), dayText, monthText, yearText);

			return;
		}
		// Same year, different month: passing null as the year hides the year label.
		if (ma != 0) {
			SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
			int month = tech.get(Calendar.MONTH);
			applyDateLabels(sdfDay.format(tech.getTime()), MONTH_NAMES[month],
					null, dayText, monthText, yearText);

			return;
		}
		if (pi != 0) {
			// Only a one-day gap within the same month shows the yesterday string, with month and
			// year hidden. Any other nonzero gap shows day and month.
			if (pi > 0 && pi < 2) {
				applyDateLabels(AppConfig.getInstance().getContext()
						.getString(R.string.yesterday), null, null, dayText,
						monthText, yearText);
				return;
			}
			SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
			int month = tech.get(Calendar.MONTH);
			applyDateLabels(sdfDay.format(tech.getTime()), MONTH_NAMES[month],
					null, dayText, monthText, yearText);
			return;
		}
		// The same year, month and day shows the today string, whatever the hour and minute.
		applyDateLabels(AppConfig.getInstance().getContext()
				.getString(R.string.today), null, null, dayText, monthText,
				yearText);
	}

	/**
	 * A null or empty month or year hides its view with GONE, and a later non-empty value makes it
	 * visible again. The day view's visibility is never changed.
	 */
	private static void applyDateLabels(String day, String month, String year,
			TextView dayText, TextView monthText, TextView yearText) {
		if (TextUtils.isEmpty(month)) {
			monthText.setVisibility(View.GONE);
		} else {
			monthText.setVisibility(View.VISIBLE);
			monthText.setText(month);
		}

		if (TextUtils.isEmpty(year)) {
			yearText.setVisibility(View.GONE);
		} else {
			yearText.setVisibility(View.VISIBLE);
			yearText.setText(year);
		}

		dayText.setText(day);
	}

	/**
	 * 两个时间的日(月中的日)相差数加一
	 * 
	 * @param newerdata
	 * @param olderdata
	 * @return 天数
	 */
	public static String inclusiveDayCount(int newerdata, int olderdata) {
		Calendar tech = Calendar.getInstance();
		Calendar cn = Calendar.getInstance();
		tech.setTime(new Date(Long.parseLong(String.valueOf(olderdata))
				* 1000L));
		cn.setTime(new Date(Long.parseLong(String.valueOf(newerdata)) * 1000L));

		// Only the day-of-month fields are compared: the 3rd and the 5th give 5 - 3 + 1 = "3".
		int da = cn.get(Calendar.DAY_OF_MONTH) - tech.get(Calendar.DAY_OF_MONTH);

		return String.valueOf(da + 1);
	}

	/**
	 * 当天且时不同：HH:mm；当天且分不同：N 分钟前/后；否则：刚刚<br>
	 * 不是当天：yyyy-MM-dd
	 * 
	 * @param timeInsecond
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String describeTimeAgo(int timeInsecond) {
		// cn stays at the current time, so the given second value is compared with now.
		Calendar cn = Calendar.getInstance();
		Calendar tech = Calendar.getInstance();
		tech.setTime(new Date(Long.parseLong(String.valueOf(timeInsecond))
				* 1000L));

		int da = cn.get(Calendar.YEAR) - tech.get(Calendar.YEAR);
		int ma = cn.get(Calendar.MONTH) - tech.get(Calendar.MONTH);
		int pi = cn.get(Calendar.DAY_OF_MONTH) - tech.get(Calendar.DAY_OF_MONTH);
		int ni = cn.get(Calendar.HOUR_OF_DAY) - tech.get(Calendar.HOUR_OF_DAY);
		int fen = cn.get(Calendar.MINUTE) - tech.get(Calendar.MINUTE);

		// The same year and month with a day difference below 1 counts as the same day. In that
		// case any hour difference prints only the given time as HH:mm.
		if (da == 0 && ma == 0 && pi < 1) {// 当天
			if (ni != 0)
				return new SimpleDateFormat("HH:mm").format(tech.getTime());
			if (fen != 0) {
				if (fen > 0) {
					return fen
							+ " "
							+ AppConfig.getInstance().getContext()
									.getString(R.string.fenzhongqian_text);
				} else {
					return -fen
							+ " "
							+ AppConfig.getInstance().getContext()
									.getString(R.string.fenzhonghou_text);
				}
			}
			return AppConfig.getInstance().getContext()
					.getString(R.string.ganggang_text);
		}
		// Every other case prints the full date.
		return new SimpleDateFormat("yyyy-MM-dd").format(tech.getTime());
	}

	/**
	 * 例如：
	 * 日期字符串：2015-01-18 23:59:20 <br>
	 * 提取：2015-01-18
	 * 
	 * @param datetime 被提取的日期字符串
	 * @return 返回日期部分，只有年月日
	 */
	public static String extractDatePart(String datetime) {
		try {
			// Splits on a single space and keeps the first piece, so "abc def" gives "abc" and
			// text without a space comes back whole. A null input throws, the exception is caught,
			// and null is returned.
			String[] dateArr = datetime.split(" ");
			if (dateArr != null && dateArr.length > 0) {
				return dateArr[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datetime;
	}

}
