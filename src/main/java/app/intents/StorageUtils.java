package app.intents;

import com.selsatec.chat.MyApplication;

import java.io.File;

/**
 * 存储目录工具。
 */
public abstract class StorageUtils {

    /**
     * The app's external files directory, or its internal files directory when external storage
     * is unavailable. Null when the application has not started.
     */
    public static File getRootDir() {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return null;
        }
        File dir = app.getExternalFilesDir(null);
        return dir != null ? dir : app.getFilesDir();
    }
}
