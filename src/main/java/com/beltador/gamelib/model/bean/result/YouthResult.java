/*
 * Describes a youth anti-addiction check result mapped by fastjson, holding the server's limit,
 * curfew, age, guest and online-time values under the KEY_ constants and literal key names.
 * getLimitType derives the limit category from the raw limit and loginban values rather than
 * reading the stored limitType field. asResult and export turn the object back into a JSONObject
 * through a fastjson serialize-and-parse round trip. Several getters pass their field through
 * Converts.unbox before returning it.
 */
package com.beltador.gamelib.model.bean.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.utils.Converts;

public class YouthResult extends BaseResult {
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_LIMIT_TYPE = "limitType";
    public static final String KEY_LOGINBAN = "loginban";
    public static final String KEY_AGE = "age";
    /**
     * 未限制
     */
    public static final int LIMIT_UNLIMITED = 0;
    /**
     * 在线时长超限
     */
    public static final int LIMIT_TIMEOUT = 1;
    /**
     * 宵禁中
     */
    public static final int LIMIT_LOGIN_BAN = 2;
    /**
     * 年龄18+限制
     */
    public static final int LIMIT_18 = 3;
    /**
     * Deprecated aliases holding the same values as LIMIT_UNLIMITED, LIMIT_TIMEOUT and
     * LIMIT_LOGIN_BAN.
     */
    @Deprecated
    public static final int NORMAL = 0;
    @Deprecated
    public static final int ONLINE_OUT = 1;
    @Deprecated
    public static final int LOGIN_BAN = 2;

    private static final String[] contents = new String[]{"未限制", "在线时长超限", "宵禁中"};

    @JSONField(name = KEY_TITLE)
    private String title;
    @JSONField(name = KEY_CONTENT)
    private String content;
    /**
     * Raw server limit flag; getLimitType treats only 1 as an online-time overrun, and only when
     * loginban is neither 1 nor 2.
     */
    @JSONField(name = KEY_LIMIT)
    private transient Integer limit;
    /**
     * 1在线时长超限，2宵禁中，3年龄18+，0未限制
     */
    @JSONField(name = KEY_LIMIT_TYPE)
    private Integer limitType;
    /**
     * Raw loginban code read by getLimitType: 1 maps to the curfew category, 2 to the 18+ age
     * limit.
     */
    @JSONField(name = KEY_LOGINBAN)
    private transient Integer loginban;
    @JSONField(name = KEY_AGE)
    private transient Integer age;
    @JSONField(name = "time")
    private transient Long time;
    @JSONField(name = "is_guest")
    private Integer isGuest;
    @JSONField(name = "hasrealinfo")
    private Integer isVaild;
    @JSONField(name = "is_holiday")
    private Integer isHoliday;
    @JSONField(name = "onlinetoday")
    private Integer onlineToday;
    @JSONField(name = "remaintoday")
    private Integer remainOnline;
    @JSONField(name = "loginbanbeg")
    private String curfewStartTime;
    @JSONField(name = "loginbanend")
    private String curfewEndTime;
    @JSONField(name = "authstatus")
    private Integer authstatus;

    public Integer getLimitType() {
        // Returns null only when neither raw field was set, so an unknown state stays distinct
        // from unlimited. loginban is checked before limit: limit=1 with loginban=1 gives 2,
        // limit=1 with loginban=0 gives 1, and limit=0 with loginban=2 gives 3.
        if (limit != null || loginban != null) {
            int lim = Converts.unbox(limit);
            int banlogin = Converts.unbox(loginban);
            if (banlogin == 1) {
                return LIMIT_LOGIN_BAN;
            } else if (banlogin == 2) {
                return LIMIT_18;
            } else {
                if (lim == 1) {
                    return LIMIT_TIMEOUT;
                }
                return LIMIT_UNLIMITED;
            }
        }
        return null;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same as asResult; each call builds a fresh JSONObject, so edits to it do not reach this
     * object.
     */
    public JSONObject export() {
        return asResult();
    }

    public JSONObject asResult() {
        // Serializes with fastjson and parses the text back, so the keys follow the @JSONField
        // names and the getters fastjson picks up.
        return JSON.parseObject(JSON.toJSONString(this));
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getLoginban() {
        return loginban;
    }

    public void setLoginban(Integer loginban) {
        this.loginban = loginban;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public boolean isAdult() {
        return false;
    }

    /**
     * Unlike the other unboxing getters, this one returns a primitive int.
     */
    public int getIsGuest() {
        return Converts.unbox(isGuest);
    }

    public void setIsGuest(Integer isGuest) {
        this.isGuest = isGuest;
    }

    public Integer getIsVaild() {
        return Converts.unbox(isVaild);
    }

    public void setIsVaild(Integer isVaild) {
        this.isVaild = isVaild;
    }

    public Integer getIsHoliday() {
        return Converts.unbox(isHoliday);
    }

    public void setIsHoliday(Integer isHoliday) {
        this.isHoliday = isHoliday;
    }

    public Integer getOnlineToday() {
        return Converts.unbox(onlineToday);
    }

    public void setOnlineToday(Integer onlineToday) {
        this.onlineToday = onlineToday;
    }

    public Integer getRemainOnline() {
        return Converts.unbox(remainOnline);
    }

    public void setRemainOnline(Integer remainOnline) {
        this.remainOnline = remainOnline;
    }

    /**
     * The loginbanbeg text is kept as sent; no time parsing happens here.
     */
    public String getCurfewStartTime() {
        return curfewStartTime;
    }

    public void setCurfewStartTime(String curfewStartTime) {
        this.curfewStartTime = curfewStartTime;
    }

    public String getCurfewEndTime() {
        return curfewEndTime;
    }

    public void setCurfewEndTime(String curfewEndTime) {
        this.curfewEndTime = curfewEndTime;
    }

    /**
     * Returns the boxed field as stored, without the Converts.unbox step used by the getters
     * above.
     */
    public Integer getAuthstatus() {
        return authstatus;
    }

    public void setAuthstatus(Integer authstatus) {
        this.authstatus = authstatus;
    }
}
