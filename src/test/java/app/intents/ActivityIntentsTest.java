/*
 * Tests ActivityIntents by round-tripping: each test builds intents with the create methods and
 * reads them back with the matching read helpers, expecting the same values or instances. The
 * tests also check that the login-after-logout intent signs the user out and empties the caches,
 * and that boolean flags take their expected defaults. The tests run under Robolectric, and signIn
 * and session() come from the inherited test base.
 */
package app.intents;

import static app.intents.ActivityIntents.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.chat.http.logic.dto.UserRegisterDTO;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Friend;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import testsupport.ServerTestBase;

public class ActivityIntentsTest extends ServerTestBase {
    /**
     * A Robolectric activity that is built but never started; it only serves as the Context for
     * every create call.
     */
    private final Activity from = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void loginAfterLogoutIntentClearsTheSession() {
        signIn("400001", "pass1");
        // The first group from the server's list is cached so that the later size check proves the
        // cache was actually emptied.
        session().getGroupsProvider().putGroup(HttpRestHelper.parseGroupList(
                (String) HttpRestHelper.queryGroupList("400001").getReturnValue()).get(0));

        // Creating this intent is what clears the session, so the assertions below check the state
        // it leaves behind.
        Intent i = createLoginAfterLogoutIntent(from);

        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertNull(session().getLocalUserInfo());
        assertEquals(0, session().getGroupsProvider().size());
    }

    @Test
    public void userAndAccountScreensReadBackWhatWasPut() {
        UserEntity friend = new UserEntity();
        UserRegisterDTO reg = new UserRegisterDTO();
        // Each assertion compares the list a read helper returns, in extra order, with the
        // arguments given; createFriendInfoIntent reads back false for the flag that the find
        // variant sets.
        assertEquals(List.of(friend), readFriendInfoOnlyExtras(createFriendReqProcessIntent(from, friend)));
        assertEquals(List.of(friend, true), readFriendInfoExtras(createFriendInfoFromFindIntent(from, friend, true)));
        assertEquals(List.of(friend, false), readFriendInfoExtras(createFriendInfoIntent(from, friend)));
        assertEquals(List.of("400002"), readFriendUidExtra(createFriendRemarkEditIntent(from, "400002")));
        assertEquals("a@b.c", readSendToMail(createInviteFriendByMailIntent(from, "a@b.c")));
        assertEquals(List.of("400002", "rose"), readGiftsHistoryExtras(createGiftsHistoryIntent(from, "400002", "rose")));
        // assertSame requires the very same DTO instance to come back.
        assertSame(reg, readUserRegisterDTO(createRegisterSuccessIntent(from, reg)));
        assertEquals(List.of("tom@x.com", "pw"), readLoginExtras(createLoginIntent(from, "tom@x.com", "pw")));
        assertEquals(List.of("400003", "Bob"), readUidAndNicknameExtras(createChatInfoIntent(from, "400003", "Bob")));
        assertEquals(List.of("http://u", "T", true), readWebExtras(createCommonWebIntent(from, "http://u", "T", true)));
        assertEquals(List.of("400004", true), readPhotoOfUidExtras(createPhotosViewIntent(from, "400004", true)));
        assertEquals(List.of("400004", false), readPhotoOwnerExtras(createPVoiceViewIntent(from, "400004", false)));
        assertEquals(List.of("example_chat://join_group/", "500001"),
                readQrCodeGenerateExtras(createGroupQrCodeIntent(from, "500001")));
        assertEquals(List.of("qr", 2), readJoinGroupExtras(createJoinGroupIntent(from, "qr", 2)));
    }

    @Test
    public void chatScreensReadBackWhatWasPut() {
        LocationMeta loc = new LocationMeta();
        // A lambda filter that accepts every user; the read-back is compared with equals, so only
        // its identity matters.
        TargetSourceFilter4Friend filter = u -> true;
        // Nulls are passed for three arguments to show that null extras read back as null in the
        // same positions.
        assertEquals(Arrays.asList(7, null, filter, null, null, loc, "500001"), readTargetChooseExtras(
                createTargetChooseIntent(from, 7, null, filter, null, null, loc, "500001")));
        assertEquals(List.of("400002", "Alice", 3), readChatFromUserExtras(createTempChattingIntent(from, "400002", "Alice", 3)));
        // The overload without a count reads back 0 for it, as the expected list shows.
        assertEquals(List.of("400002", "Alice", 0), readChatFromUserExtras(createTempChattingIntent(from, "400002", "Alice")));
        assertEquals("400002", getFriendUidForInit(createVideoCallComeIntent(from, "400002")));
        assertEquals("400003", getFriendUidForInitOut(createVideoCallOutIntent(from, "400003")));
        assertEquals(List.of(loc), readLocationMetaExtras(createViewLocationIntent(from, loc)));
        assertEquals(List.of("f.zip", "/d", "md5", 12L, true),
                readBigFileExtras(createBigFileViewerIntent(from, "f.zip", "/d", "md5", 12L, true)));
        assertEquals(List.of("400002", true, 99L), readRealTimeVoiceExtras(createFriendChattingIntentFull(from, "400002", true, 99L)));
        // Likewise, the short friend-chat overload yields false and 0L for the realtime-voice
        // extras.
        assertEquals(List.of("400002", false, 0L), readRealTimeVoiceExtras(createFriendChattingIntent(from, "400002")));
        assertEquals(List.of("500001", "Tom's Team"), readGroupChattingExtras(createGroupChattingIntent(from, "500001", "Tom's Team")));
    }

    @Test
    public void groupScreensReadBackWhatWasPut() {
        GroupEntity g = new GroupEntity();
        // Every intent is read back in two ways: with readGroupInfo directly and as the first
        // element of readGroupInfoExtras.
        List<Function<Intent, GroupEntity>> readers = List.of(ActivityIntents::readGroupInfo,
                x -> (GroupEntity) readGroupInfoExtras(x).get(0));
        for (Intent i : List.of(createGroupInfoIntent(from, g), createGroupAdminPickMemberIntent(from, g),
                createGroupAdminManageIntent(from, g), createGroupManageIntent(from, g),
                createGroupJoinModeIntent(from, g, false), createGroupMuteIntent(from, g, false),
                createGroupMuteMemberListIntent(from, g, false))) {
            // The component class name is the assertion message, so a failure names the screen
            // whose intent lost the group.
            readers.forEach(r -> assertSame(i.getComponent().getClassName(), g, r.apply(i)));
        }
        // The default of true passed to getBooleanExtra means these pass only if a false flag was
        // actually stored under that key.
        assertFalse(createGroupJoinModeIntent(from, g, false).getBooleanExtra("__canSubmitJoinMode__", true));
        assertFalse(createGroupMuteIntent(from, g, false).getBooleanExtra("__canEditMuteSettings__", true));
        assertFalse(createGroupMuteMemberListIntent(from, g, false).getBooleanExtra("__canManageMuteMembers__", true));
        assertEquals(List.of(3, "500001", true, "400002"),
                readGroupMemberSelectExtras(createGroupMemberIntent(from, 3, "500001", true, "400002")));
        assertEquals(List.of(false), readGoHomeOnBackPressed(createGroupsIntent(from, false)));
        // An intent with no extras reads back true, so going home on back is the default.
        assertTrue((Boolean) readGoHomeOnBackPressed(new Intent()).get(0));
    }
}
