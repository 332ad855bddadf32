/*
 * Shows a group's owner and its admins, and lets the user add admins through a member picker or
 * remove them one at a time. The group comes from the launching intent, and LoadAdminsTask fetches
 * the group info, keeping admin uids in admins and displayable admin records in displayedAdmins
 * before updateEditControls and renderAdmins redraw the page. Adding goes out to the picker with
 * request code 1021 and comes back through onActivityResult into AddAdminsTask, while removing
 * goes through a confirmation dialog into RemoveAdminsTask. Both tasks reload the whole list on
 * success, so the page never edits its lists locally.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.intents.ActivityIntents;

import com.selsatec.android.widget.AsyncRequest;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

/**
 * 群管理员管理页。
 */
public class GroupAdminManageActivity extends DataLoadableActivity
{
    /**
     * Title-bar right button that switches edit mode; kept hidden while no admin is displayed.
     */
    private Button actionButton;
    private ImageView ownerAvatarView;
    private TextView ownerNicknameView;
    private LinearLayout adminsContainer;
    private View addAdminView;
    /**
     * Set in initDataFromIntent; every request uses its id and owner uid, so methods return early
     * while it is null.
     */
    private GroupEntity group;
    /**
     * Raw list of admin uids from the last load. It also acts as a loaded flag: null means the
     * first load has not finished or the last one failed, and onActivityResult then reloads
     * instead of submitting new admins.
     */
    private ArrayList admins;
    /**
     * Admin records actually drawn; starts empty so the emptiness checks in the edit controls work
     * before any load.
     */
    private ArrayList displayedAdmins = new ArrayList();
    /**
     * When true each row shows its delete control and the add row is hidden; forced back to false
     * whenever the list becomes empty.
     */
    private boolean editMode;

    /**
     * Only the dialog's positive button goes on to removeAdmin; cancel just closes the dialog.
     */
    private void confirmRemoveAdmin(HttpRestHelper.GroupMemberInfo admin)
    {
        if(admin == null || group == null || admins == null)
            return;

        // Falls back to the uid when neither nickname yields a usable display name, so the message
        // does not show a blank name.
        String displayName = GroupUtils.getDisplayName(admin.nickname, admin.nicknameInGroup);
        if(StringUtils.isEmpty(displayName, true))
            displayName = admin.userUid;

        new AlertDialogs.AlertDialogBuilder(self())
            .setTitle(getResString(R.string.group_admin_manage_remove_admin))
            .setMessage(getString(R.string.group_admin_remove_confirm_message, displayName))
            .setPositiveButton(getResString(R.string.general_ok), (dialog, which) -> removeAdmin(admin))
            .setNegativeButton(getResString(R.string.general_cancel), null)
            .show();
    }

    /**
     * Wraps the single uid in a list because the remove request takes a list of uids.
     */
    private void removeAdmin(HttpRestHelper.GroupMemberInfo admin)
    {
        if(admin == null || group == null || admins == null)
            return;

        ArrayList remove = new ArrayList();
        remove.add(admin.userUid);
        new RemoveAdminsTask(remove).start();
    }

    /**
     * Submits the picked uids with the group id and owner uid. The result is read as a string
     * code: "1" shows success and reloads, "2" shows the not-owner warning, and anything else,
     * including a null result mapped to an empty string, shows the failure toast without
     * reloading.
     */
    private class AddAdminsTask extends AsyncRequest
    {
        private final ArrayList selectedUids;

        AddAdminsTask(ArrayList selectedUids)
        {
            super(GroupAdminManageActivity.this, GroupAdminManageActivity.this.getResString(R.string.general_submitting));
            this.selectedUids = selectedUids;
        }

        @Override
        protected DataFromServer doRequest(Object... params)
        {
            return HttpRestHelper.setGroupAdmins(group.getG_id(), group.getG_owner_user_uid(), selectedUids);
        }

        @Override
        protected void onResult(Object resultObj)
        {
            String code = resultObj != null ? String.valueOf(resultObj) : "";
            if("1".equals(code))
            {
                WidgetUtils.showToast(GroupAdminManageActivity.this, getResString(R.string.group_admin_save_success), WidgetUtils.ToastType.OK);
                loadAdmins();
            }
            else if("2".equals(code))
            {
                WidgetUtils.showToast(GroupAdminManageActivity.this, getResString(R.string.group_join_mode_err_not_owner), WidgetUtils.ToastType.WARN);
            }
            else
            {
                WidgetUtils.showToast(GroupAdminManageActivity.this, getResString(R.string.group_admin_save_fail), WidgetUtils.ToastType.WARN);
            }
        }
    }

    /**
     * Same code handling as AddAdminsTask. After a "1", the reload runs updateEditControls, which
     * leaves edit mode if the last admin was removed.
     */
    private class RemoveAdminsTask extends AsyncRequest
    {
        private final ArrayList selectedUids;

        RemoveAdminsTask(ArrayList selectedUids)
        {
            super(GroupAdminManageActivity.this, GroupAdminManageActivity.this.getResString(R.string.general_submitting));
            this.selectedUids = selectedUids;
        }

