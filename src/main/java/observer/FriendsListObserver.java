package observer;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.selsatec.chat.logic.contact.viewmodel.FriendsViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * 好友列表 provider 的变动观察者：roster 变化时让 activity 范围的 FriendsViewModel 重建列表。
 * <p>
 * provider 可能在后台线程通知，所以切到主线程再访问 ViewModelProvider。
 */
public class FriendsListObserver implements Observer {

    private final FragmentActivity activity;

    public FriendsListObserver(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable o, Object arg) {
        // 已在主线程时 runOnUiThread 直接执行
        activity.runOnUiThread(() -> {
            // 切换线程期间 activity 可能已销毁
            if (activity.isDestroyed()) {
                return;
            }
            new ViewModelProvider(activity).get(FriendsViewModel.class).reloadFriendsData();
        });
    }
}
