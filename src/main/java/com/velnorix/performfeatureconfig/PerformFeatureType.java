/*
 * Holds the string names of feature calls as shared constants, grouped by the comments into
 * supplier ID, web dialogs, restart, anti-addiction, sharing, purchase reporting and scan login,
 * and as interface fields they are public, static and final.
 */
package com.velnorix.performfeatureconfig;

/**
 *  调用特性的状态类型
 */
public interface PerformFeatureType {

	public static final String TYPE_GET_SUPPLIER_ID = "getSupplierId";
    public static final String TYPE_SHOW_WEB_DIALOG = "showWebDialog";
    public static final String TYPE_SHOWTRANSPARENTWEBDIALOG="showTransparentWebDialog";

    //重新启动应用
    public static final String TYPE_RESTART         = "restart";//重新启动应用

    //防沉迷
    public static final String TYPE_SHOW_AGE_APPROPRIATE = "showAgeAppropriate";//展示防沉迷情况
    public static final String TYPE_GAMEBEHAVIOR    = "gameBehavior"; //请求游戏行为校验
    /**
     * Values mix camelCase and snake_case, so each must be matched exactly as written.
     */
    public static final String TYPE_AGE_APPROPRIATE_ICON = "age_appropriate_icon";
    public static final String TYPE_AUTHRESULTCHECK = "authResultCheck";

    //分享
    public static final String TYPE_SHARE = "share";

    //汇报数据
    public static final String TYPE_REPORT_PURCHASE_DATA = "reportPurchaseData";//汇报购买数据

    //扫码登录
    public static final String TYPE_SCAN_LOGIN = "scan_login"; //扫码登录
    public static final String TYPE_SUPPORT_SCAN_LOGIN = "support_scan_login"; //是否支持扫码登录
}
