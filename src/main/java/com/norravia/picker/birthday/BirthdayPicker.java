package com.norravia.picker.birthday;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.norravia.haopifu.R;
import com.norravia.picker.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择器
 */
public class BirthdayPicker extends FrameLayout {
    /**
     * 上次输出生日
     */
    private String date = "";
    /**
     * 上次输出星座
     */
    private String constellation = "";
    /**
     * 上次输出纯数字生日
     */
    private String number = "";

    /**
     * 默认起始年份
     */
    private int startYear = 1900;
    /**
     * 默认结束年份
     */
    private int endYear = 2016;


    /**
     * custom NumberPickers for the year, month and day fields
     */
    private NumberPicker yearWheel, monthWheel, dayWheel;


    private Calendar mTempDate;

    private Calendar mMinDate;

    private Calendar mMaxDate;

    private Calendar mCurrentDate;

    private Locale mCurrentLocale;

    private String[] mShortMonths;

    private int mNumberOfMonths;

    private long mCurrentTime;


    /**
     * The layout ids are reused: the "hour" wheel holds the month and the "minute" wheel holds the
     * day.
     */
    public BirthdayPicker(Context context) {
        super(context);
        final View view = inflate(context, R.layout.birthday_date_picker, this);
        yearWheel = view.findViewById(R.id.special_date_year);//年
        monthWheel = view.findViewById(R.id.special_date_hour);//月
        dayWheel = view.findViewById(R.id.special_date_minute);//日

        // Must run before anything else touches the calendars, because it creates them all (set to
        // now). It also replaces the default endYear with the current year.
        setCurrentLocale(Locale.getDefault());

        NumberPicker.OnValueChangeListener onChangeListener = (picker, oldVal, newVal) -> {
            // Start from the committed date so fields not being changed keep their values.
            // mTempDate is scratch space shared with setMinDate and setMaxDate.
            mTempDate.setTimeInMillis(mCurrentDate.getTimeInMillis());
            // take care of wrapping of days and months to update greater fields
            if (picker == dayWheel) {
                int maxDayOfMonth = mTempDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Going from the last day to 1, or from 1 to the last day, is read as a single
                // step across the month boundary. The add therefore carries into the month, e.g.
                // Jan 31 -> Feb 1.
                if (oldVal == maxDayOfMonth && newVal == 1) {
                    mTempDate.add(Calendar.DAY_OF_MONTH, 1);
                } else if (oldVal == 1 && newVal == maxDayOfMonth) {
                    mTempDate.add(Calendar.DAY_OF_MONTH, -1);
                } else {
                    mTempDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                }
            } else if (picker == monthWheel) {
                // The same wrap rule for months carries into the year, e.g. Dec -> Jan of the next
                // year.
                if (oldVal == 11 && newVal == 0) {
                    mTempDate.add(Calendar.MONTH, 1);
                } else if (oldVal == 0 && newVal == 11) {
                    mTempDate.add(Calendar.MONTH, -1);
                } else {
                    mTempDate.add(Calendar.MONTH, newVal - oldVal);
                }
            } else if (picker == yearWheel) {
                // Only month and day are kept when the year changes. A lenient Calendar moves Feb
                // 29 to Mar 1 in a non-leap year.
                if (oldVal >= 1900 && newVal >= 1900) {
                    mTempDate.set(Calendar.YEAR, newVal);
                }
            }
            // now set the date to the adjusted one
            setDate(mTempDate.get(Calendar.YEAR), mTempDate.get(Calendar.MONTH),
                    mTempDate.get(Calendar.DAY_OF_MONTH));
            updateSpinners();
        };

        yearWheel.setOnValueChangedListener(onChangeListener);
        monthWheel.setOnValueChangedListener(onChangeListener);
        dayWheel.setOnValueChangedListener(onChangeListener);

        // month
        monthWheel.setMinValue(0);
        // Only the full-year layout is set here. updateSpinners narrows the range and label slice
        // later.
        monthWheel.setMaxValue(mNumberOfMonths - 1);
        monthWheel.setDisplayedValues(mShortMonths);

        // set to default date
        mTempDate.clear();
        mTempDate.set(startYear, 0, 1);
        // Each bound setter skips a value on the same day as the current bound. See setMinDate and
        // setMaxDate.
        setMinDate(mTempDate.getTimeInMillis());
        mTempDate.clear();
        mTempDate.set(endYear, 11, 31);
        setMaxDate(mTempDate.getTimeInMillis());
        // Only the date fields are set, so the time of day at construction carries into
        // mCurrentTime.
        mCurrentDate.set(Calendar.YEAR, 1985);
        mCurrentDate.set(Calendar.MONTH, 0);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, 1);