        @Override
        protected DataFromServer doRequest(Object... params)
        {
            return HttpRestHelper.removeGroupAdmins(group.getG_id(), group.getG_owner_user_uid(), selectedUids);
        }

        @Override
        protected void onResult(Object resultObj)
        {
            String code = resultObj != null ? String.valueOf(resultObj) : "";
            if("1".equals(code))
            {
                WidgetUtils.showToast(GroupAdminManageActivity.this, getResString(R.string.group_admin_save_success), WidgetUtils.ToastType.OK);
                loadAdmins();
            }
            else if("2".equals(code))
            {
                WidgetUtils.showToast(GroupAdminManageActivity.this, getResString(R.string.group_join_mode_err_not_owner), WidgetUtils.ToastType.WARN);
            }
            else
            {
                WidgetUtils.showToast(GroupAdminManageActivity.this, getResString(R.string.group_admin_save_fail), WidgetUtils.ToastType.WARN);
            }
        }
    }

    /**
     * Reloads admins from the full group info. A null result counts as a group with no admins,
     * leaving admins as an empty list, while onFailure sets it to null so a later pick triggers
     * another load.
     */
    private class LoadAdminsTask extends AsyncRequest
    {
        LoadAdminsTask()
        {
            super(GroupAdminManageActivity.this, GroupAdminManageActivity.this.getResString(R.string.general_loading));
        }

        @Override
        protected DataFromServer doRequest(Object... params)
        {
            return HttpRestHelper.queryGroupInfo(group.getG_id());
        }

        @Override
        protected void onResult(Object retObj)
        {
            if(retObj == null)
            {
                admins = new ArrayList();
                displayedAdmins = new ArrayList();
                updateEditControls();
                renderAdmins(displayedAdmins);
                return;
            }

            String jsonStr = String.valueOf(retObj);
            admins = HttpRestHelper.parseGroupAdminUids(jsonStr);
            // Copied into a new list so the field does not hold the parser's list itself.
            displayedAdmins = new ArrayList(HttpRestHelper.parseGroupAdmins(jsonStr));
            updateEditControls();
            renderAdmins(displayedAdmins);
        }

        @Override
        protected void onFailure(Object retObj)
        {
            admins = null;
            displayedAdmins = new ArrayList();
            updateEditControls();
            renderAdmins(displayedAdmins);

            WidgetUtils.showToast(GroupAdminManageActivity.this, getResString(R.string.group_admin_load_members_fail), WidgetUtils.ToastType.WARN);
        }
    }

    private void loadAdmins()
    {
        if(group == null)
            return;

        new LoadAdminsTask().start();
    }

    /**
     * The admins parameter shadows the uid field of the same name; here it holds GroupMemberInfo
     * records. Rows are rebuilt from scratch on each call, and dividers go only between rows:
     * three admins give three rows and two dividers, five children in all.
     */
    private void renderAdmins(List admins)
    {
        if(adminsContainer == null)
            return;

        adminsContainer.removeAllViews();
        if(admins == null || admins.isEmpty())
            return;

        LayoutInflater inflater = LayoutInflater.from(self());
        int adminCount = admins.size();
        for(int i = 0; i < adminCount; i++)
        {
            HttpRestHelper.GroupMemberInfo admin = (HttpRestHelper.GroupMemberInfo) admins.get(i);
            View itemView = inflater.inflate(R.layout.group_admin_manage_admin_item, adminsContainer, false);
            View deleteWrap = itemView.findViewById(R.id.group_admin_manage_admin_item_delete_wrap);
            if(deleteWrap != null)
            {
                // Visibility follows editMode when the row is built, which is why toggleEditMode
                // re-renders instead of touching existing rows.
                deleteWrap.setVisibility(editMode ? View.VISIBLE : View.GONE);
                // The lambda captures this iteration's admin, so each row removes its own entry.
                deleteWrap.setOnClickListener(v -> confirmRemoveAdmin(admin));
            }

            ImageView avatar = (ImageView) itemView.findViewById(R.id.group_admin_manage_admin_item_avatar);
            TextView nameView = (TextView) itemView.findViewById(R.id.group_admin_manage_admin_item_name);

            String displayName = GroupUtils.getDisplayName(admin.nickname, admin.nicknameInGroup);
            if(StringUtils.isEmpty(displayName, true))
                displayName = admin.userUid;

            nameView.setText(displayName);
            // The default image stays when the admin has no avatar file name.
            avatar.setImageResource(R.drawable.default_avatar_yuan_50_3x);
            if(!StringUtils.isEmpty(admin.avatarFileName, true))
            {
                com.selsatec.chat.cache.AvatarLoader.loadAvatar(self(), admin.userUid, admin.avatarFileName, avatar, 25, R.drawable.default_avatar_yuan_50_3x, false, false);
            }

            adminsContainer.addView(itemView);
            if(i < adminCount - 1)
                adminsContainer.addView(inflater.inflate(R.layout.group_admin_manage_admin_divider, adminsContainer, false));
        }
    }

