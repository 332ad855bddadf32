/*
 * Builds the resume-download URL for the local user and resolves the download directory under the
 * storage root, returning null when there is no local user or no existing root.
 */
package app.download;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.evaserver.chat.http.logic.dto.UserEntity;

import config.AppConstants;
import app.intents.StorageUtils;

import java.io.File;

/**
 * 下载相关路径与 URL 拼装。
 */
public abstract class DownloadPaths {

    /**
     * The query string is appended to the download URL in a fixed order. For example, a skipLength
     * of 1024 ends the URL with "&skip_length=1024".
     */
    public static String buildResumeUrl(Context context, String fileMd5, long skipLength) {
        UserEntity user = MyApplication.getInstance().getClientManager().getLocalUserInfo();
        String url = null;
        if (user != null) {
            url = AppConstants.DOWNLOAD_URL;
            url = url + "?user_uid=" + user.getUser_uid();
            url = url + "&file_md5=" + fileMd5;
            url = url + "&skip_length=" + skipLength;
        }
        return url;
    }

    public static String getStorageDir() {
        File rootPath = StorageUtils.getRootDir();
        // A root that is null or does not exist yields null.
        if (rootPath != null && rootPath.exists()) {
            return rootPath.getAbsolutePath() + AppConstants.DOWNLOAD_DIR;
        } else {
            return null;
        }
    }

    public static String getStorageDirPath() {
        String dir = getStorageDir();
        if (dir != null) {
            // Adds a trailing slash so callers can append a file name directly. A null directory
            // passes through as null.
            return dir + "/";
        } else {
            return null;
        }
    }
}
