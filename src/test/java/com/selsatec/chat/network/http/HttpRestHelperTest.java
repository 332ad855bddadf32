/*
 * Tests HttpRestHelper's request and parse methods directly against the chat server from
 * ServerTestBase, reseeded before each test. Each test chains a request, rv to assert success and
 * unwrap the payload string, and a parser, then checks the seeded data: registration, profile and
 * password changes, friends, resources, gifts, group join requests, the AppConstants config flags,
 * and how the group parsers treat malformed input. The first test also drives a
 * GroupJoinModeActivity to show that a request after logout ends in the token-invalid alert rather
 * than closing the screen.
 */
package com.selsatec.chat.network.http;

import static com.selsatec.chat.network.http.HttpRestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evaserver.chat.http.logic.dto.GiftProcessResult;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.chat.http.logic.dto.UserRegisterDTO;
import com.evaserver.framework.dto.DataFromServer;
import com.evaserver.framework.dto.LoginInfo2;
import com.evaserver.framework.dto.LogoutInfo;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.model.GroupInviteRequestRow;
import com.selsatec.chat.logic.sns_group.GroupJoinModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import app.intents.ActivityIntents;
import config.AppConstants;
import testsupport.ServerTestBase;

public class HttpRestHelperTest extends ServerTestBase {

