package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;
import com.evaserver.framework.dto.LoginInfo2;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.sns_group.viewmodel.GroupsViewModel;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import session.ChatSession;
import session.GroupsProvider;
import stubserver.ChatServer;

/**
 * Runs each test against the stand-in chat server (one per test JVM, on a free loopback port, reset to its
 * seed before every test), signed in the way the login screen would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static ChatServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = ChatServer.start(0, "stubs/seed.json");
            System.setProperty("chat.server.url", "http://127.0.0.1:" + server.getPort());
        } else {
            server.reset();
        }
    }

    /** Signs in through HttpRestHelper and stores the user in the session, as LoginActivity would. */
    protected static UserEntity signIn(String uid, String password) {
        LoginInfo2 login = new LoginInfo2();
        login.setLoginUserId(uid);
        login.setLoginPsw(password);
        DataFromServer ret = HttpRestHelper.loginUser(login);
        UserEntity user = HttpRestHelper.parseUserInfo((String) ret.getReturnValue());
        session().setLocalUserInfo(user);
        return user;
    }

    /** Lets background threads finish and runs what they posted to the main thread, until cond holds. */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static ChatSession session() {
        return MyApplication.getInstance().getClientManager();
    }

    /**
     * Fills the groups provider as the groups list does, waits for the whole load and returns the cached group.
     * The old entry is dropped first, so a stale copy is never returned.
     */
    protected static GroupEntity loadGroup(String gid) {
        GroupsProvider provider = session().getGroupsProvider();
        provider.remove(provider.indexOf(gid), false);
        GroupsViewModel groups = new GroupsViewModel();
        groups.loadGroups();
        waitUntil(() -> groups.getGroupsLiveData().getValue() != null && provider.indexOf(gid) >= 0);
        return provider.getGroupInfoByGid(gid);
    }

    /** The intent as another activity receives it from the system: extras are copies. */
    protected static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Waits until no progress dialog (screen load or AsyncRequest) shows and the screen is laid out. */
    protected static void settle(View anyView) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing())
                && !anyView.getRootView().isLayoutRequested());
    }

    /** The latest shown dialog that is not a progress dialog (it may have been dismissed since), or null. */
    protected static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Presses a button of the dialog on top, which must still be showing, and runs what the click posts. */
    protected static void press(int button) {
        AlertDialog onTop = dialog();
        if (onTop == null || !onTop.isShowing()) {
            throw new AssertionError("no dialog");
        }
        onTop.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
