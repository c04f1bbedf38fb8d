/*
 * Holds the server-side SDK configuration as a fastjson bean, where @JSONField names bind server
 * keys to fields whose Java names often differ. The two network monitor arrays and the NetCheck
 * list are built by NetworkMonitorsAdapter rather than default mapping. A few methods derive
 * values instead of returning fields: the tlog count is clamped at zero, qos tlog and
 * anti-addiction become booleans, and a static check reads whatever config is installed on the
 * DALREMEX singleton. Values given in field initializers remain when the server omits a key.
 */
package com.beltador.gamelib.model.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.adapter.NetworkMonitorsAdapter;
import com.beltador.gamelib.model.bean.result.NetCheck;

import java.util.List;

public class ServerConfig {
    private int deliver_retry_count;
    private int deliver_retry_round_times;
    /**
     * 是否启用邮箱验证
     */
    private int emailverify;
    /**
     * 是否启用实名认证
     */
    private int realname;
    /**
     * 青少年防沉迷在线时长上报的时间间隔
     */
    @JSONField(name = "ps_report_online_time_interval")
    private int antiAddictionReportPeriod;

    /**
     * 青少年防沉迷功能是否开启，默认开启
     */
    @JSONField(name = "ps_anti_addiction_open")
    private int antiAddictionStatus = 1;
    /**
     * 客户端是否启用tlog
     */
    @JSONField(name = "qostlog")
    private int qosTlog;
    /**
     * Read through getTlogCount, which turns a negative server value into 0.
     */
    @JSONField(name = "qostlog_cache_count")
    private int tlogCount;

    /**
     * Stays 0 when guest_recharge is missing from the payload.
     */
    @JSONField(name = "guest_recharge")
    private int guestCharge;

    /**
     * 网络监测
     */
    @JSONField(name = "network_monitor", deserializeUsing = NetworkMonitorsAdapter.class)
    private NetworkMonitor[] networkMonitors;
    /**
     * 网络诊断
     */
    @JSONField(name = "netDiagnosis", deserializeUsing = NetworkMonitorsAdapter.class)
    private NetworkMonitor[] networkDiagnosis;

    /**
     * tlog上报地址
     */
    @JSONField(name = "send_tlog_url")
    private String sendTlogUrl;

    /**
     * 风控策略
     */
    @JSONField(name = "risk_control")
    private int riskControl;

    /**
     * Kept apart from risk_control above; both are returned exactly as received, with no range
     * check.
     */
    @JSONField(name = "risk_check")
    private int riskCheck;

    @JSONField(name = "jiyan_rate")
    private int jiyanRate;

    /**
     * Null when the key is absent, so a caller must check before iterating.
     */
    @JSONField(name = "jiyan_check_apis")
    private List<String> jiyanCheckApis;

    /**
     * 支付环境
     */
    @JSONField(name = "pay_env")
    private String payEnv;
    /**
     * 是否开启日志打印
     */
    @JSONField(name = "logcat")
    private int logSwitch;
    /**
     * 币种信息
     */
    @JSONField(name = "currency")
    private CurrencyDetail[] currencies;

    /**
     * Deserialized by the same NetworkMonitorsAdapter as the two arrays above, but stored as a
     * List of NetCheck and exposed through getData.
     */
    @JSONField(name = "netDiagnosis2", deserializeUsing = NetworkMonitorsAdapter.class)
    private List<NetCheck> data;

    /**
     * token刷新倒计时
     */
    @JSONField(name = "refreshTokenCountdown")
    private long refreshTokenCountdown = 360;

    /**
     * Null when the server sends no login_limit_age object.
     */
    @JSONField(name = "login_limit_age")
    private LoginLimitAge loginLimitAge;

    @JSONField(name = "ali_log_switch")
    private int aliLogSwitch;

    /**
     * Unlike the int switches above, this one keeps the raw String the server sent.
     */
    @JSONField(name = "trackingio_switch")
    private String trackingio_switch;

    public int getDeliver_retry_round_times() {
        return deliver_retry_round_times;
    }

    public void setDeliver_retry_round_times(int deliver_retry_round_times) {
        this.deliver_retry_round_times = deliver_retry_round_times;
    }

    public int getDeliver_retry_count() {
        return deliver_retry_count;
    }

    public void setDeliver_retry_count(int deliver_retry_count) {
        this.deliver_retry_count = deliver_retry_count;
    }

    public int getRealname() {
        return realname;
    }

    public void setRealname(int realname) {
        this.realname = realname;
    }

    public int getEmailverify() {
        return emailverify;
    }

    public void setEmailverify(int emailverify) {
        this.emailverify = emailverify;
    }

    public int getQosTlog() {
        return qosTlog;
    }

    public void setQosTlog(int qosTlog) {
        this.qosTlog = qosTlog;
    }

    public int getTlogCount() {
        // A server value of -5 yields 0, while 12 comes back as 12.
        return Math.max(tlogCount, 0);
    }

