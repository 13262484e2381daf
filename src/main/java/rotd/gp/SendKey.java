/*
 * Holds the string keys that name messages passed to the game through GameSdkUtils; UpdateProxy
 * sends cache_setup, res_update and cache_change, each with an "r" field of 1 or 0. Every value
 * except measureWidth's equals its field name, and the game side must use the same strings.
 */
package rotd.gp;

class SendKey {
    /** 登录*/
    public static String login = "login";
    /** 充值 */
    public static String pay = "pay";
    /** 测量宽度 */
    public static String measureWidth = "measure_width";
    /** 资源更新 设置 */
    public static String cache_setup = "cache_setup";
    /** 资源更新 */
    public static String res_update = "res_update";
    /** 资源更新 清空*/
    public static String clean = "clean";
    /** 资源更新 变更*/
    public static String cache_change = "cache_change";
    /** Facebook分享*/
    public static String openFbShare = "openFbShare";
    /** 发送内存使用情况*/
    public static String memoryToGame = "memoryToGame";
    /** 切换账号*/
    public static String switchAccount = "switchAccount";
    /** 点赞*/
    public static String openDianzan = "openDianzan";
    public static String user_center = "user_center";
    /** 谷歌游戏评论*/
    public static String openGooglePlayInappReview = "openGooglePlayInappReview";

    public static String chargeopen = "chargeopen";
    public static String eventreport = "eventreport";
    public static String gamereport = "gamereport";
    public static String survey_view  = "survey_view";
    public static String isSupportSurveyView  = "isSupportSurveyView";
    public static String open_links  = "open_links";
    public static String del_acc  = "del_acc";
    public static String fb  = "fb";
}
