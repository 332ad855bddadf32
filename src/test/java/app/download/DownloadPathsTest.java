/*
 * Checks that the resume-download URL exists only after sign-in and carries the uid, file md5 and
 * skip length. It also checks that the download directories sit under the app's external files
 * dir.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selsatec.chat.MyApplication;

import org.junit.Test;

import config.AppConstants;
import testsupport.ServerTestBase;

public class DownloadPathsTest extends ServerTestBase {

    @Test
    public void resumeUrlNeedsASignedInUserAndDirsLieUnderTheAppsFiles() {
        MyApplication app = MyApplication.getInstance();
        assertNull(DownloadPaths.buildResumeUrl(app, "abc123", 1024));
        signIn("400001", "pass1");
        assertEquals(AppConstants.SERVER_URL + "/download?user_uid=400001&file_md5=abc123&skip_length=1024",
                DownloadPaths.buildResumeUrl(app, "abc123", 1024));

        String root = app.getExternalFilesDir(null).getAbsolutePath();
        assertEquals(root + "/download", DownloadPaths.getStorageDir());
        // getStorageDirPath is the same directory as getStorageDir with a trailing slash.
        assertEquals(root + "/download/", DownloadPaths.getStorageDirPath());
    }
}
