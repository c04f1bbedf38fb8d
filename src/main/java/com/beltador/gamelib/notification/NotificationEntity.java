/*
 * Holds one local notification request as fastjson fills it: the text to show, an icon name, an
 * extra string passed through to the launch intent, and one trigger, either a delay in seconds or
 * a DateComponent. paramValid returns a message for the first problem found, or null when the
 * entity may be scheduled.
 */
package com.beltador.gamelib.notification;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class NotificationEntity {

    /**
     * 标题
     */
    @JSONField(name = "title")
    private String title;

    /**
     * 副标题
     */
    @JSONField(name = "subtitle")
    private String subtitle;

    /**
     * 内容
     */
    @JSONField(name = "body")
    private String body;

    /**
     * 通知附加信息
     */
    @JSONField(name = "extra")
    private String extra;

    /**
     * 触发延时时间（秒），设置该字段后，从当前往后增加N秒钟后触发通知，注意，跟 dateTime二选一，不能同时存在
     */
    @JSONField(name = "timeInterval")
    private int timeInterval = -1;

    /**
     * 触发日期信息
     */
    @JSONField(name = "dateTime")
    private DateComponent dateTime;

    /**
     * 通知图标名称
     */
    @JSONField(name = "iconName")
    private String iconName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public DateComponent getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateComponent dateTime) {
        this.dateTime = dateTime;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * 判断参数合法性
     */

    public String paramValid() {
        // Problems are returned as text rather than thrown; NotificationHelper.addNotification
        // sends that text back with code -4.
        if (TextUtils.isEmpty(title)) {
            return "title is null";
        }
        if (TextUtils.isEmpty(body)) {
            return "body is null";
        }
        // A dateTime counts only when its own paramsValid passes. So timeInterval 10 with an
        // invalid dateTime is accepted here, and the delay is the trigger used.
        if ((timeInterval >= 0) && (dateTime!=null && dateTime.paramsValid())){
            return "Only one of timeInterval and dateTime can be legal";
        }
        // Rejected when neither trigger is usable: timeInterval is negative (the default is -1)
        // and dateTime is missing or fails its checks.
        if (timeInterval < 0 && (dateTime == null || !dateTime.paramsValid())) {
            return "should input timeInterval or dateTime";
        }
        return null;
    }

}
