package rotd.gp;

/**
 * Game settings: the keys registered with the Dorratia SDK, the version request and the resource
 * hosts of the game's server.
 */
public class ComConst {
    /** 游戏id，与清单中的 FUN_GAME_ID 一致，必须是数字 */
    public static String gameId = "1001";
    public static String zoneKey = "zone_key_1001";
    public static String snKey = "sn_key_1001";
    /** 平台签名登录结果用的密钥 */
    public static String tsKey = "ts_key_1001";

    /** 本地版本号，不大于服务器的 native 版本时读取正式资源 */
    public static int local_version = 1;

    /** 开发模式，固定加载测试页面 */
    public static boolean isDEV = false;

    /** 预加载路径，UpdateProxy 设为外部缓存目录 */
    public static String preloadUrl = "";

    /** 版本号请求地址 */
    public static String VERSION_URL = "http://127.0.0.1/ver/get";

    /** 正式资源地址 */
    public static String HOST_RELEASE = "http://127.0.0.1/res/";
    /** 测试资源地址 */
    public static String HOST_DEV = "http://127.0.0.1/dev/";

    /** 当前资源地址，下载都以它为根，缓存目录也由它命名 */
    public static String HOST_PATH = HOST_RELEASE;

    /**
     * Chooses the release host (true) or the dev host (false).
     */
    public static void setHostPage(boolean isHost) {
        // The hosts are read when this runs, so later changes to HOST_RELEASE or HOST_DEV reach
        // HOST_PATH only after another call.
        HOST_PATH = isHost ? HOST_RELEASE : HOST_DEV;
    }

    /**
     * A URL under HOST_PATH loses that prefix; any other value is already relative and is returned
     * as it is, so calling it twice gives the same result.
     */
    public static String getRelativURL(String url) {
        if (url.startsWith(HOST_PATH)) {
            return url.substring(HOST_PATH.length());
        }
        return url;
    }
}
