/*
 * Shows a group's management page: its name and notice, plus entries to mute settings, join mode
 * and admin management, each gated by the local user's role. The group comes from the groups cache
 * when present, otherwise from the intent, and onResume re-reads the cache so changes saved by
 * other pages show up. queryData fetches group data whose reply refreshToView parses as a member
 * list to set isAdmin. isOwner and canManage then decide which sections are shown and what may be
 * edited. Name and notice edits go through GroupInfoUpdateTask, which on a "1" reply updates the
 * group, stores it in the cache and refreshes the texts.
 */
package com.selsatec.chat.logic.sns_group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.AsyncRequest;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import messaging.MessageSender;

import groups.GroupNameSync;

import app.intents.ActivityIntents;

import util.StringUtils;

public class GroupManageActivity extends DataLoadableActivity {
    /**
     * Shared by every handler and by the update task, and replaced by the cached copy on each
     * resume when one exists.
     */
    private GroupEntity group;
    private Button groupNameButton;
    private TextView groupNameView;
    private ViewGroup muteAllContainer;
    private Button muteAllButton;
    private ViewGroup noticeContainer;
    private TextView noticeView;
    private ViewGroup adminsContainer;

    /** 是否为群管理员（群主不算，群主单独判断） */
    private boolean isAdmin = false;

    /**
     * Every exit, including the early one when no group is passed, reports RESULT_OK to the
     * caller.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void initDataFromIntent() {
        GroupEntity g = ActivityIntents.readGroupInfo(getIntent());
        if (g == null) {
            finish();
            return;
        }
        GroupEntity cached = getChatApp().getGroupsProvider().getGroupInfoByGid(g.getG_id());
        group = cached != null ? cached : g;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (group != null) {
            // The cache may hold edits made in the mute or join mode pages, so the visible
            // sections and texts are rebuilt from it.
            GroupEntity cached = getChatApp().getGroupsProvider().getGroupInfoByGid(group.getG_id());
            if (cached != null) {
                group = cached;
            }
            updateMuteAllVisibility();
            updateAdminsVisibility();
            refreshNoticeText();
        }
    }

    @Override
    protected void initListeners() {
        groupNameButton.setOnClickListener(v -> editGroupName());
        if (muteAllButton != null) {
            // Passes canManage() along with the group to the intent builder.
            muteAllButton.setOnClickListener(v ->
                    startActivity(ActivityIntents.createGroupMuteIntent(self(), group, canManage())));
        }
        noticeContainer.setOnClickListener(v -> editNotice());

        findViewById(R.id.group_manage_join_modeBtn).setOnClickListener(v ->
                startActivity(ActivityIntents.createGroupJoinModeIntent(self(), group, canManage())));

        View adminsBtn = findViewById(R.id.group_manage_adminsBtn);
        // The row is hidden for non-owners by updateAdminsVisibility, and the click is ignored too
        // unless the local user owns the group.
        adminsBtn.setOnClickListener(v -> {
            if (!isOwner()) {
                return;
            }
            startActivity(ActivityIntents.createGroupAdminManageIntent(self(), group));
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Data loading on create is turned on here, unlike the join mode and mute pages, whose
        // queryData returns null.
        setLoadDataOnCreate(true);
        titleBarResId = R.id.group_manage_title_bar;
        setContentView(R.layout.groupchat_group_manage);
        setTitle(getResString(R.string.group_info_manage_section_title));

        groupNameButton = (Button) findViewById(R.id.group_manage_groupNameBtn);
        groupNameView = (TextView) findViewById(R.id.group_manage_groupName_text);
        muteAllContainer = (ViewGroup) findViewById(R.id.group_manage_muteAll_LL);
        muteAllButton = (Button) findViewById(R.id.group_manage_muteAllBtn);
        noticeContainer = (ViewGroup) findViewById(R.id.group_manage_notice_LL);
        noticeView = (TextView) findViewById(R.id.group_manage_noticeView);
        adminsContainer = (ViewGroup) findViewById(R.id.group_manage_admins_LL);
        // This first pass runs with isAdmin still false, so at this point only the owner counts as
        // able to manage.
        updateMuteAllVisibility();
        updateAdminsVisibility();
        refreshNoticeText();
    }

    @Override
    protected DataFromServer queryData(String... params) {
        if (group == null) {
            return null;
        }
        // Requests the group's data by id. refreshToView parses the reply as a member list.
        return HttpRestHelper.postGroupData(group.getG_id());
    }

    @Override
    protected void refreshToView(Object result) {
        // Reset first, so a null reply, a missing local user or a list without the local user
        // leaves only owner rights.
        isAdmin = false;
        if (result != null && getLocalUser() != null) {
            ArrayList<GroupMemberEntity> gmList =
                    HttpRestHelper.parseGroupMemberList((String) result);
            String myUid = getLocalUser().getUser_uid();
            if (gmList != null) {
                for (GroupMemberEntity groupMemberEntity : gmList) {
                    if (groupMemberEntity != null && myUid.equals(groupMemberEntity.getUser_uid())) {
                        // Only the first entry with the local uid counts, and only the value "1"
                        // marks an admin.
                        isAdmin = "1".equals(groupMemberEntity.getIs_admin_ingroup());
                        break;
                    }
                }
            }
        }
        updateMuteAllVisibility();
        updateAdminsVisibility();
        refreshNoticeText();
    }

    private boolean isOwner() {
        return group != null && GroupUtils.isLocalUser(group.getG_owner_user_uid());
    }

    /**
     * Ownership is judged from the group's owner uid and admin status from the last member list.
     * Either one is enough for name, notice and mute editing.
     */
    private boolean canManage() {
        return isOwner() || isAdmin;
    }