        init(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置日期数据
     * @param year  年
     * @param month 月
     * @param dayOfMonth 日
     */
    private void setDate(int year, int month, int dayOfMonth) {
        // month is 0-based. The text outputs are built from the date as clamped below.
        mCurrentDate.set(year, month, dayOfMonth);
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        year = mCurrentDate.get(Calendar.YEAR);
        month = mCurrentDate.get(Calendar.MONTH);
        dayOfMonth = mCurrentDate.get(Calendar.DAY_OF_MONTH);
        // Seconds, not milliseconds.
        mCurrentTime = mCurrentDate.getTimeInMillis() / 1000L;
        calNumber(year, month, dayOfMonth);
        date = getBirthdayText(year, month + 1, dayOfMonth);
        constellation = getConstellation(month + 1, dayOfMonth);
    }

    /**
     * 计算纯数字生日
     * @param year  年
     * @param month 月
     * @param dayOfMonth    日
     */
    private void calNumber(int year, int month, int dayOfMonth) {
        // month is 0-based here, e.g. (1985, 0, 1) -> "19850101".
        number = "" + year;
        if (month + 1 < 10) {
            number += ("0" + (month + 1));
        } else {
            number += (month + 1);
        }
        if (dayOfMonth < 10) {
            number += ("0" + dayOfMonth);
        } else {
            number += dayOfMonth;
        }
    }

    /**
     * return 根据生日日期得到所在的星座
     *
     * @param month 月 (1-12)
     * @param day   日
     */
    public static String getConstellation(int month, int day) {
        // Stays empty when month is outside 1-12. The ranges do not overlap, so at most one branch
        // assigns.
        String star = "";

        // Boundary example: Jan 19 is 摩羯座 and Jan 20 is 水瓶座.
        if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
            star = "水瓶座";
        }
        if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
            star = "双鱼座";
        }
        if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
            star = "白羊座";
        }
        if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
            star = "金牛座";
        }
        if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
            star = "双子座";
        }
        if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
            star = "巨蟹座";
        }
        if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
            star = "狮子座";
        }
        if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
            star = "处女座";
        }
        if ((month == 9 && day >= 23) || (month == 10 && day <= 22)) {
            star = "天秤座";
        }
        if ((month == 10 && day >= 23) || (month == 11 && day <= 21)) {
            star = "天蝎座";
        }
        if ((month == 11 && day >= 22) || (month == 12 && day <= 21)) {
            star = "射手座";
        }
        if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
            star = "摩羯座";
        }
        return star;
    }

    /**
     * 获取生日
     * @return birthday   例如：1985.01.01
     */
    public String getDate() {
        return date;
    }

    /**
     * 获取星座
     */
    public String getConstellation() {
        return constellation;
    }

    private void setCurrentLocale(Locale locale) {
        // On the first call mCurrentLocale is null, so this never returns early then.
        if (locale.equals(mCurrentLocale)) {
            return;
        }

        mCurrentLocale = locale;
        // Each calendar is rebuilt for the locale and keeps its instant. A null calendar starts at
        // now.
        mTempDate = getCalendarForLocale(mTempDate, locale);
        mMinDate = getCalendarForLocale(mMinDate, locale);
        mMaxDate = getCalendarForLocale(mMaxDate, locale);
        mCurrentDate = getCalendarForLocale(mCurrentDate, locale);
        endYear = mCurrentDate.get(Calendar.YEAR);

        // 12 for the Gregorian calendar.
        mNumberOfMonths = mTempDate.getActualMaximum(Calendar.MONTH) + 1;
        // Uses the default locale, not the locale argument. The array can hold an empty 13th
        // entry, which updateSpinners never slices in.
        mShortMonths = new DateFormatSymbols().getShortMonths();
        if (usingNumericMonths()) {
            mShortMonths = new String[mNumberOfMonths];
            for (int i = 0; i < mNumberOfMonths; i++) {
                // e.g. i = 0 -> "1月".
                mShortMonths[i] = String.format("%d", i + 1)+"月";
            }
        }
    }

    /**
     * Gets a calendar for locale bootstrapped with the value of a given calendar.
     *
     * @param oldCalendar The old calendar.
     * @param locale The locale.
     */
    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        Calendar newCalendar;
        if (oldCalendar == null) {
            newCalendar = Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
        }
        return newCalendar;
    }

    /**
     * @return Whether the short month names are numeric.
     */
    private boolean usingNumericMonths() {
        // Only the first character of the first month name is tested.
        return Character.isDigit(mShortMonths[0].charAt(0));
    }

    private void updateSpinners() {
        // set the spinner ranges respecting the min and max dates
        if (mCurrentDate.equals(mMinDate)) {
            // At the lower bound the day runs from the bound's day to month end, and the month
            // from the bound's month to 11.
            dayWheel.setMinValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
            dayWheel.setMaxValue(
                    mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayWheel.setWrapSelectorWheel(false);
            // Labels are cleared before the range changes and set again below, once they match the
            // new range.
            monthWheel.setDisplayedValues(null);
            monthWheel.setMinValue(mCurrentDate.get(Calendar.MONTH));
            monthWheel.setMaxValue(
                    mCurrentDate.getActualMaximum(Calendar.MONTH));
            monthWheel.setWrapSelectorWheel(false);
        } else if (mCurrentDate.equals(mMaxDate)) {
            // At the upper bound the day runs from 1 to the bound's day, and the month from 0 to
            // the bound's month.
            dayWheel.setMinValue(mCurrentDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            dayWheel.setMaxValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
            dayWheel.setWrapSelectorWheel(false);
            monthWheel.setDisplayedValues(null);
            monthWheel.setMinValue(mCurrentDate.getActualMinimum(Calendar.MONTH));
            monthWheel.setMaxValue(mCurrentDate.get(Calendar.MONTH));
            monthWheel.setWrapSelectorWheel(false);
        } else {
            dayWheel.setMinValue(1);
            dayWheel.setMaxValue(mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayWheel.setWrapSelectorWheel(false);
            monthWheel.setDisplayedValues(null);
            monthWheel.setMinValue(0);
            monthWheel.setMaxValue(11);
            monthWheel.setWrapSelectorWheel(false);
        }

        // make sure the month names are a zero based array
        // with the months in the month spinner
        String[] displayedValues = Arrays.copyOfRange(mShortMonths,
                monthWheel.getMinValue(), monthWheel.getMaxValue() + 1);
        monthWheel.setDisplayedValues(displayedValues);

        // year spinner range does not change based on the current date
        yearWheel.setMinValue(mMinDate.get(Calendar.YEAR));
        yearWheel.setMaxValue(mMaxDate.get(Calendar.YEAR));
        yearWheel.setWrapSelectorWheel(false);

        // set the spinner values
        yearWheel.setValue(mCurrentDate.get(Calendar.YEAR));
        monthWheel.setValue(mCurrentDate.get(Calendar.MONTH));
        dayWheel.setValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));

        // The formatters are set again on every update, e.g. 1985 -> "1985年".
        yearWheel.setFormatter(value -> {
            return value+"年";
        });
        dayWheel.setFormatter(value -> {
            return value+"日";
        });
    }

    /**
     * monthOfYear is 0-based.
     */
    public void init(int year, int monthOfYear, int dayOfMonth){
        setDate(year,monthOfYear,dayOfMonth);
        updateSpinners();
    }

    /**
     * Sets the maximal date supported by this picker in
     * milliseconds since January 1, 1970 00:00:00.
     * <p/>
     * param maxDate The maximal supported date.
     */
    public void setMaxDate(long maxDate) {
        mTempDate.setTimeInMillis(maxDate);
        // A value on the same day as the current max changes nothing.
        if (mTempDate.get(Calendar.YEAR) == mMaxDate.get(Calendar.YEAR)
                && mTempDate.get(Calendar.DAY_OF_YEAR) == mMaxDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        mMaxDate.setTimeInMillis(maxDate);
        // Clamps the current date into the new range.
        if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        updateSpinners();
    }

    /**
     * Sets the minimal date supported by this picker in
     * milliseconds since January 1, 1970 00:00:00.
     * <p/>
     * param minDate The minimal supported date.
     */
    public void setMinDate(long minDate) {

        mTempDate.setTimeInMillis(minDate);
        // Same rule as setMaxDate: a value on the same day as the current min changes nothing.
        if (mTempDate.get(Calendar.YEAR) == mMinDate.get(Calendar.YEAR)
                && mTempDate.get(Calendar.DAY_OF_YEAR) == mMinDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        mMinDate.setTimeInMillis(minDate);
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        }
        updateSpinners();
    }

    /**
     * 获取生日 纯数字 eg:19850101
     * @return number 字符串型
     */
    public String getNumber() {
        return number;
    }

    /**
     * 获取生日 类似：1985.01.01
     * @param year      年
     * @param month     月
     * @param day       日
     * @return  前端使用的生日格式
     */
    private String getBirthdayText(int year, int month, int day) {
        // month is 1-based here and is padded to two digits, as is day, e.g. (1985, 1, 1) ->
        // "1985.01.01".
        String text = "";
        if (month < 10 && day < 10) {
            text = year + ".0" + month + ".0" + day;
        } else if (month < 10 && day >= 10) {
            text = year + ".0" + month + "." + day;
        } else if (month >= 10 && day < 10) {
            text = year + "." + month + ".0" + day;
        } else {
            text = year + "." + month + "." + day;
        }

        return text;
    }

    /**
     * 获取当前生日的时间戳（秒）
     */
    public long getCurrentTime() {
        return mCurrentTime;
    }
}
