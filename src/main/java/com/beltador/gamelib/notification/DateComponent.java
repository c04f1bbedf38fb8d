/*
 * Describes when a notification fires, as optional calendar fields kept as strings and filled by
 * fastjson under their JSONField names. getFirstTime lays the fields that are set over the current
 * time. getInterval picks a repeat period from the coarsest field present, and getFirstTime uses
 * that period to push a past time forward. paramsValid requires minute and second and checks that
 * each field present is in range; NotificationHelper runs it, through
 * NotificationEntity.paramValid, before anything is scheduled.
 */
package com.beltador.gamelib.notification;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Calendar;

public class DateComponent {

    @JSONField(name = "year")
    private String year;

    @JSONField(name = "month")
    private String month;

    @JSONField(name = "day")
    private String day;

    @JSONField(name = "hour")
    private String hour;

    @JSONField(name = "minute")
    private String minute;

    @JSONField(name = "second")
    private String second;

    @JSONField(name = "weekday")
    private String weekday;


    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    /**
     * 获取第一次需触发的时间
     */
    public long getFirstTime() {
        // Fields left empty keep the current time's value, and milliseconds are never reset. For
        // example, hour 9, minute 30 and second 0 evaluated at 10:00 give today at 09:30:00 plus
        // the current milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        if (!TextUtils.isEmpty(year)) {
            calendar.set(Calendar.YEAR, Integer.parseInt(year));
        }
        if (!TextUtils.isEmpty(month)) {
            // Calendar months are zero-based, so a month string of 1 becomes Calendar.JANUARY,
            // which is 0.
            calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        }
        if (!TextUtils.isEmpty(day)) {
            calendar.set(Calendar.DATE, Integer.parseInt(day));
        }
        if (!TextUtils.isEmpty(hour)) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        }
        if (!TextUtils.isEmpty(minute)) {
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        }
        if (!TextUtils.isEmpty(second)) {
            calendar.set(Calendar.SECOND, Integer.parseInt(second));
        }
        if (!TextUtils.isEmpty(weekday)) {
            // DAY_OF_WEEK uses Calendar numbering, 1 for Sunday through 7 for Saturday, which is
            // the 1 to 7 range paramsValid accepts.
            calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(weekday));
        }
        long interval = getInterval();
        long firstTime = calendar.getTimeInMillis();
        //设置需要触发的时间小于当前时间，说明已经过去了，需要自动延后
        while (firstTime < System.currentTimeMillis() && TextUtils.isEmpty(year)) {
            firstTime += interval;
        }
        return firstTime;
    }

    /**
     * 获取最小重复触发间隔，单位ms
     */
    public long getInterval() {
        // The first non-empty field in the order month, weekday, day, hour, minute, second decides
        // the period, and month and day use fixed lengths rather than real calendar months. For
        // example, day 15 with hour 8 gives the 30-day value.
        if (!TextUtils.isEmpty(month)) {
            //一年一次（365天）
            return 31536000000L;
        } else if (!TextUtils.isEmpty(weekday)) {
            //一周一次
            return DateUtils.WEEK_IN_MILLIS;
        } else if (!TextUtils.isEmpty(day)) {
            //一月一次（30天）
            return 2592000000L;
        } else if (!TextUtils.isEmpty(hour)) {
            //一天一次
            return DateUtils.DAY_IN_MILLIS;
        } else if (!TextUtils.isEmpty(minute)) {
            //一小时一次
            return DateUtils.HOUR_IN_MILLIS;
        } else if (!TextUtils.isEmpty(second)) {
            //一分钟一次
            return DateUtils.MINUTE_IN_MILLIS;
        }
        // Reached only when none of month, weekday, day, hour, minute or second is set, and
        // paramsValid rejects that case.
        return 0;
    }


    /**
     * 判断日期参数合法性
     */

    public boolean paramsValid() {
        try {
            // Because minute and second are required, any component that passes this check gets a
            // non-zero interval from getInterval.
            if (TextUtils.isEmpty(minute) || TextUtils.isEmpty(second)) {
                return false;
            }
            if (!TextUtils.isEmpty(year)) {
                // Year has only a lower bound; a later year is not limited here.
                if (Integer.parseInt(year) < 1970) {
                    //年数不能小于1970年
                    return false;
                }
            }
            if (!TextUtils.isEmpty(month)) {
                //月份 为1-12月
                if (Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(day)) {
                //日数 为1-31号
                if (Integer.parseInt(day) < 1 || Integer.parseInt(day) > 31) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(hour)) {
                //小时 为0-23
                if (Integer.parseInt(hour) < 0 || Integer.parseInt(hour) > 23) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(minute)) {
                //分钟 为 0-59
                if (Integer.parseInt(minute) < 0 || Integer.parseInt(minute) > 59) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(second)) {
                //秒 为 0-59
                if (Integer.parseInt(second) < 0 || Integer.parseInt(second) > 59) {
                    return false;
                }
            }
            // The weekday test returns its own result and ends validation; since it is the last
            // field, this matches falling through to true.
            if (!TextUtils.isEmpty(weekday)) {
                // 星期几 为1-7
                return Integer.parseInt(weekday) >= 1 && Integer.parseInt(weekday) <= 7;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