    private void updateAdminsVisibility() {
        if (adminsContainer == null) {
            return;
        }
        // Admin management is shown to the owner only; admins do not see it.
        adminsContainer.setVisibility(isOwner() ? View.VISIBLE : View.GONE);
    }

    private void editGroupName() {
        // Checked again on click, since the name button is never hidden.
        if (!canManage()) {
            WidgetUtils.showToast(self(), "仅群主或管理员可修改群名称!",
                    WidgetUtils.ToastType.WARN);
            return;
        }
        View inputView = getLayoutInflater().inflate(
                R.layout.groupchat_groupinfo_edit_gname, null);
        final EditText editText = (EditText) inputView
                .findViewById(R.id.groupchat_groupinfo_edit_gnameView);
        editText.setText(group.getG_name());

        new AlertDialogs.AlertDialogBuilder(self())
                .setTitle("群聊名称").setView(inputView).setPositiveButton(
                getResString(R.string.general_save), (dialog, which) -> {
                    // Input that StringUtils.isEmpty reports as empty is refused with a toast. An
                    // unchanged name, compared after trimming, sends nothing.
                    if (!StringUtils.isEmpty(editText.getText().toString(), true)) {
                        if (!group.getG_name().equals(editText.getText().toString().trim())) {
                            // Arguments follow GroupInfoUpdateTask's layout for type 0: new name,
                            // group id, local uid, then the local user's nickname in the group.
                            new GroupInfoUpdateTask().start(
                                    0,
                                    editText.getText().toString(),
                                    group.getG_id(),
                                    getLocalUser().getUser_uid(),
                                    GroupUtils.getMyNickNameInGroup(self(), group.getG_id()));
                        }
                    } else {
                        Toast.makeText(self(),
                                "群名称不能为空!",
                                Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton(
                getResString(R.string.general_cancel), null).show();
    }

    private void updateMuteAllVisibility() {
        if (muteAllContainer == null) {
            return;
        }
        muteAllContainer.setVisibility(canManage() ? View.VISIBLE : View.GONE);
    }

    private void editNotice() {
        // Non-managers are turned away only when there is no notice to read. When a notice exists,
        // they get a read-only dialog instead.
        if (!canManage()
                && StringUtils.isEmpty(group.getG_notice(), true)) {
            WidgetUtils.showToast(self(), "仅群主或管理员可编辑群公告!",
                    WidgetUtils.ToastType.WARN);
            return;
        }
        View inputView = getLayoutInflater().inflate(
                R.layout.groupchat_groupinfo_edit_notice, null);
        ViewGroup updateUserInfoLayout = (ViewGroup) inputView
                .findViewById(R.id.groupchat_groupinfo_edit_notice_updateUserInfo_LL);
        ImageView lastEditAvatar = (ImageView) inputView
                .findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditAvatarView);
        TextView lastEditNick = (TextView) inputView
                .findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView);
        TextView lastEditTime = (TextView) inputView
                .findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditTimeView);
        final EditText editText = (EditText) inputView
                .findViewById(R.id.groupchat_groupinfo_edit_noticeView);

        boolean edit = canManage();
        // The last-editor row is hidden when no editor uid is recorded. Otherwise avatar, nickname
        // and time come from the group fields, with the avatar file name taken from the users
        // cache when that user is known.
        if (StringUtils.isEmpty(group.getG_notice_updateuid(), false)) {
            updateUserInfoLayout.setVisibility(View.GONE);
        } else {
            UserEntity lastUpdateUser = getChatApp()
                    .getUsersProvider().getUser(group.getG_notice_updateuid());
            AvatarLoader.loadAvatar(self(),
                    group.getG_notice_updateuid(),
                    lastUpdateUser == null ? null
                            : lastUpdateUser.getUserAvatarFileName(),
                    lastEditAvatar, 25,
                    R.drawable.default_avatar_yuan_50_3x, false, false);
            lastEditNick.setText(group.getG_notice_updatenick());
            lastEditTime.setText(group.getG_notice_updatetime());
        }

        // The same dialog layout serves both modes, and disabling the field makes it read-only for
        // non-managers.
        editText.setEnabled(edit);
        editText.setText(group.getG_notice());

        if (edit) {
            new AlertDialogs.AlertDialogBuilder(self())
                    .setTitle("群公告").setView(inputView).setPositiveButton(
                    getResString(R.string.general_save),
                    (dialog, which) -> {
                        if (getLocalUser() != null) {
                            // A null notice always submits; otherwise only a change after trimming
                            // does. For example, an existing "hi" retyped as " hi " sends nothing.
                            if (group.getG_notice() == null
                                    || (group.getG_notice() != null && !group
                                    .getG_notice().equals(
                                            editText.getText().toString().trim()))) {
                                // Type 2 arguments are text, local uid, then group id, an order
                                // different from the name update.
                                new GroupInfoUpdateTask().start(
                                        2,
                                        editText.getText().toString(),
                                        getLocalUser().getUser_uid(),
                                        group.getG_id());
                            }
                        }
                    }).setNegativeButton(
                    getResString(R.string.general_cancel), null).show();
        } else {
            // Read-only view for non-managers, with cancel as the only action given.
            new AlertDialogs.AlertDialogBuilder(self())
                    .setTitle("群公告").setView(inputView).setPositiveButton(null, null).setNegativeButton(
                    getResString(R.string.general_cancel), null).show();
        }
    }

    /**
     * Handles both name (type 0) and notice (type 2) updates. The first value reaching doRequest
     * picks the type, and the rest are the request's arguments.
     */
    protected class GroupInfoUpdateTask extends AsyncRequest {
        /**
         * Filled in by doRequest and read back in onResult to know which field to update.
         */
        private int operationType = 0;
        private Object[] params = null;
        private UserEntity currentUser = null;

        public GroupInfoUpdateTask() {
            super(GroupManageActivity.this, GroupManageActivity.this.getResString(R.string.general_submitting));
            // The local user is captured at construction and later supplies the notice editor uid
            // after a successful update.
            currentUser = getChatApp().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doRequest(Object... params) {
            this.params = params;
            operationType = (Integer) params[0];
            if (operationType == 0) {
                return HttpRestHelper.updateGroupName(
                        (String) params[1],
                        (String) params[2],
                        (String) params[3],
                        (String) params[4]);
            }
            if (operationType == 2) {
                return HttpRestHelper.updateGroupNotice(
                        (String) params[1],
                        (String) params[2],
                        (String) params[3]);
            }
            // Any type other than 0 or 2 gets a DataFromServer marked unsuccessful, with no
            // request made.
            DataFromServer ds = new DataFromServer();
            ds.setSuccess(false);
            return ds;
        }

        @Override
        protected void onResult(Object _ret) {
            // The result is cast to String. "1" is success, "2" gets a no-permission message for
            // the operation in progress, and anything else a generic failure.
            String ret = (String) _ret;
            boolean success = "1".equals(ret);
            String toastMsg = null;
            if (success) {
                toastMsg = getResString(R.string.user_info_update_success);
            } else {
                toastMsg = getResString(R.string.general_faild);
            }
            if (!success
                    && operationType == 0
                    && "2".equals(ret)) {
                toastMsg = "无权限修改群名称";
            }
            if (!success
                    && operationType == 2
                    && "2".equals(ret)) {
                toastMsg = "无权限修改群公告";
            }
            // The local group copy changes only now, after the server has agreed.
            if (success) {
                if (operationType == 0) {
                    group.setG_name((String) params[1]);
                    GroupNameSync.sync(GroupManageActivity.this, group.getG_id(),
                            group.getG_name());
                } else if (operationType == 2) {
                    group.setG_notice((String) params[1]);
                    // Editor fields are set locally: the captured user's uid, the local nickname
                    // in the group, and the current time as yyyy-MM-dd HH:mm.
                    group.setG_notice_updateuid(currentUser.getUser_uid());
                    group.setG_notice_updatenick(GroupUtils
                            .getMyNickNameInGroup(activityContext, group.getG_id()));
                    group.setG_notice_updatetime(new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm").format(new Date()));
                }
                // Saving to the cache lets onResume and other pages that read it see the change.
                getChatApp().getGroupsProvider().updateGroup(
                        group);
                // This also rewrites the group name text, so it covers name updates too.
                refreshNoticeText();

                if (operationType == 2) {
                    final String notice = (String) params[1];
                    // Only a non-empty new notice offers to notify members. Clearing the notice
                    // just shows the success toast.
                    if (!StringUtils.isEmpty(notice, true)) {
                        new AlertDialogs.AlertDialogBuilder(GroupManageActivity.this)
                                .setTitle("通知确认")
                                .setMessage("该公告已修改成功，是否通知全部群成员？")
                                .setPositiveButton("通知", (d, w) -> {
                                    // The message text is a fixed mention-everyone prefix and
                                    // notice heading, followed by the notice shortened by
                                    // StringUtils.truncate with a limit of 450.
                                    String content = "@所有人\n【群公告】"
                                            + StringUtils.truncate(notice, 450);
                                    // Inside these lambdas, this is the task, so the activity is
                                    // reached through getOuterActivity to send from it and read
                                    // its group.
                                    GroupManageActivity outer = getOuterActivity();
                                    // The last argument is a callback that finishes the page when
                                    // the sender invokes it.
                                    MessageSender.sendGroupMessage(
                                            outer,
                                            2,
                                            outer.group.getG_id(),
                                            null,
                                            content,
                                            null,
                                            Collections.singletonList("0"),
                                            (o, arg) -> getOuterActivity().finish());
                                })
                                .setNegativeButton(getResString(R.string.general_no), null).show();
                        // The confirmation dialog replaces the success toast.
                        toastMsg = null;
                    }
                }
            }
            if (toastMsg != null) {
                WidgetUtils.showToast(GroupManageActivity.this, toastMsg,
                        success ? WidgetUtils.ToastType.OK : WidgetUtils.ToastType.WARN);
            }
        }

        private GroupManageActivity getOuterActivity() {
            return GroupManageActivity.this;
        }
    }

    /**
     * Refreshes both the name and notice views. The empty-notice hint invites setting a notice
     * only for users who can manage.
     */
    private void refreshNoticeText() {
        if (group == null) {
            return;
        }
        groupNameView.setText(group.getG_name());
        if (StringUtils.isEmpty(group.getG_notice(), true)) {
            noticeView.setText(canManage() ?
                    "还没有设置公告，群主或管理员可点击进行设置！" : "还没有设置公告");
        } else {
            noticeView.setText(group.getG_notice());
        }
    }
}
