package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;
import com.evaserver.framework.dto.LoginInfo2;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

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
        MyApplication.getInstance().getClientManager().setLocalUserInfo(user);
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
}
