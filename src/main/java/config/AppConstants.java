package config;

/**
 * 应用级常量与可由服务端配置覆盖的开关。
 * The server's address is the system property chat.server.url (read once, at class load), with a
 * loopback default; every URL below is built on it.
 */
public abstract class AppConstants {
    /** 服务器根地址 */
    public static final String SERVER_URL = System.getProperty("chat.server.url", "http://127.0.0.1:8080");

    /** REST 接口（RpcClientHolder 把所有请求 POST 到这里） */
    public static final String REST_URL = SERVER_URL + "/rest";

    /** 文件（头像等）下载服务，参数为 ?action=...&user_uid=...&file_name=... */
    public static final String FILE_SERVER_URL = SERVER_URL + "/file";

    /** 大文件断点续传下载服务，参数为 ?user_uid=...&file_md5=...&skip_length=... */
    public static final String DOWNLOAD_URL = SERVER_URL + "/download";

    /** 下载文件的本地目录，拼在存储根目录之后（无分隔符，故以"/"开头） */
    public static final String DOWNLOAD_DIR = "/download";

    // The three values below are overwritten by HttpRestHelper.applyConfigJson with the server's
    // system config; these defaults hold until then.

    /** 聊天消息可撤回的时限（秒） */
    public static int chattingMessageRevokeTime = 120;

    /** 注册时是否必须填邀请码 */
    public static boolean registerInviteCodeRequired = false;

    /** 注册时是否需要短信验证 */
    public static boolean registerSmsVerifyEnabled = false;
}
