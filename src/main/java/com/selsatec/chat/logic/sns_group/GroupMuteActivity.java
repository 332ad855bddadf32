/*
 * Shows and changes a group's mute-all setting and leads to the per-member mute list. The group
 * comes straight from the intent, and the right to edit comes from an extra that defaults to
 * ownership. Without that right the radio buttons are disabled and the change listener does
 * nothing. A radio choice that differs from the group's stored state starts setMuteAll. That
 * method calls the server on a background thread, then back on the UI thread either saves the new
 * flag to the group and the cache or restores the buttons.
 */
package com.selsatec.chat.logic.sns_group;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.framework.dto.DataFromServer;

import app.intents.ActivityIntents;

public class GroupMuteActivity extends DataLoadableActivity {
    private GroupEntity group;
    /**
     * Set once from the intent and passed on to the member mute list.
     */
    private boolean canEditMuteSettings;
    private RadioGroup muteTypeGroup;
    private RadioButton muteOffButton;
    private RadioButton muteAlwaysButton;
    private View memberMuteContainer;
    private Button memberMuteButton;

    @Override
    protected void initDataFromIntent() {
        group = ActivityIntents.readGroupInfo(getIntent());
        if (group == null) {
            finish();
            return;
        }
        // An explicit boolean extra wins; without it, only the group owner may edit.
        canEditMuteSettings = getIntent().getBooleanExtra(
                "__canEditMuteSettings__",
                GroupUtils.isLocalUser(group.getG_owner_user_uid()));
    }

    @Override
    protected void initListeners() {
        // The lambda's group parameter is the RadioGroup and shadows the field, so the field is
        // reached as GroupMuteActivity.this.group.
        muteTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (GroupMuteActivity.this.group == null || !canEditMuteSettings) {
                return;
            }
            boolean alwaysSelected = checkedId == R.id.group_mute_settings_type_always;
            // Only a choice that differs from the stored flag sends a request. A rollback after
            // failure restores the stored state, so it does not start another one.
            if (alwaysSelected != GroupMuteActivity.this.group.isMuteAllOnlyAdminCanSpeak()) {
                setMuteAll(alwaysSelected);
            }
        });
        memberMuteButton.setOnClickListener(v -> {
            if (group == null) {
                return;
            }
            ContextCompat.startActivity(GroupMuteActivity.this,
                    ActivityIntents.createGroupMuteMemberListIntent(GroupMuteActivity.this,
                            group, canEditMuteSettings), null);
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBarResId = R.id.group_mute_settings_title_bar;
        setContentView(R.layout.group_mute_settings);
        setTitle("群内禁言");
        muteTypeGroup = (RadioGroup) findViewById(R.id.group_mute_settings_type_rg);
        muteOffButton = (RadioButton) findViewById(R.id.group_mute_settings_type_off);
        muteAlwaysButton = (RadioButton) findViewById(R.id.group_mute_settings_type_always);
        memberMuteContainer = findViewById(R.id.group_mute_settings_member_mute_LL);
        memberMuteButton = (Button) findViewById(R.id.group_mute_settings_member_mute_btn);
        // A null group shows the mute-off position.
        boolean alwaysMuted = group != null && group.isMuteAllOnlyAdminCanSpeak();
        muteAlwaysButton.setChecked(alwaysMuted);
        muteOffButton.setChecked(!alwaysMuted);
        muteOffButton.setEnabled(canEditMuteSettings);
        muteAlwaysButton.setEnabled(canEditMuteSettings);
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {
    }

    private void setMuteAll(boolean muteAll) {
        // The network call runs off the UI thread, and the result is applied back on it.
        new Thread(() -> {
            DataFromServer ds = HttpRestHelper.setGroupMuteAll(
                    group.getG_id(),
                    getLocalUser() != null ? getLocalUser().getUser_uid() : group.getG_owner_user_uid(),
                    muteAll);
            runOnUiThread(() -> {
                if (ds != null && ds.isSuccess()
                        && "1".equals(ds.getReturnValue())) {
                    // Stored as "1"/"0" on the group only after a successful result whose return
                    // value is "1".
                    group.setG_mute_all(muteAll ? "1" : "0");
                    // The cached group changes too, so pages that re-read the cache see the new state.
                    getChatApp().getGroupsProvider().updateGroup(group);
                    WidgetUtils.showToast(this,
                            muteAll ? "已设置始终禁言" : "已设置未开启禁言",
                            WidgetUtils.ToastType.NONE);
                } else {
                    // A "2" reply shows the no-permission message. Anything else, including a null
                    // result, shows the generic failure one.
                    WidgetUtils.showToast(this,
                            ds != null && "2".equals(ds.getReturnValue())
                                    ? "无权限设置" : "设置失败",
                            WidgetUtils.ToastType.WARN);
                    // Resets both buttons to the group's unchanged stored state, undoing the
                    // user's choice.
                    muteAlwaysButton.setChecked(group.isMuteAllOnlyAdminCanSpeak());
                    muteOffButton.setChecked(!group.isMuteAllOnlyAdminCanSpeak());
                }
            });
        }).start();
    }
}
