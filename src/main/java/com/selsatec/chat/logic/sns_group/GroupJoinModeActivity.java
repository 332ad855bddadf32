/*
 * Lets a group owner choose whether members may invite others and, if they may, whether invitees
 * join directly or need review, then submits both values together. initDataFromIntent prefers the
 * cached copy of the group over the intent copy and closes the page if the caller may not submit.
 * initViews sets the switch and radio buttons from that group, and the confirm button passes the
 * current choices to JoinModeUpdateTask. On a "1" reply the task writes the values into the group,
 * saves it to the groups cache and finishes with RESULT_OK.
 */
package com.selsatec.chat.logic.sns_group;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.AsyncRequest;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.framework.dto.DataFromServer;

import app.intents.ActivityIntents;

/**
 * 群主邀请模式（g_allow_member_invite + g_invite_join_type）。
 */
public class GroupJoinModeActivity extends DataLoadableActivity {
    private GroupEntity group;
    private CheckBox inviteSwitch;
    private LinearLayout inviteTypeSection;
    private RadioGroup inviteTypeGroup;
    private RadioButton directInviteButton;
    private RadioButton needReviewButton;
    private Button confirmButton;

    /**
     * Join type "1" means review is needed. A null group or any other value, including null,
     * counts as direct invite.
     */
    private static boolean isNeedReview(GroupEntity group) {
        return group != null && "1".equals(group.getG_invite_join_type());
    }

    /**
     * Does nothing until the views are bound. After that, the invite type choice is shown only
     * while the invite switch is checked.
     */
    private void updateInviteSectionVisibility() {
        if (inviteTypeSection == null || inviteSwitch == null) {
            return;
        }
        inviteTypeSection.setVisibility(inviteSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void submitJoinMode() {
        if (group == null || getLocalUser() == null) {
            return;
        }
        // Both flags are read straight from the widgets. The radio choice is sent even when the
        // switch is off, so switch off with review selected sends (0, 1).
        int allowMemberInvite = inviteSwitch.isChecked() ? 1 : 0;
        int inviteJoinType = needReviewButton.isChecked() ? 1 : 0;
        new JoinModeUpdateTask(allowMemberInvite, inviteJoinType).start();
    }

    @Override
    protected void initDataFromIntent() {
        GroupEntity g = ActivityIntents.readGroupInfo(getIntent());
        if (g == null) {
            finish();
            return;
        }
        // A cached group entry wins over the intent copy, since onResult here saves confirmed
        // settings into that cache.
        GroupEntity cached = getChatApp().getGroupsProvider().getGroupInfoByGid(g.getG_id());
        group = cached != null ? cached : g;

        // An explicit boolean extra decides who may submit; without it, only the group owner may.
        // A refused caller gets a warning toast and the page closes.
        boolean canSubmit = getIntent().getBooleanExtra(
                "__canSubmitJoinMode__",
                GroupUtils.isLocalUser(group.getG_owner_user_uid()));
        if (!canSubmit) {
            WidgetUtils.showToast(self(), getResString(R.string.group_join_mode_err_not_owner), WidgetUtils.ToastType.WARN);
            finish();
            return;
        }
    }

    @Override
    protected void initListeners() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> submitJoinMode());
        }
        // inviteSwitch is used here without a null check, so initViews must already have bound it.
        inviteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateInviteSectionVisibility());
    }

    @Override
    protected void initViews(Bundle bundle) {
        // The page needs no server load, and queryData and refreshToView are left empty.
        setLoadDataOnCreate(false);
        titleBarResId = R.id.group_join_mode_title_bar;
        setContentView(R.layout.group_join_mode_settings);
        setTitle(getResString(R.string.group_join_mode_page_title));

        // The title bar's right button becomes the confirm action. It is styled through
        // GroupMemberActivity.prepareActionButton, given text and the accent color, and stripped
        // of its drawables.
        confirmButton = getCustomTitleBar().getRightGeneralButton();
        GroupMemberActivity.prepareActionButton(this, confirmButton);
        confirmButton.setText(getResString(R.string.group_join_mode_nav_confirm));
        confirmButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        confirmButton.setCompoundDrawables(null, null, null, null);
        TypedValue outValue = new TypedValue();
        // Uses the theme's borderless selectable background when that attribute resolves,
        // otherwise background color 0.
        if (getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)) {
            confirmButton.setBackgroundResource(outValue.resourceId);
        } else {
            confirmButton.setBackgroundColor(0);
        }

        inviteSwitch = (CheckBox) findViewById(R.id.group_join_mode_member_invite_switch);
        inviteTypeSection = (LinearLayout) findViewById(R.id.group_join_mode_invite_type_section);
        inviteTypeGroup = (RadioGroup) findViewById(R.id.group_join_mode_invite_type_rg);
        directInviteButton = (RadioButton) findViewById(R.id.group_join_mode_invite_direct);
        needReviewButton = (RadioButton) findViewById(R.id.group_join_mode_invite_need_review);

        // One of the two radio buttons is checked from the start, matching the stored join type.
        inviteSwitch.setChecked(GroupUtils.isAllowMemberInvite(group));
        if (isNeedReview(group)) {
            needReviewButton.setChecked(true);
        } else {
            directInviteButton.setChecked(true);
        }
        // Sets visibility for the initial switch state, because the listener reacts only to later
        // changes.
        updateInviteSectionVisibility();
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {
    }

    /**
     * Carries the two chosen flags into the request and applies them to the group only after the
     * server confirms.
     */
    private class JoinModeUpdateTask extends AsyncRequest {
        private final int allowMemberInvite;
        private final int inviteJoinType;

        JoinModeUpdateTask(int allowMemberInvite, int inviteJoinType) {
            super(GroupJoinModeActivity.this, GroupJoinModeActivity.this.getResString(R.string.general_submitting));
            this.allowMemberInvite = allowMemberInvite;
            this.inviteJoinType = inviteJoinType;
        }

        @Override
        protected DataFromServer doRequest(Object... params) {
            return HttpRestHelper.setGroupInviteSettings(
                    group.getG_id(),
                    getLocalUser().getUser_uid(),
                    allowMemberInvite,
                    inviteJoinType);
        }

        @Override
        protected void onResult(Object result) {
            // A null result becomes "", which matches neither reply code and ends in the generic
            // failure toast.
            String r = result != null ? String.valueOf(result) : "";
            if ("1".equals(r)) {
                // Flags are stored back as "0"/"1" strings, the form isNeedReview compares
                // against.
                group.setG_allow_member_invite(String.valueOf(allowMemberInvite));
                group.setG_invite_join_type(String.valueOf(inviteJoinType));
                getChatApp().getGroupsProvider().updateGroup(group);
                WidgetUtils.showToast(GroupJoinModeActivity.this, getResString(R.string.user_info_update_success),
                        WidgetUtils.ToastType.OK);
                setResult(RESULT_OK);
                finish();
            } else if ("2".equals(r)) {
                WidgetUtils.showToast(GroupJoinModeActivity.this, getResString(R.string.group_join_mode_err_not_owner),
                        WidgetUtils.ToastType.WARN);
            } else {
                WidgetUtils.showToast(GroupJoinModeActivity.this, getResString(R.string.general_faild),
                        WidgetUtils.ToastType.WARN);
            }
        }
    }
}
