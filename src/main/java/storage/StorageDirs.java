package storage;

import app.intents.StorageUtils;

import java.io.File;

/**
 * 各类文件的本地保存目录。
 */
public abstract class StorageDirs {

    /**
     * The directory path for recorded short videos (under the storage root), or null when there
     * is no storage root. The directory is not created here.
     */
    public static String getSaveDir() {
        File root = StorageUtils.getRootDir();
        return root != null ? root.getAbsolutePath() + "/shortvideo" : null;
    }
}
