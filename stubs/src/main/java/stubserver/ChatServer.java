// Stands in for the chat server: answers every request of HttpRestHelper from in-memory state.
package stubserver;

import com.evaserver.chat.http.logic.dto.GiftProcessResult;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.chat.http.logic.dto.UserRegisterDTO;
import com.evaserver.framework.dto.DataFromClient;
import com.evaserver.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 聊天服务端的替身：one endpoint POST /rest on 127.0.0.1, body = DataFromClient JSON, answer =
 * DataFromServer JSON. State lives in memory, loaded from the seed file. Business codes travel as
 * Strings in returnValue: "1" done, "2" no permission, "3" already handled / not a member, "0" failed.
 * The acting user of a change is always the session's user.
 */
public class ChatServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson ENVELOPE = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Requests that work without a session: login, register, SMS code, system config. */
    private static final Set<String> OPEN = Set.of("1009/0/0", "1008/1/7", "1008/1/27", "1018/0/0");

    private final HttpServer http;
    private final String seedFile;
    private final Map<String, Function<Call, String>> handlers = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // SID -> uid
    private State st;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/seed.json";
        ChatServer server = start(port, seed);
        System.out.println("ChatServer listening on http://127.0.0.1:" + server.getPort() + "/rest");
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the state loaded from seedFile. */
    public static ChatServer start(int port, String seedFile) {
        try {
            return new ChatServer(port, seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ChatServer(int port, String seedFile) throws IOException {
        this.seedFile = seedFile;
        registerHandlers();
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/rest", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Reloads the seed and drops every session. */
    public synchronized void reset() {
        try {
            st = GSON.fromJson(Files.readString(Paths.get(seedFile), StandardCharsets.UTF_8), State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // 好友关系双向：补上缺少的反方向（无备注）
        for (Friend f : new ArrayList<>(st.friends)) {
            if (friend(f.friend_uid, f.user_uid) == null) befriend(f.friend_uid, f.user_uid, null);
        }
        sessions.clear();
    }

    public void stop() {
        http.stop(0);
    }

    // ====== HTTP ======

    private void serve(HttpExchange ex) throws IOException {
        DataFromServer out;
        try (InputStream in = ex.getRequestBody()) {
            DataFromClient req = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), DataFromClient.class);
            synchronized (this) {
                out = dispatch(req, sid(ex), ex);
            }
        } catch (RuntimeException e) {
            out = DataFromServer.createDefaultFailed();
        }
        byte[] body = ENVELOPE.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The SID cookie of the request, or null (accepts "SID=x" and quoted RFC 2965 forms). */
    private static String sid(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("SID")) return kv[1].trim().replace("\"", "");
            }
        }
        return null;
    }

    private DataFromServer dispatch(DataFromClient req, String sid, HttpExchange ex) {
        String key = req.getProcessorId() + "/" + req.getJobDispatchId() + "/" + req.getActionId();
        Function<Call, String> handler = handlers.get(key);
        if (handler == null) return DataFromServer.createDefaultFailed();
        String uid = sid == null ? null : sessions.get(sid);
        if (uid == null && !OPEN.contains(key)) return result(false, 1, null);
        Call c = new Call(req.getNewData(), uid, sid);
        String rv = handler.apply(c);
        if (c.failed) return result(false, 0, null);
        if (c.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "SID=" + c.newSid + "; Path=/");
        return result(true, 0, rv);
    }

    private static DataFromServer result(boolean success, int code, String rv) {
        DataFromServer dfs = new DataFromServer();
        dfs.setSuccess(success);
        dfs.setCode(code);
        dfs.setReturnValue(rv);
        return dfs;
    }

    private void registerHandlers() {
        // 登录、注册、配置
        handlers.put("1009/0/0", this::login);
        handlers.put("-2/0/0", this::logout);
        handlers.put("1008/1/7", this::register);
        handlers.put("1008/1/27", this::sendSmsCode);
        handlers.put("1018/0/0", c -> GSON.toJson(st.config));
        // 用户资料
        handlers.put("1008/1/8", this::updateProfile);
        handlers.put("1008/1/24", c -> updateOwnField(c, u -> u.user_desc = c.s("user_desc")));
        handlers.put("1008/1/22", c -> updateOwnField(c, u -> u.whats_up = c.s("whats_up")));
        handlers.put("1008/1/9", this::changePassword);
        handlers.put("1008/10/8", c -> userJson(c.s("user_uid"), c.uid));
        handlers.put("1008/10/9", this::queryResources);
        handlers.put("1008/10/7", this::reportResource);
        handlers.put("1008/10/22", this::queryUserExtra);
        // 好友
        handlers.put("1008/2/7", this::friendRoster);
        handlers.put("1008/2/8", this::addFriend);
        handlers.put("1008/4/7", this::postFriendRequest);
        handlers.put("1008/4/8", c -> userJson(c.s("user_uid"), c.s("from_user_uid")));
        handlers.put("1008/5/7", c -> friend(c.s("local_uid"), c.s("friend_uid")) != null ? "1" : "0");
        handlers.put("1008/3/23", this::nearbyUsers);
        handlers.put("1008/3/7", c -> note("friend_mail", c));
        handlers.put("1008/3/8", c -> note("friend_invite", c));
        handlers.put("1008/3/9", c -> note("no_response", c));
        handlers.put("1010/0/0", c -> note("raw_data", c));
        // 文件、礼物
        handlers.put("1015/23/7", c -> st.files.contains(c.s("file_md5")) ? "1" : "0");
        handlers.put("1012/21/24", c -> GSON.toJson(st.gifts));
        handlers.put("1012/21/8", this::sendGift);
        handlers.put("1012/21/9", c -> giftRows(c.s("src_uid"), false));
        handlers.put("1012/21/23", c -> giftRows(c.s("local_uid"), true));
        handlers.put("1012/21/22", this::giftStatus);
        handlers.put("1012/21/7", this::userGifts);
        // 群：24 修改
        handlers.put("1016/24/7", this::createGroup);
        handlers.put("1016/24/8", this::updateGroupName);
        handlers.put("1016/24/9", this::updateGroupNickname);
        handlers.put("1016/24/22", this::updateGroupNotice);
        handlers.put("1016/24/23", this::deleteGroupMembers);
        handlers.put("1016/24/24", this::inviteGroupMembers);
        handlers.put("1016/24/25", this::transferGroupOwner);
        handlers.put("1016/24/26", this::dissolveGroup);
        handlers.put("1016/24/27", c -> manage(c, false, g -> g.g_mute_all = "true".equals(c.s("mute_all")) ? "1" : "0"));
        handlers.put("1016/24/28", this::muteGroupUsers);
        handlers.put("1016/24/29", c -> manage(c, false, g -> g.muted.removeAll(c.list("unmute_user_uids"))));
        handlers.put("1016/24/30", c -> manage(c, false, g -> {
            g.g_allow_member_invite = c.s("g_allow_member_invite");
            g.g_invite_join_type = c.s("g_invite_join_type");
        }));
        handlers.put("1016/24/32", c -> setAdmins(c, true));
        handlers.put("1016/24/33", c -> setAdmins(c, false));
        handlers.put("1016/24/35", this::handleGroupRequest);
        // 群：25 查询
        handlers.put("1016/25/7", this::applyToJoin);
        handlers.put("1016/25/8", this::queryGroupMyInfo);
        handlers.put("1016/25/9", c -> membersJson(group(c.raw()), false));
        handlers.put("1016/25/10", this::queryGroupList);
        handlers.put("1016/25/22", c -> membersJson(group(c.raw()), true));
        handlers.put("1016/25/31", this::queryGroupMemberState);
        handlers.put("1016/25/34", this::queryInviteRequests);
        handlers.put("1016/25/36", c -> membersJson(group(c.s("g_id")), false));
    }

    // ====== 登录、注册 ======

    private String login(Call c) {
        User u = account(c.s("loginUserId"));
        if (u == null || !u.password.equals(c.s("loginPsw"))) {
            c.failed = true;
            return null;
        }
        c.newSid = UUID.randomUUID().toString();
        sessions.put(c.newSid, u.user_uid);
        u.liveStatus = 1;
        return GSON.toJson(userEntity(u, null));
    }

    private String logout(Call c) {
        sessions.remove(c.sid);
        if (!sessions.containsValue(c.uid)) user(c.uid).liveStatus = 0;
        return "1";
    }

    /** Answers {"new_uid": uid}, or {"error": reason} (no new_uid) when the data is refused. */
    private String register(Call c) {
        UserRegisterDTO d = GSON.fromJson(c.data, UserRegisterDTO.class);
        String error = null;
        if (d == null || blank(d.getNickname()) || blank(d.getUser_psw())) {
            error = "missing_fields";
        } else if (!blank(d.getUser_mail()) && account(d.getUser_mail()) != null) {
            error = "mail_exists";
        } else if (flag("REGISTER_INVITE_CODE_REQUIRED") && !st.invite_codes.contains(d.getInvite_code())) {
            error = "invite_code";
        } else if (flag("REGISTER_SMS_VERIFY_ENABLED")
                && (d.getSms_code() == null || !d.getSms_code().equals(st.sms_sent.get(d.getUser_phone())))) {
            error = "sms_code";
        }
        if (error != null) return GSON.toJson(map("error", error));
        String uid = String.valueOf(st.users.stream().mapToLong(x -> Long.parseLong(x.user_uid)).max().orElse(400000) + 1);
        st.users.add(copy(map("user_uid", uid, "password", d.getUser_psw(), "nickname", d.getNickname(),
                "user_mail", d.getUser_mail(), "user_phone", d.getUser_phone(), "user_sex", d.getUser_sex()), User.class));
        return GSON.toJson(map("new_uid", uid));
    }

    private String sendSmsCode(Call c) {
        String phone = c.s("phone_num");
        if (blank(phone)) return "0";
        st.sms_sent.put(phone, st.sms_code);
        return "1";
    }

    private boolean flag(String key) {
        JsonElement e = st.config.get(key);
        return e != null && e.isJsonPrimitive() && "true".equalsIgnoreCase(e.getAsString());
    }

    // ====== 用户资料 ======

    /** Profile changes apply to body "uid", which must be the session's user ("2" otherwise). */
    private String updateOwnField(Call c, Consumer<User> change) {
        if (!c.uid.equals(c.s("uid"))) return "2";
        change.accept(user(c.uid));
        return "1";
    }

    private String updateProfile(Call c) {
        return updateOwnField(c, u -> {
            if (!blank(c.s("nickName"))) u.nickname = c.s("nickName");
            if (c.s("sex") != null) u.user_sex = c.s("sex");
        });
    }

    /** "0" when the old password is wrong or the new one is blank. */
    private String changePassword(Call c) {
        if (!c.uid.equals(c.s("uid"))) return "2";
        User u = user(c.uid);
        if (!u.password.equals(c.s("old_psw")) || blank(c.s("psw"))) return "0";
        u.password = c.s("psw");
        return "1";
    }

    private String queryResources(Call c) {
        return GSON.toJson(st.resources.stream()
                .filter(r -> r.user_uid.equals(c.s("user_uid")) && r.resType.equals(c.s("res_type"))).collect(Collectors.toList()));
    }

    private String reportResource(Call c) {
        st.resources.add(copy(map("user_uid", c.uid, "resourceId", c.s("resourceId"), "fileName", c.s("fileName"),
                "resType", c.s("resType")), Resource.class));
        return "1";
    }

    private String queryUserExtra(Call c) {
        String uid = c.s("user_uid");
        User u = user(uid);
        if (u == null) return null;
        return GSON.toJson(map("user_uid", uid,
                "friend_count", String.valueOf(st.friends.stream().filter(f -> f.user_uid.equals(uid)).count()),
                "group_count", String.valueOf(st.groups.stream().filter(g -> member(g, uid) != null).count()),
                "resource_count", String.valueOf(st.resources.stream().filter(r -> r.user_uid.equals(uid)).count()),
                "gift_count", String.valueOf(st.gift_records.stream().filter(r -> r.dest_uid.equals(uid)).count()),
                "coins", String.valueOf(u.coins)));
    }

    private String userJson(String uid, String viewer) {
        User u = user(uid);
        return u == null ? null : GSON.toJson(userEntity(u, viewer));
    }

    // ====== 好友 ======

    /** newData is the raw uid: that user's friends as UserEntity, with that user's remarks. */
    private String friendRoster(Call c) {
        String uid = c.raw();
        return GSON.toJson(st.friends.stream().filter(f -> f.user_uid.equals(uid))
                .map(f -> userEntity(user(f.friend_uid), uid)).collect(Collectors.toList()));
    }

    private String addFriend(Call c) {
        String me = c.s("user_uid"), other = c.s("friend_user_uid");
        if (!c.uid.equals(me)) return "2";
        if (user(other) == null || other.equals(me)) return "0";
        if (friend(me, other) != null) return "3";
        befriend(me, other, blank(c.s("remark")) ? null : c.s("remark"));
        befriend(other, me, null);
        for (FriendReq r : st.friend_requests) {
            boolean pair = (r.from_uid.equals(me) && r.to_uid.equals(other)) || (r.from_uid.equals(other) && r.to_uid.equals(me));
            if (pair && "0".equals(r.status)) r.status = "1";
        }
        return "1";
    }

    /** Raw JSON {friend_user_uid, more_desc} from the session's user; kept as a pending request. */
    private String postFriendRequest(Call c) {
        String to = c.s("friend_user_uid");
        if (user(to) == null || to.equals(c.uid)) return "0";
        if (friend(c.uid, to) != null) return "3";
        st.friend_requests.add(copy(map("id", st.friend_requests.size() + 1, "from_uid", c.uid, "to_uid", to,
                "desc", c.s("more_desc"), "status", "0", "create_time", now()), FriendReq.class));
        return "1";
    }

    /** sex_condition blank or "-1" = any sex; online_condition "1" = online users only. */
    private String nearbyUsers(Call c) {
        String me = c.s("local_uid"), sex = c.s("sex_condition");
        boolean onlineOnly = "1".equals(c.s("online_condition"));
        return GSON.toJson(st.users.stream()
                .filter(u -> !u.user_uid.equals(me) && (!onlineOnly || u.liveStatus == 1))
                .filter(u -> blank(sex) || "-1".equals(sex) || sex.equals(u.user_sex))
                .map(u -> userEntity(u, me)).collect(Collectors.toList()));
    }

    /** Records the request data (mails, invites, fire-and-forget and raw posts). */
    private String note(String kind, Call c) {
        st.notes.add(copy(map("kind", kind, "uid", c.uid, "data", c.data, "time", now()), Note.class));
        return "1";
    }

    // ====== 礼物 ======

    /** Answers a GiftProcessResult: result_code "1" sent, or "0" with the reason in result_desc. */
    private String sendGift(Call c) {
        User src = user(c.s("src_uid")), dest = user(c.s("dest_uid"));
        Gift gift = gift(c.s("gift_ident"));
        String error = src == null || !src.user_uid.equals(c.uid) ? "not_sender"
                : dest == null || gift == null ? "unknown_user_or_gift"
                : src.coins < gift.price ? "not_enough_coins" : null;
        String recordId = null;
        if (error == null) {
            src.coins -= gift.price;
            int id = st.gift_records.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            st.gift_records.add(copy(map("id", id, "src_uid", src.user_uid, "dest_uid", dest.user_uid,
                    "gift_ident", gift.gift_ident, "create_time", now()), GiftRecord.class));
            recordId = String.valueOf(id);
        }
        return GSON.toJson(copy(map("result_code", error == null ? "1" : "0", "result_desc", error, "record_id", recordId,
                "gift_ident", c.s("gift_ident"), "src_uid", c.s("src_uid"), "dest_uid", c.s("dest_uid"),
                "src_balance", src == null ? 0 : src.coins), GiftProcessResult.class));
    }

    /** Gift records received by uid (or, with both, sent or received), newest first. */
    private String giftRows(String uid, boolean both) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = st.gift_records.size() - 1; i >= 0; i--) {
            GiftRecord g = st.gift_records.get(i);
            if (!g.dest_uid.equals(uid) && !(both && g.src_uid.equals(uid))) continue;
            Gift gift = gift(g.gift_ident);
            out.add(map("record_id", String.valueOf(g.id), "src_uid", g.src_uid, "src_nickname", nick(g.src_uid),
                    "dest_uid", g.dest_uid, "dest_nickname", nick(g.dest_uid), "gift_ident", g.gift_ident,
                    "gift_name", gift == null ? null : gift.gift_name, "create_time", g.create_time));
        }
        return GSON.toJson(out);
    }

    private String giftStatus(Call c) {
        String uid = c.s("local_uid"), ident = c.s("gif_ident");
        long received = st.gift_records.stream().filter(g -> g.dest_uid.equals(uid) && g.gift_ident.equals(ident)).count();
        long sent = st.gift_records.stream().filter(g -> g.src_uid.equals(uid) && g.gift_ident.equals(ident)).count();
        return GSON.toJson(map("gift_ident", ident, "received_count", String.valueOf(received), "sent_count", String.valueOf(sent)));
    }

    /** The gifts a user received, one row per gift kind with its count. */
    private String userGifts(Call c) {
        String uid = c.s("user_uid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Gift gift : st.gifts) {
            long n = st.gift_records.stream().filter(g -> g.dest_uid.equals(uid) && g.gift_ident.equals(gift.gift_ident)).count();
            if (n > 0) out.add(map("gift_ident", gift.gift_ident, "gift_name", gift.gift_name, "count", String.valueOf(n)));
        }
        return GSON.toJson(out);
    }

    // ====== 群：修改 ======

    /** The owner is owner_uid; the group is named after its first members' nicknames. */
    private String createGroup(Call c) {
        User owner = user(c.s("owner_uid"));
        if (owner == null) return "0";
        Group g = new Group();
        g.g_id = String.valueOf(st.groups.stream().mapToLong(x -> Long.parseLong(x.g_id)).max().orElse(500000) + 1);
        g.g_owner_user_uid = owner.user_uid;
        g.create_time = now();
        addMember(g, owner.user_uid);
        for (String uid : rowUids(c.s("members"))) {
            if (user(uid) != null && member(g, uid) == null) addMember(g, uid);
        }
        if (g.members.size() < 2) return "0";
        g.g_name = g.members.stream().limit(3).map(m -> nick(m.user_uid)).collect(Collectors.joining("、"))
                + (g.members.size() > 3 ? "等" : "");
        st.groups.add(g);
        return GSON.toJson(groupEntity(g, owner.user_uid));
    }

    private String updateGroupName(Call c) {
        return manage(c, "gid", false, g -> {
            if (blank(c.s("group_name"))) return "0";
            g.g_name = c.s("group_name");
            return "1";
        });
    }

    /** Only the member themself (body user_uid = session user) sets their nickname in a group. */
    private String updateGroupNickname(Call c) {
        Group g = group(c.s("gid"));
        if (g == null) return "0";
        if (!c.uid.equals(c.s("user_uid"))) return "2";
        Member m = member(g, c.uid);
        if (m == null) return "3";
        m.nickname_ingroup = blank(c.s("nickname_ingroup")) ? null : c.s("nickname_ingroup");
        return "1";
    }

    private String updateGroupNotice(Call c) {
        return manage(c, false, g -> {
            g.g_notice = c.s("g_notice");
            g.g_notice_updateuid = c.uid;
            g.g_notice_updatenick = displayName(g, c.uid);
            g.g_notice_updatetime = now("yyyy-MM-dd HH:mm");
        });
    }

    /** One row for oneself = leave (not the owner); otherwise owner / admin removes others. */
    private String deleteGroupMembers(Call c) {
        Group g = group(c.s("gid"));
        if (g == null) return "0";
        if (member(g, c.uid) == null) return "3";
        List<String> targets = rowUids(c.s("members"));
        if (targets.isEmpty()) return "0";
        if (targets.size() == 1 && targets.get(0).equals(c.uid)) {
            if (isOwner(g, c.uid)) return "2";
        } else {
            for (String t : targets) {
                boolean allowed = !t.equals(c.uid) && !isOwner(g, t)
                        && (isOwner(g, c.uid) || (g.admins.contains(c.uid) && !g.admins.contains(t)));
                if (!allowed) return "2";
            }
        }
        targets.forEach(t -> removeMember(g, t));
        return "1";
    }

    /** In a group with join type "1" every invite, whoever sends it, creates pending invite requests instead. */
    private String inviteGroupMembers(Call c) {
        Group g = group(c.s("invite_to_gid"));
        if (g == null) return "0";
        if (member(g, c.uid) == null) return "3";
        boolean plain = !canManage(g, c.uid);
        if (plain && "0".equals(g.g_allow_member_invite)) return "2";
        for (String uid : rowUids(c.s("members"))) {
            if (user(uid) == null || member(g, uid) != null) continue;
            if ("1".equals(g.g_invite_join_type)) {
                if (pendingRequest(g.g_id, uid) == null) addRequest(g.g_id, c.uid, uid);
            } else {
                addMember(g, uid);
            }
        }
        return "1";
    }

    /** "2" when the session's user (= old_owner_uid) is not the owner, "3" when the new one is not a member. */
    private String transferGroupOwner(Call c) {
        return manage(c, "g_id", true, g -> {
            String newOwner = c.s("new_owner_uid");
            if (!isOwner(g, c.s("old_owner_uid"))) return "2";
            if (member(g, newOwner) == null) return "3";
            g.g_owner_user_uid = newOwner;
            g.admins.remove(newOwner);
            g.muted.remove(newOwner);
            return "1";
        });
    }

    /** quitGroup: the owner dissolves the group (its invite requests go too). */
    private String dissolveGroup(Call c) {
        return manage(c, true, g -> {
            st.groups.remove(g);
            st.invite_requests.removeIf(r -> r.g_id.equals(g.g_id));
        });
    }

    /** The complete new muted set; non-members and the owner are left out. */
    private String muteGroupUsers(Call c) {
        return manage(c, false, g -> {
            g.muted.clear();
            c.list("mute_user_uids").stream().filter(uid -> member(g, uid) != null && !isOwner(g, uid)).forEach(g.muted::add);
        });
    }

    /** Owner only; "3" when one of the uids is not a member. */
    private String setAdmins(Call c, boolean add) {
        return manage(c, "g_id", true, g -> {
            List<String> uids = c.list("admin_user_uids");
            if (!add) {
                g.admins.removeAll(uids);
            } else if (uids.stream().anyMatch(uid -> member(g, uid) == null)) {
                return "3";
            } else {
                uids.stream().filter(uid -> !isOwner(g, uid)).forEach(g.admins::add);
            }
            return "1";
        });
    }

    /** decision 1 adds the member, 2 rejects; "2" not owner/admin, "3" already handled. */
    private String handleGroupRequest(Call c) {
        int id = (int) Double.parseDouble(c.s("request_id"));
        InviteReq r = st.invite_requests.stream().filter(x -> x.id == id).findFirst().orElse(null);
        Group g = r == null ? null : group(r.g_id);
        if (g == null) return "0";
        if (!canManage(g, c.uid)) return "2";
        if (!"0".equals(r.status)) return "3";
        String decision = c.s("decision");
        if ("1".equals(decision)) {
            if (member(g, r.be_invite_uid) == null) addMember(g, r.be_invite_uid);
        } else if (!"2".equals(decision)) {
            return "0";
        }
        r.status = decision;
        return "1";
    }

    /**
     * Runs a change on the group named by gidKey: "0" when there is no such group, "2" when the
     * session's user is not its owner (ownerOnly) or not its owner or an admin; else the change's code.
     */
    private String manage(Call c, String gidKey, boolean ownerOnly, Function<Group, String> change) {
        Group g = group(c.s(gidKey));
        if (g == null) return "0";
        if (ownerOnly ? !isOwner(g, c.uid) : !canManage(g, c.uid)) return "2";
        return change.apply(g);
    }

    /** The same for group g_id and a change that always answers "1". */
    private String manage(Call c, boolean ownerOnly, Consumer<Group> change) {
        return manage(c, "g_id", ownerOnly, g -> {
            change.accept(g);
            return "1";
        });
    }

    // ====== 群：查询 ======

    /** Raw gid: join type "1" makes a pending request (inviter = oneself), "0" joins at once. */
    private String applyToJoin(Call c) {
        Group g = group(c.raw());
        if (g == null) return "0";
        if (member(g, c.uid) != null || pendingRequest(g.g_id, c.uid) != null) return "3";
        if ("1".equals(g.g_invite_join_type)) addRequest(g.g_id, c.uid, c.uid);
        else addMember(g, c.uid);
        return "1";
    }

    /** The user's own member row (GroupMemberEntity), or "3" when not a member. */
    private String queryGroupMyInfo(Call c) {
        Group g = group(c.s("gid"));
        if (g == null) return "0";
        Member m = member(g, c.s("my_user_id"));
        return m == null ? "3" : GSON.toJson(memberEntity(g, m));
    }

    private String queryGroupList(Call c) {
        String uid = c.s("user_uid");
        return GSON.toJson(st.groups.stream().filter(g -> member(g, uid) != null)
                .map(g -> groupEntity(g, uid)).collect(Collectors.toList()));
    }

    /** {user_uid, g_id, is_member, is_owner, is_admin_ingroup, is_muted, g_mute_all}, all "0"/"1". */
    private String queryGroupMemberState(Call c) {
        Group g = group(c.s("gid"));
        if (g == null) return null;
        String uid = c.s("user_uid");
        return GSON.toJson(map("user_uid", uid, "g_id", g.g_id, "is_member", bit(member(g, uid) != null),
                "is_owner", bit(isOwner(g, uid)), "is_admin_ingroup", bit(g.admins.contains(uid)),
                "is_muted", bit(g.muted.contains(uid)), "g_mute_all", g.g_mute_all));
    }

    /** Invite requests (GroupInviteRequestRow keys) of the groups user_uid owns or administers, newest first. */
    private String queryInviteRequests(Call c) {
        String uid = c.s("user_uid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = st.invite_requests.size() - 1; i >= 0; i--) {
            InviteReq r = st.invite_requests.get(i);
            Group g = group(r.g_id);
            if (g == null || !canManage(g, uid)) continue;
            User be = user(r.be_invite_uid);
            out.add(map("id", String.valueOf(r.id), "g_id", g.g_id, "g_name", g.g_name,
                    "invite_uid", r.invite_uid, "invite_nickname", displayName(g, r.invite_uid),
                    "be_invite_uid", r.be_invite_uid, "be_invite_nickname", be.nickname,
                    "be_invite_avatar", be.userAvatarFileName, "status", r.status, "create_time", r.create_time));
        }
        return GSON.toJson(out);
    }

    /** All members (is_admin_ingroup "1" for admins), or only the muted ones; null for no group. */
    private String membersJson(Group g, boolean mutedOnly) {
        if (g == null) return null;
        return GSON.toJson(g.members.stream().filter(m -> !mutedOnly || g.muted.contains(m.user_uid))
                .map(m -> memberEntity(g, m)).collect(Collectors.toList()));
    }

    // ====== State helpers ======

    private User user(String uid) {
        return st.users.stream().filter(u -> u.user_uid.equals(uid)).findFirst().orElse(null);
    }

    /** A user by uid or mail. */
    private User account(String id) {
        return st.users.stream().filter(u -> u.user_uid.equals(id) || (u.user_mail != null && u.user_mail.equalsIgnoreCase(id)))
                .findFirst().orElse(null);
    }

    private String nick(String uid) {
        User u = user(uid);
        return u == null ? null : u.nickname;
    }

    private Friend friend(String uid, String friendUid) {
        return st.friends.stream().filter(f -> f.user_uid.equals(uid) && f.friend_uid.equals(friendUid)).findFirst().orElse(null);
    }

    private void befriend(String uid, String friendUid, String remark) {
        st.friends.add(copy(map("user_uid", uid, "friend_uid", friendUid, "remark", remark), Friend.class));
    }

    private Gift gift(String ident) {
        return st.gifts.stream().filter(g -> g.gift_ident.equals(ident)).findFirst().orElse(null);
    }

    private Group group(String gid) {
        return st.groups.stream().filter(g -> g.g_id.equals(gid)).findFirst().orElse(null);
    }

    private static Member member(Group g, String uid) {
        return g.members.stream().filter(m -> m.user_uid.equals(uid)).findFirst().orElse(null);
    }

    private static boolean isOwner(Group g, String uid) {
        return g.g_owner_user_uid.equals(uid);
    }

    private static boolean canManage(Group g, String uid) {
        return isOwner(g, uid) || g.admins.contains(uid);
    }

    private static void addMember(Group g, String uid) {
        g.members.add(copy(map("user_uid", uid), Member.class));
    }

    private static void removeMember(Group g, String uid) {
        g.members.removeIf(m -> m.user_uid.equals(uid));
        g.admins.remove(uid);
        g.muted.remove(uid);
    }

    /** The nickname in the group if set, else the user's nickname. */
    private String displayName(Group g, String uid) {
        Member m = member(g, uid);
        return m != null && !blank(m.nickname_ingroup) ? m.nickname_ingroup : nick(uid);
    }

    private InviteReq pendingRequest(String gid, String uid) {
        return st.invite_requests.stream().filter(r -> r.g_id.equals(gid) && r.be_invite_uid.equals(uid) && "0".equals(r.status))
                .findFirst().orElse(null);
    }

    private void addRequest(String gid, String inviter, String invitee) {
        int id = st.invite_requests.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        st.invite_requests.add(copy(map("id", id, "g_id", gid, "invite_uid", inviter, "be_invite_uid", invitee,
                "status", "0", "create_time", now()), InviteReq.class));
    }

    /** Copies the fields of the same name (Gson keys) from a state object into a DTO. */
    private static <T> T copy(Object from, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(from), type);
    }

    /** The user as the viewer sees them (the viewer's remark when they are friends). */
    private UserEntity userEntity(User u, String viewer) {
        UserEntity e = copy(u, UserEntity.class);
        Friend f = viewer == null ? null : friend(viewer, u.user_uid);
        e.setFriend_remark(f == null ? null : f.remark);
        return e;
    }

    /** The group with the viewer's own nickname_ingroup; the member count is always counted. */
    private GroupEntity groupEntity(Group g, String viewer) {
        GroupEntity e = copy(g, GroupEntity.class);
        e.setG_member_count(String.valueOf(g.members.size()));
        e.setG_owner_name(displayName(g, g.g_owner_user_uid));
        Member m = member(g, viewer);
        e.setNickname_ingroup(m == null ? null : m.nickname_ingroup);
        return e;
    }

    private GroupMemberEntity memberEntity(Group g, Member m) {
        User u = user(m.user_uid);
        GroupMemberEntity e = copy(m, GroupMemberEntity.class);
        e.setG_id(g.g_id);
        e.setNickname(u.nickname);
        e.setUserAvatarFileName(u.userAvatarFileName);
        e.setIs_admin_ingroup(bit(g.admins.contains(m.user_uid)));
        return e;
    }

    /** Uids from a member list sent as JSON text: rows [g_id, uid, nick], objects with user_uid, or uids. */
    private static List<String> rowUids(String json) {
        List<String> uids = new ArrayList<>();
        JsonElement root = json == null ? null : JsonParser.parseString(json);
        if (root == null || !root.isJsonArray()) return uids;
        for (JsonElement e : root.getAsJsonArray()) {
            JsonElement uid = e.isJsonArray() ? e.getAsJsonArray().get(1)
                    : e.isJsonObject() ? e.getAsJsonObject().get("user_uid") : e;
            if (uid != null && uid.isJsonPrimitive()) uids.add(uid.getAsString());
        }
        return uids;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** One request: its newData, the session's user (null without a session) and the outcome flags. */
    private static class Call {
        final String data;
        final String uid;
        final String sid;
        boolean failed;
        String newSid;
        private JsonObject body;

        Call(String data, String uid, String sid) {
            this.data = data;
            this.uid = uid;
            this.sid = sid;
        }

        /** newData used as a bare value (a gid or uid). */
        String raw() {
            return data == null ? null : data.trim();
        }

        /** A key of the JSON body (parsed on first use). */
        JsonElement get(String key) {
            if (body == null) body = JsonParser.parseString(data).getAsJsonObject();
            return body.get(key);
        }

        /** A key of the JSON body as text (numbers and booleans as their text), or null. */
        String s(String key) {
            JsonElement e = get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        /** A JSON array of strings in the body, or an empty list. */
        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = get(key);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
            }
            return out;
        }
    }

    // ====== Seeded state (field names = seed.json keys) ======

    private static class State {
        JsonObject config = new JsonObject();
        String sms_code;
        List<String> invite_codes = new ArrayList<>();
        List<String> files = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Friend> friends = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<InviteReq> invite_requests = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
        List<GiftRecord> gift_records = new ArrayList<>();
        List<Resource> resources = new ArrayList<>();
        List<FriendReq> friend_requests = new ArrayList<>();
        Map<String, String> sms_sent = new HashMap<>(); // phone -> code sent
        List<Note> notes = new ArrayList<>();
    }

    private static class User {
        String user_uid, password, nickname, userAvatarFileName, user_mail, user_phone, user_sex, whats_up, user_desc;
        int liveStatus, coins;
    }

    private static class Group {
        String g_id, g_name, g_owner_user_uid, create_time, g_notice, g_notice_updateuid, g_notice_updatenick,
                g_notice_updatetime;
        String g_allow_member_invite = "1", g_invite_join_type = "0", g_mute_all = "0";
        List<Member> members = new ArrayList<>();
        Set<String> admins = new LinkedHashSet<>();
        Set<String> muted = new LinkedHashSet<>();
    }

    // Small records; InviteReq/FriendReq status "0" pending, "1" accepted, "2" rejected.
    private static class Member { String user_uid, nickname_ingroup; }
    private static class Friend { String user_uid, friend_uid, remark; } // one direction; remark = what user_uid calls friend_uid
    private static class InviteReq { int id; String g_id, invite_uid, be_invite_uid, status, create_time; }
    private static class FriendReq { int id; String from_uid, to_uid, desc, status, create_time; }
    private static class Gift { String gift_ident, gift_name; int price; }
    private static class GiftRecord { int id; String src_uid, dest_uid, gift_ident, create_time; }
    private static class Resource { String user_uid, resourceId, fileName, resType; }
    private static class Note { String kind, uid, data, time; }
}
