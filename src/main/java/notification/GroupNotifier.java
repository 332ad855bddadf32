/*
 * Turns group membership events into system text lines added to the group's local conversation.
 * Each public notifier builds a quoted message and passes it to addSystemLine. addSystemLine
 * obtains the chat-type-9 conversation for the gid, creating it with gname when none exists, and
 * adds the text to its messages. names() joins the members' display names for the membership
 * messages.
 */
package notification;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.GroupUtils;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;

import session.ConversationsProvider;

import java.util.ArrayList;

/**
 * 群系统通知：把“某某加入群聊”等系统提示放进该群的本地会话。
 */
public abstract class GroupNotifier {

    public static void notifyMembersAdded(Context context, ArrayList<GroupMemberEntity> members, String gid, String gname) {
        // With an empty members list the quoted part is empty, so the line becomes just two quotes
        // followed by the joined-group text.
        addSystemLine(gid, gname, "\"" + names(members) + "\"加入了群聊");
    }

    public static void notifyMembersRemoved(Context context, ArrayList<GroupMemberEntity> members, String gid, String gname) {
        addSystemLine(gid, gname, "\"" + names(members) + "\"被移出了群聊");
    }

    public static void notifyOwnerTransferred(Context context, String newOwnerName, String gid, String gname) {
        addSystemLine(gid, gname, "群主已转让给\"" + newOwnerName + "\"");
    }

    // The conversation is created with the group's name if there is none yet.
    private static void addSystemLine(String gid, String gname, String text) {
        MyApplication.getInstance().getClientManager().getConversationsProvider()
                .obtainConversation(ConversationsProvider.CHAT_TYPE_GROUP, gid, gname)
                .getMessages().add(text);
    }

    // Display names joined with "、".
    private static String names(ArrayList<GroupMemberEntity> members) {
        // A separator goes before every name except the first, so members A and B give "A、B" and a
        // single member gives just "A".
        StringBuilder sb = new StringBuilder();
        for (GroupMemberEntity m : members) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(GroupUtils.getDisplayName(m.getNickname(), m.getNickname_ingroup()));
        }
        return sb.toString();
    }
}
