/*
 * Checks the filters that TargetSourceFilterFactory builds. The first test packs a request code,
 * four filters, a text and an id into a target-choose intent, reads them back from the delivered
 * intent, and confirms each filter still accepts and rejects the same inputs. The second test
 * calls each factory method directly to show how chat type and id decide the result. The helpers
 * at the end build items that carry only the type and id fields the filters read.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.selsatec.chat.MyApplication;

import org.junit.Test;

import java.util.List;

import app.intents.ActivityIntents;
import chatting.LatestChattingItem;
import testsupport.ServerTestBase;

public class TargetSourceFilterFactoryTest extends ServerTestBase {

    @Test
    public void filtersTravelInTheTargetChooseIntentAndKeepTheirRules() {
        signIn("400001", "pass1");
        MyApplication app = MyApplication.getInstance();
        // The casts below depend on argument order: readTargetChooseExtras returns these values at
        // indexes 0 to 6 in the order they are passed here.
        Intent sent = ActivityIntents.createTargetChooseIntent(app, 7,
                TargetSourceFilterFactory.createLatestChattingFilter(2, "500001"),
                TargetSourceFilterFactory.createFriendFilter(1, "400002"),
                TargetSourceFilterFactory.createGroupFilter(2, "500001"),
                TargetSourceFilterFactory.createGroupMemberFilter(app),
                "forwarded", "500001");
        // The filters are read from delivered(sent), not from sent, so each allow call tests the
        // filter that came out of the intent.
        List<Object> extras = ActivityIntents.readTargetChooseExtras(delivered(sent));

        assertEquals(7, extras.get(0));
        TargetSourceFilter4LatestChatting latest = (TargetSourceFilter4LatestChatting) extras.get(1);
        // Built from type 2 and id 500001, the latest-chatting filter rejects a type-9 item with
        // that id and lets the same type with 500002 through.
        assertFalse(latest.allow(chat(9, "500001")));
        assertTrue(latest.allow(chat(9, "500002")));
        TargetSourceFilter4Friend friends = (TargetSourceFilter4Friend) extras.get(2);
        assertFalse(friends.allow(user("400002")));
        assertTrue(friends.allow(user("400003")));
        TargetSourceFilter4Group groups = (TargetSourceFilter4Group) extras.get(3);
        assertFalse(groups.allow(group("500001")));
        assertTrue(groups.allow(group("500002")));
        TargetSourceFilter4GroupMember members = (TargetSourceFilter4GroupMember) extras.get(4);
        // After signing in as 400001, the group-member filter built from the app rejects that
        // member and lets 400002 through.
        assertFalse(members.allow(member("400001")));
        assertTrue(members.allow(member("400002")));
        assertEquals("forwarded", extras.get(5));
        assertEquals("500001", extras.get(6));
    }

    @Test
    public void eachFilterAppliesItsChatTypeAndIdRule() {
        // The result depends on the type as well as the id. The group filter with type 0, or with
        // a null id, lets its own id through. The friend filter with types 0 and 1 rejects 400002,
        // but with type 2 lets it through. The ById variants reject their id even with type 0,
        // while createFriendFilterByUid(0, null) lets everything through.
        assertTrue(TargetSourceFilterFactory.createGroupFilter(0, "500001").allow(group("500001")));
        assertTrue(TargetSourceFilterFactory.createGroupFilter(2, null).allow(group("500001")));
        assertFalse(TargetSourceFilterFactory.createFriendFilter(0, "400002").allow(user("400002")));
        assertTrue(TargetSourceFilterFactory.createFriendFilter(2, "400002").allow(user("400002")));
        assertFalse(TargetSourceFilterFactory.createFriendFilterByUid(2, "400002").allow(user("400002")));
        assertTrue(TargetSourceFilterFactory.createFriendFilterByUid(0, null).allow(user("400002")));
        assertFalse(TargetSourceFilterFactory.createGroupFilterById(0, "500001").allow(group("500001")));
        assertTrue(TargetSourceFilterFactory.createGroupFilterById(0, "500001").allow(group("500002")));

        // With type 0 and no id, this filter still checks the item's own type: types 8 and 4 pass
        // and type 1 is rejected.
        TargetSourceFilter4LatestChatting latest = TargetSourceFilterFactory.createLatestChattingFilter(0, null);
        assertTrue(latest.allow(chat(8, "400002")));
        assertTrue(latest.allow(chat(4, "400002")));
        assertFalse(latest.allow(chat(1, "400002")));

        // This test calls no signIn, and here the member filter lets 400001 through, which the
        // first test's filter rejected after signing in as 400001.
        assertTrue(TargetSourceFilterFactory.createGroupMemberFilter(MyApplication.getInstance())
                .allow(member("400001")));
    }

    /**
     * Overrides only getType and getDataId, the two values the latest-chatting filter is given to
     * check here.
     */
    private static LatestChattingItem chat(int type, String id) {
        return new LatestChattingItem() {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public String getDataId() {
                return id;
            }
        };
    }

    /**
     * Only the uid is set, because the friend filters compare on it.
     */
    private static UserEntity user(String uid) {
        UserEntity u = new UserEntity();
        u.setUser_uid(uid);
        return u;
    }

    private static GroupEntity group(String gid) {
        GroupEntity g = new GroupEntity();
        g.setG_id(gid);
        return g;
    }

    private static GroupMemberEntity member(String uid) {
        GroupMemberEntity m = new GroupMemberEntity();
        m.setUser_uid(uid);
        return m;
    }
}