    /**
     * Does nothing while no admins are shown. Otherwise it swaps the button label between edit and
     * done, hides the add row during editing and redraws the rows so delete controls appear or
     * disappear.
     */
    private void toggleEditMode()
    {
        if(displayedAdmins == null || displayedAdmins.isEmpty())
            return;

        editMode = !editMode;
        actionButton.setText(editMode ? getResString(R.string.group_admin_manage_action_done) : getResString(R.string.group_admin_manage_action_edit));
        if(addAdminView != null)
            addAdminView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        renderAdmins(displayedAdmins);
    }

    /**
     * When no admins are displayed it forces the page out of edit mode and restores the edit label
     * and add row, because toggleEditMode refuses to run on an empty list and could not leave the
     * mode.
     */
    private void updateEditControls()
    {
        if(actionButton == null)
            return;

        boolean hasAdmins = displayedAdmins != null && !displayedAdmins.isEmpty();
        actionButton.setVisibility(hasAdmins ? View.VISIBLE : View.GONE);
        if(hasAdmins)
            return;

        editMode = false;
        actionButton.setText(getResString(R.string.group_admin_manage_action_edit));
        if(addAdminView != null)
            addAdminView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null because the list is fetched by LoadAdminsTask, not through this hook.
     */
    @Override
    protected DataFromServer queryData(String... params)
    {
        return null;
    }

    /**
     * finish does not stop the rest of setup, so later code still checks group for null.
     */
    @Override
    protected void initDataFromIntent()
    {
        group = ActivityIntents.readGroupInfo(getIntent());

        if(group == null)
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1021 must match the request code used to open the member picker in initListeners.
        if(requestCode == 1021
            && resultCode == Activity.RESULT_OK && data != null)
        {
            // The key must match the one the picker writes its result under.
            ArrayList uids = data.getStringArrayListExtra("selected_admin_uids");
            if(uids == null || uids.isEmpty())
                return;

            if(admins == null)
            {
                //初始管理员未加载完成，先重新拉取。
                WidgetUtils.showToast(self(), getResString(R.string.group_admin_wait_members_load), WidgetUtils.ToastType.WARN);
                loadAdmins();
                return;
            }

            // A copy of the picked uids is submitted, and the displayed list changes only through
            // the reload after success.
            new AddAdminsTask(new ArrayList(uids)).start();
        }
    }

    @Override
    protected void initListeners()
    {
        actionButton.setOnClickListener(v -> toggleEditMode());
        // Taps are ignored in edit mode, where the row is also hidden.
        findViewById(R.id.group_admin_manage_add_ll).setOnClickListener(v -> {
            if(group == null || editMode)
                return;

            Intent intent = ActivityIntents.createGroupAdminPickMemberIntent(self(), group);
            startActivityForResult(intent, 1021);
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        // Initial loading is switched off, and loadAdmins at the end of this method fetches the
        // list instead.
        setLoadDataOnCreate(false);
        titleBarResId = R.id.group_admin_manage_title_bar;
        setContentView(R.layout.group_admin_manage);
        setTitle(getResString(R.string.group_admin_manage_page_title));

        ownerAvatarView = (ImageView) findViewById(R.id.group_admin_manage_owner_avatar);
        ownerNicknameView = (TextView) findViewById(R.id.group_admin_manage_owner_nickname);
        adminsContainer = (LinearLayout) findViewById(R.id.group_admin_manage_admins_list);

        addAdminView = findViewById(R.id.group_admin_manage_add_ll);
        actionButton = getCustomTitleBar().getRightGeneralButton();
        // The shared preparation runs first, and the text, color, drawables and background set
        // below override its look for this page.
        GroupMemberActivity.prepareActionButton(this, actionButton);
        actionButton.setText(getResString(R.string.group_admin_manage_action_edit));
        actionButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        actionButton.setCompoundDrawables(null, null, null, null);
        TypedValue actionBackground = new TypedValue();
        // Uses the theme's borderless ripple when it resolves, otherwise a fully transparent
        // background.
        if(getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, actionBackground, true))
            actionButton.setBackgroundResource(actionBackground.resourceId);
        else
            actionButton.setBackgroundColor(0);

        actionButton.setVisibility(View.GONE);

        if(group != null)
        {
            ownerNicknameView.setText(StringUtils.isEmpty(group.getG_owner_name(), true) ? "--" : group.getG_owner_name());

            // A null avatar file name is passed when the owner is not in the local user provider.
            UserEntity ownerEntity = getChatApp().getUsersProvider().getUser(group.getG_owner_user_uid());
            com.selsatec.chat.cache.AvatarLoader.loadAvatar(self(), group.getG_owner_user_uid(), (ownerEntity != null ? ownerEntity.getUserAvatarFileName() : null), ownerAvatarView, 25, R.drawable.default_avatar_yuan_50_3x, false, false);
        }

        loadAdmins();
    }

    /**
     * Left empty because results arrive through the task callbacks above.
     */
    @Override
    protected void refreshToView(Object retObj)
    {

    }
}