    public void setTlogCount(int tlogCount) {
        this.tlogCount = tlogCount;
    }

    public int getAntiAddictionReportPeriod() {
        return antiAddictionReportPeriod;
    }

    public void setAntiAddictionReportPeriod(int antiAddictionReportPeriod) {
        this.antiAddictionReportPeriod = antiAddictionReportPeriod;
    }

    public int getAntiAddictionStatus() {
        return antiAddictionStatus;
    }

    public void setAntiAddictionStatus(int antiAddictionStatus) {
        this.antiAddictionStatus = antiAddictionStatus;
    }

    public boolean disableQosTlog() {
        // True for any value other than exactly 1, including the 0 left when qostlog is absent.
        return qosTlog != 1;
    }

    public static boolean isAntiAddictionClosed() {
        // Static so callers need no instance; with no config installed yet it reports false, so
        // anti-addiction counts as open until a config says otherwise.
        ServerConfig config = DALREMEX.getInstance().getServerConfig();
        return config != null && !config.isAntiAddictionOpen();
    }

    /**
     * 青少年防沉迷功能是否打开
     */
    public boolean isAntiAddictionOpen() {
        // Only 1 means open. Because of the field initializer, an omitted ps_anti_addiction_open
        // reads as open, while 0 or 2 read as closed.
        return antiAddictionStatus == 1;
    }

    @Deprecated
    public void setConversionTlogConfig(int conversionTlogConfig) {
    }

    @Deprecated
    public static boolean enableConversionTlogConfig(int... exceptConfig) {
        return false;
    }

    public int getConversionTlogConfig() {
        return 0;
    }

    public int getGuestCharge() {
        return guestCharge;
    }

    public void setGuestCharge(int guestCharge) {
        this.guestCharge = guestCharge;
    }

    /**
     * Stores the array reference as given; the setter makes no copy.
     */
    public void setNetworkMonitors(NetworkMonitor[] networkMonitors) {
        this.networkMonitors = networkMonitors;
    }

    public NetworkMonitor[] getNetworkMonitors() {
        return networkMonitors;
    }

    public NetworkMonitor[] getNetworkDiagnosis() {
        return networkDiagnosis;
    }

    public void setNetworkDiagnosis(NetworkMonitor[] networkDiagnosis) {
        this.networkDiagnosis = networkDiagnosis;
    }

    public String getSendTlogUrl() {
        return sendTlogUrl;
    }

    public void setSendTlogUrl(String sendTlogUrl) {
        this.sendTlogUrl = sendTlogUrl;
    }

    public int getRiskControl() {
        return riskControl;
    }

    public void setRiskControl(int riskControl) {
        this.riskControl = riskControl;
    }

    public int getRiskCheck() {
        return riskCheck;
    }

    public void setRiskCheck(int riskCheck) {
        this.riskCheck = riskCheck;
    }

    public int getJiyanRate() {
        return jiyanRate;
    }

    public void setJiyanRate(int jiyanRate) {
        this.jiyanRate = jiyanRate;
    }

    public List<String> getJiyanCheckApis() {
        return jiyanCheckApis;
    }

    public void setJiyanCheckApis(List<String> jiyanCheckApis) {
        this.jiyanCheckApis = jiyanCheckApis;
    }

    public String getPayEnv() {
        return payEnv;
    }

    public void setPayEnv(String payEnv) {
        this.payEnv = payEnv;
    }

    public int getLogSwitch() {
        return logSwitch;
    }

    public void setLogSwitch(int logSwitch) {
        this.logSwitch = logSwitch;
    }

    /**
     * Null when currency is absent from the payload.
     */
    public CurrencyDetail[] getCurrencies() {
        return currencies;
    }

    public void setCurrencies(CurrencyDetail[] currencies) {
        this.currencies = currencies;
    }

    public List<NetCheck> getData() {
        return data;
    }

    public void setData(List<NetCheck> data) {
        this.data = data;
    }

    /**
     * Returns 360 when refreshTokenCountdown is not in the payload, because of the field
     * initializer.
     */
    public long getRefreshTokenCountdown() {
        return refreshTokenCountdown;
    }

    public void setRefreshTokenCountdown(long refreshTokenCountdown) {
        this.refreshTokenCountdown = refreshTokenCountdown;
    }

    public LoginLimitAge getLoginLimitAge() {
        return loginLimitAge;
    }

    public void setLoginLimitAge(LoginLimitAge loginLimitAge) {
        this.loginLimitAge = loginLimitAge;
    }

    public int getAliLogSwitch() {
        return aliLogSwitch;
    }

    public void setAliLogSwitch(int aliLogSwitch) {
        this.aliLogSwitch = aliLogSwitch;
    }

    /**
     * Returns the string as received, with no parsing.
     */
    public String getTrackingioSwitch() {
        return trackingio_switch;
    }

    public void setTrackingioSwitch(String trackingio_switch) {
        this.trackingio_switch = trackingio_switch;
    }
}
