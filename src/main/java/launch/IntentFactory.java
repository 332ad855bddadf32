package launch;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * 通用的Intent构建方法（图片查看、预览上传、拍照预览发送等界面共用）。
 * Every argument is put into the Intent under the key of the same name below; the target
 * activity reads the ones it needs.
 */
public abstract class IntentFactory {
    public static final String __usedFor = "__usedFor__";
    public static final String __uri = "__uri__";
    public static final String __intArg1 = "__intArg1__";
    public static final String __intArg2 = "__intArg2__";
    public static final String __path = "__path__";
    public static final String __flag = "__flag__";
    public static final String __coverUrl = "__coverUrl__";
    public static final String __businessId = "__businessId__";
    public static final String __extra1 = "__extra1__";
    public static final String __extra2 = "__extra2__";

    /**
     * @param usedFor    用途
     * @param uri        文件的url或uri
     * @param target     要打开的Activity
     * @param intArg1    -1 when unused
     * @param intArg2    -1 when unused
     * @param path       保存路径/目标目录
     * @param flag       "1"/"0" (e.g. allow saving) or a ui type, per screen
     * @param coverUrl   封面url
     * @param businessId 业务id
     * @param extra1     null at every caller
     * @param extra2     null at every caller
     */
    public static Intent build(Context context, int usedFor, String uri, Class<?> target,
                               int intArg1, int intArg2, String path, String flag,
                               String coverUrl, String businessId,
                               Serializable extra1, Serializable extra2) {
        Intent intent = new Intent(context, target);
        intent.putExtra(__usedFor, usedFor);
        intent.putExtra(__uri, uri);
        intent.putExtra(__intArg1, intArg1);
        intent.putExtra(__intArg2, intArg2);
        intent.putExtra(__path, path);
        intent.putExtra(__flag, flag);
        intent.putExtra(__coverUrl, coverUrl);
        intent.putExtra(__businessId, businessId);
        intent.putExtra(__extra1, extra1);
        intent.putExtra(__extra2, extra2);
        return intent;
    }
}