    @Test
    public void signOutMakesLaterRequestsFailWithTheTokenAlert() {
        signIn("400001", "pass1");
        GroupEntity team = parseGroupList(rv(queryGroupList("400001"))).get(0);
        // Opened while the session is still valid, so the screen's own load succeeds and only the
        // later button press meets the logged-out user.
        GroupJoinModeActivity screen = Robolectric.buildActivity(GroupJoinModeActivity.class,
                ActivityIntents.createGroupJoinModeIntent(RuntimeEnvironment.getApplication(), team, true)).setup().get();

        assertFalse(loginUser(login("400001", "wrong")).isSuccess());
        // A condition that is already true still idles the main looper once, so any dialog the
        // failed login posted is shown before the check that none exists.
        waitUntil(() -> true);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        LogoutInfo out = new LogoutInfo();
        out.setLoginUserId("400001");
        // Logout answers "1"; afterwards the same user's queryUserInfo fails with code 1.
        assertEquals("1", rv(logoutUser(out)));
        DataFromServer after = queryUserInfo("400001");
        assertFalse(after.isSuccess());
        assertEquals(1, after.getCode());

        screen.findViewById(R.id.title_bar_right).performClick();
        waitUntil(() -> screen.getString(R.string.general_faild).equals(toast()));
        assertFalse(screen.isFinishing());
        // ProgressDialog is an AlertDialog subclass, so it is filtered out; every remaining alert,
        // however many, must carry the token-invalid title.
        List<Dialog> alerts = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).collect(Collectors.toList());
        assertFalse(alerts.isEmpty());
        for (Dialog alert : alerts) {
            assertEquals(screen.getString(R.string.token_invalid_title), shadowOf((AlertDialog) alert).getTitle());
        }
    }

    @Test
    public void registerAndSmsCode() {
        UserRegisterDTO dan = new UserRegisterDTO();
        dan.setNickname("Dan");
        dan.setUser_psw("pw7");
        dan.setUser_mail("dan@example.com");
        // On the seed the next uid is 400007; registering the same DTO again yields no uid, so
        // parseNewUid returns null.
        String uid = parseNewUid(rv(registerUser(dan)));
        assertEquals("400007", uid);
        assertNull(parseNewUid(rv(registerUser(dan))));
        assertEquals("Dan", signIn(uid, "pw7").getNickname());
        assertEquals("1", rv(sendSmsCode("13800000000")));
    }

    @Test
    public void profileChangesAreSeenByQueryAndLogin() {
        signIn("400001", "pass1");
        // Each update answers "1", and queryUserInfo then shows all four changed fields, with sex
        // passed as the string "0".
        assertEquals("1", rv(updateUserProfile("Tommy", "0", "400001")));
        assertEquals("1", rv(updateUserDesc("Runs the team", "400001")));
        assertEquals("1", rv(updateWhatsUp("Out hiking", "400001")));
        UserEntity me = parseUserInfo(rv(queryUserInfo("400001")));
        assertEquals(List.of("Tommy", "0", "Runs the team", "Out hiking"),
                List.of(me.getNickname(), me.getUser_sex(), me.getUser_desc(), me.getWhats_up()));

        // A wrong old password answers "0" and changes nothing, which is why the correct old
        // password still works on the next line; after that only the new one logs in.
        assertEquals("0", rv(changePassword("wrong", "new1", "400001")));
        assertEquals("1", rv(changePassword("pass1", "new1", "400001")));
        assertFalse(loginUser(login("400001", "pass1")).isSuccess());
        assertTrue(loginUser(login("400001", "new1")).isSuccess());
    }

    @Test
    public void friends() {
        signIn("400001", "pass1");
        // Answers "1" for a friend pair and "0" otherwise; 400006 flips to "1" after the request
        // and addFriend below.
        assertEquals("1", rv(queryFriendRelation("400001", "400002")));
        assertEquals("0", rv(queryFriendRelation("400001", "400006")));
        assertEquals("1", rv(postFriendRequest("{\"friend_user_uid\":\"400006\",\"more_desc\":\"hi\"}")));
        assertEquals("1", rv(addFriend("Nine", "", "hi", "400001", "400006")));
        assertEquals("1", rv(queryFriendRelation("400001", "400006")));
        // Names come with remarks applied, in server order, and the friend just added comes last.
        List<String> roster = parseContactList(rv(postRawFriendData("400001"))).stream()
                .map(UserEntity::getNickNameWithRemark).collect(Collectors.toList());
        assertEquals(List.of("Alice", "Bobby", "Carol", "张伟", "Nine"), roster);

        assertTrue(sendFriendMail("x@example.com", "Tom", "tom@example.com", "400001").isSuccess());
        assertEquals("1", rv(sendFriendMailInvite(true, "x@example.com", "400001")));
        assertEquals(List.of("400002", "400004"), parseUserList(rv(queryNearbyUsers("400001", "0", "1"))).stream()
                .map(UserEntity::getUser_uid).collect(Collectors.toList()));
        assertEquals("Bobby", parseUserEntity(rv(queryFriendProfile("400003", "400001"))).getFriend_remark());
    }

    @Test
    public void userResourcesExtraAndFileCheck() {
        signIn("400001", "pass1");
        assertEquals("1", rv(reportResourceFile("res_2", "photo_2.jpg", "1")));
        JSONArray photos = JSON.parseArray(rv(queryUserResource("400001", 1)));
        assertEquals(List.of("photo_400001_1.jpg", "photo_2.jpg"),
                photos.stream().map(p -> ((JSONObject) p).getString("fileName")).collect(Collectors.toList()));
        // Counts arrive as strings; the resource count of 2 matches the two files listed just
        // above.
        JSONObject extra = parseJsonObject(rv(queryUserExtra("400001")));
        assertEquals(List.of("4", "3", "2", "100"), List.of(extra.getString("friend_count"),
                extra.getString("group_count"), extra.getString("resource_count"), extra.getString("coins")));
        // For the same user and type argument, the first hash answers "1" and the second "0".
        assertEquals("1", rv(checkFileUpload("d41d8cd98f00b204e9800998ecf8427e", "400001", 1)));
        assertEquals("0", rv(checkFileUpload("00000000000000000000000000000000", "400001", 1)));
    }

    @Test
    public void gifts() {
        signIn("400001", "pass1");
        assertEquals(3, JSON.parseArray(rv(fetchGiftList())).size());
        GiftProcessResult sent = parseGiftResult(rv(sendGift("400001", "400002", "cake")));
        assertEquals("1", sent.getResult_code());
        // The extras test reads 100 coins for 400001 on the same seed, so sending cake costs 5:
        // 100 - 5 = 95.
        assertEquals(95, sent.getSrc_balance());
        JSONObject received = JSON.parseArray(rv(queryGiftSource("400002"))).getJSONObject(0);
        assertEquals("400001/cake", received.getString("src_uid") + "/" + received.getString("gift_ident"));
        // No rose is sent in this test, so the received_count of 1 comes from the seed.
        assertEquals("1", parseJsonObject(rv(queryGifStatus("400001", "rose"))).getString("received_count"));
        assertEquals("1", JSON.parseArray(rv(queryUserGifts("400002"))).getJSONObject(0).getString("count"));
        assertEquals(2, JSON.parseArray(rv(queryLocalGifts("400001"))).size());
    }

    @Test
    public void groupRequestsWithoutAScreen() {
        signIn("400006", "pass6");
        // For 500001 a request answers "1" and a repeat answers "3", and queryGroupMyInfo then
        // answers the bare string "3"; for 500002 the same request makes 400006 a member at once,
        // so its info parses as an object with is_member "1".
        assertEquals("1", rv(postGroupRequest("500001")));
        assertEquals("3", rv(postGroupRequest("500001")));
        assertEquals("1", rv(postGroupRequest("500002")));
        assertEquals("3", rv(queryGroupMyInfo("500001", "400006")));
        assertEquals("500002", parseJsonObject(rv(queryGroupMyInfo("500002", "400006"))).getString("g_id"));
        assertEquals("1", parseJsonObject(rv(queryGroupMemberState("500002", "400006"))).getString("is_member"));
        assertEquals("1", parseJsonObject(rv(queryGroupMemberState("500001", "400003"))).getString("is_muted"));
        // A null uid still gets an object back, with an empty user_uid.
        assertEquals("", parseJsonObject(rv(queryGroupMemberState("500001", null))).getString("user_uid"));

        signIn("400001", "pass1");
        // After switching to 400001, the pending request appears as an invite row whose inviter
        // and invitee are both 400006, with status 0.
        GroupInviteRequestRow request = parseGroupInviteRequests(rv(queryGroupInviteRequests("400001"))).get(0);
        assertEquals("400006/400006/0", request.invite_uid + "/" + request.be_invite_uid + "/" + request.status);
    }

    @Test
    public void systemConfigSetsTheFlagsOnlyFromValidInput() {
        // A known revoke time, set first, lets every bad input below be shown to leave all three
        // values unchanged.
        AppConstants.chattingMessageRevokeTime = 5;
        // The string "TRUE" sets a flag but the string "1" does not; the next call shows that a
        // JSON true does.
        applyConfigJson("{\"REGISTER_INVITE_CODE_REQUIRED\":\"TRUE\",\"REGISTER_SMS_VERIFY_ENABLED\":\"1\"}");
        assertTrue(AppConstants.registerInviteCodeRequired);
        assertFalse(AppConstants.registerSmsVerifyEnabled);
        applyConfigJson("{\"REGISTER_SMS_VERIFY_ENABLED\":true}");
        assertTrue(AppConstants.registerSmsVerifyEnabled);
        // The last case pairs a non-numeric revoke time with a valid false, yet the invite flag
        // stays true, so one bad field rejects the whole object.
        for (String bad : new String[] {null, "", "not json", "[1]",
                "{\"CHATTING_MESSAGE_CAN_BE_REVOKE_TIME\":\"abc\",\"REGISTER_INVITE_CODE_REQUIRED\":false}"}) {
            applyConfigJson(bad);
            assertEquals(List.of(5, true, true), flags());
        }
        // The server's own config resets the three values to 120, false and false.
        applyConfigJson(rv(querySystemConfig()));
        assertEquals(List.of(120, false, false), flags());
    }

    @Test
    public void groupAdminParsersKeepFlaggedAdminsAndNeverReturnNull() {
        signIn("400001", "pass1");
        String members = rv(postGroupData("500001"));
        // In the seeded member list of 500001 only 400002 is flagged admin, with nickname Alice.
        assertEquals(List.of("400002"), parseGroupAdminUids(members));
        assertEquals("Alice", parseGroupAdmins(members).get(0).nickname);

        // Counted as admins: a flag of 1, true or "1" with a string uid. Skipped: the string
        // "true", 0, a missing flag, a missing uid and an object uid. g is flagged like a but also
        // missing from the expected result, so nothing after the object-uid entry is kept.
        String odd = "[{\"user_uid\":\"a\",\"is_admin_ingroup\":1},{\"user_uid\":\"b\",\"is_admin_ingroup\":true},"
                + "{\"user_uid\":\"c\",\"is_admin_ingroup\":\"1\"},{\"user_uid\":\"d\",\"is_admin_ingroup\":0},"
                + "{\"user_uid\":\"e\",\"is_admin_ingroup\":\"true\"},{\"is_admin_ingroup\":1},{\"user_uid\":\"f\"},"
                + "{\"user_uid\":{\"x\":1},\"is_admin_ingroup\":1},{\"user_uid\":\"g\",\"is_admin_ingroup\":1}]";
        assertEquals(List.of("a", "b", "c"), parseGroupAdminUids(odd));
        // Null, blank, non-JSON and a JSON object instead of an array give empty lists, never
        // null, from both parsers.
        for (String bad : new String[] {null, " ", "not json", "{}"}) {
            assertTrue(parseGroupAdmins(bad).isEmpty());
            assertTrue(parseGroupAdminUids(bad).isEmpty());
        }
    }

    @Test
    public void inviteRequestAndGroupEntityParsers() {
        // Empty, whitespace-padded, literal null and broken input each give a non-null empty list.
        for (String bad : new String[] {null, "", " [] ", "null", "{bad"}) {
            assertNotNull(parseGroupInviteRequests(bad));
            assertTrue(parseGroupInviteRequests(bad).isEmpty());
        }
        // A bare "0" answer parses to null; an object with only g_id gives an entity carrying that
        // id.
        assertNull(parseGroupEntity("0"));
        assertEquals("500009", parseGroupEntity("{\"g_id\":\"500009\"}").getG_id());
    }

    /**
     * Fails the test unless the request succeeded, then returns the payload, which must be a
     * String or the cast throws.
     */
    private static String rv(DataFromServer dfs) {
        assertTrue(dfs.isSuccess());
        return (String) dfs.getReturnValue();
    }

    /**
     * Builds credentials without touching the session, unlike signIn, so loginUser results can be
     * checked on their own.
     */
    private static LoginInfo2 login(String uid, String password) {
        LoginInfo2 login = new LoginInfo2();
        login.setLoginUserId(uid);
        login.setLoginPsw(password);
        return login;
    }

    /**
     * The three config values in a fixed order, revoke time then invite-code flag then SMS flag,
     * for one-line comparisons.
     */
    private static List<Object> flags() {
        return List.of(AppConstants.chattingMessageRevokeTime, AppConstants.registerInviteCodeRequired,
                AppConstants.registerSmsVerifyEnabled);
    }
}
