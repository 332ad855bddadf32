/*
 * Lets the user pick new admins from a group's members: it loads the group data, drops the owner
 * and existing admins, and shows the rest in a searchable list with checkboxes. queryData requests
 * the group data and refreshToView fills allMembers, then filterMembers copies matches into
 * shownMembers, which the adapter draws. Both lists share the same member objects and the tick
 * lives on those objects, so ticks survive filtering. confirmSelection reads from allMembers, so
 * ticked members hidden by the current search are still returned, together with their display
 * names in parallel lists.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.intents.ActivityIntents;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GroupAdminPickMemberActivity extends DataLoadableActivity
{
    private GroupEntity group;
    private RecyclerView memberList;
    private TextView emptyView;
    private View searchWrapper;
    private EditText searchEdit;
    private Button confirmButton;
    /**
     * Text for the no-members state, chosen in refreshToView between the generic empty message and
     * the no-eligible message.
     */
    private String emptyMessage;
    private MemberAdapter memberAdapter;

    /**
     * Every member that may be made admin, from the last load; ticks are counted and returned from
     * here.
     */
    private final ArrayList<GroupMemberEntity> allMembers = new ArrayList<>();
    /**
     * Members of allMembers matching the current search, in the same order; adapter positions
     * index into this list.
     */
    private final ArrayList<GroupMemberEntity> shownMembers = new ArrayList<>();

    private class MemberAdapter extends RecyclerView.Adapter
    {
        class MemberViewHolder extends RecyclerView.ViewHolder
        {
            final ImageView avatarView;
            final TextView nameView;
            final TextView idView;
            final TextView ownerFlagView;
            final TextView myselfFlagView;
            final CheckBox selectCheckBox;

            MemberViewHolder(View itemView)
            {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
                idView = (TextView) itemView.findViewById(R.id.groupchat_groupmember_list_item_idView);
                ownerFlagView = (TextView) itemView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
                myselfFlagView = (TextView) itemView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);
                selectCheckBox = (CheckBox) itemView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
                avatarView = (ImageView) itemView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
            }
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.groupchat_groupmember_list_item, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((MemberViewHolder) holder, position);
        }

        /**
         * Each visible part is reset on every bind because RecyclerView reuses holders; without
         * the resets a reused row could keep another member's flags or tick.
         */
        private void bindItem(MemberViewHolder holder, int position)
        {
            final GroupMemberEntity member = shownMembers.get(position);

            String displayName = GroupUtils.getDisplayName(member.getNickname(), member.getNickname_ingroup());
            holder.nameView.setText(displayName);
            holder.idView.setVisibility(View.GONE);
            holder.ownerFlagView.setVisibility(View.GONE);
            holder.myselfFlagView.setVisibility(View.GONE);

            // Marks the row of the signed-in user, when one is known locally.
            String uid = (owner().getLocalUser() != null) ? owner().getLocalUser().getUser_uid() : null;
            if(uid != null && uid.equals(member.getUser_uid()))
                holder.myselfFlagView.setVisibility(View.VISIBLE);

            holder.selectCheckBox.setChecked(member.isSelected());

            // The position is read at click time, not captured, because a filter can change
            // shownMembers after binding, and stale or out-of-range positions are ignored. A tap
            // flips the flag on the shared member object, redraws that row and recounts the
            // confirm button.
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getBindingAdapterPosition();
                if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= owner().shownMembers.size())
                    return;

                GroupMemberEntity item = owner().shownMembers.get(adapterPosition);
                item.setSelected(!item.isSelected());
                notifyItemChanged(adapterPosition);
                owner().updateConfirmButton();
            });

            //展示群成员头像。
            holder.avatarView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
            // The default image set above stays when there is no avatar file name.
            if(member.getUserAvatarFileName() != null && !member.getUserAvatarFileName().isEmpty())
            {
                com.selsatec.chat.cache.AvatarLoader.loadAvatar(owner(), member.getUser_uid(), member.getUserAvatarFileName(), holder.avatarView, 25, R.drawable.default_avatar_yuan_50_3x, false, false);
            }
        }

        @Override
        public int getItemCount()
        {
            return shownMembers.size();
        }

        private GroupAdminPickMemberActivity owner()
        {
            return GroupAdminPickMemberActivity.this;
        }
    }

    /**
     * Rebuilds shownMembers from allMembers. The keyword is trimmed and lower-cased, and a member
     * matches when its display name or uid contains it: " Ab " becomes "ab" and matches a member
     * named "Abby" or one with uid "xab1". A null or blank keyword shows every member, and null
     * entries are skipped.
     */
    private void filterMembers(String keyword)
    {
        shownMembers.clear();

        if(allMembers.isEmpty())
        {
            updateEmptyState();
            memberAdapter.notifyDataSetChanged();
            return;
        }

        String normalizedKeyword = keyword != null ? keyword.trim().toLowerCase() : "";
        if(normalizedKeyword.isEmpty())
        {
            shownMembers.addAll(allMembers);
        }
        else
        {
            for(GroupMemberEntity item : allMembers)
            {
                if(item == null)
                    continue;

                String nick = GroupUtils.getDisplayName(item.getNickname(), item.getNickname_ingroup());
                String searchableName = (nick != null) ? nick.toLowerCase() : "";
                String uid = (item.getUser_uid() != null) ? item.getUser_uid().toLowerCase() : "";
                if(searchableName.contains(normalizedKeyword) || uid.contains(normalizedKeyword))
                {
                    shownMembers.add(item);
                }
            }
        }

        updateEmptyState();
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Collects uids and names in one pass, so index i of both lists refers to the same member.
     * With nothing ticked it warns and keeps the page open; otherwise it returns RESULT_OK with
     * both lists and closes.
     */
    private void confirmSelection()
    {
        ArrayList selectedUids = new ArrayList();
        ArrayList selectedNicks = new ArrayList();
        for(GroupMemberEntity item : allMembers)
        {
            if(item != null && item.isSelected())
            {
                selectedUids.add(item.getUser_uid());
                selectedNicks.add(GroupUtils.getDisplayName(item.getNickname(), item.getNickname_ingroup()));
            }
        }

        if(selectedUids.isEmpty())
        {
            WidgetUtils.showToast(self(), getResString(R.string.group_admin_pick_select_empty), WidgetUtils.ToastType.WARN);
            return;
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected_admin_uids", selectedUids);
        intent.putStringArrayListExtra("selected_admin_nicks", selectedNicks);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * True when any non-null member is neither the owner nor in existingAdminUids, the same rules
     * refreshToView uses to fill allMembers. A null owner uid or admin collection disables that
     * rule.
     */
    private static boolean hasEligibleMember(ArrayList<GroupMemberEntity> members, String ownerUid, Collection existingAdminUids)
    {
        if(members == null)
            return false;

        for(GroupMemberEntity member : members)
        {
            if(member == null)
            {
                continue;
            }

            if(ownerUid != null && ownerUid.equals(member.getUser_uid()))
            {
                continue;
            }

            if(existingAdminUids != null && existingAdminUids.contains(member.getUser_uid()))
            {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Counts ticks over allMembers, not the filtered list, so hidden ticked members still count:
     * two ticks give the OK text followed by "(2)".
     */
    private void updateConfirmButton()
    {
        int selectedCount = 0;
        for(GroupMemberEntity item : allMembers)
            if(item != null && item.isSelected())
                selectedCount++;

        GroupMemberActivity.styleActionButton(this, confirmButton, selectedCount > 0);
        if(selectedCount > 0)
            confirmButton.setText(getResString(R.string.general_ok) + "(" + selectedCount + ")");
        else
            confirmButton.setText(getResString(R.string.general_ok));
    }

    /**
     * Nothing loaded shows emptyMessage and hides both search and list. Loaded but unmatched keeps
     * the search visible with the no-match text, so the user can change the keyword. Otherwise the
     * list is shown.
     */
    private void updateEmptyState()
    {
        if(allMembers.isEmpty())
        {
            emptyView.setText(emptyMessage != null ? emptyMessage : getResString(R.string.group_admin_pick_member_empty));
            emptyView.setVisibility(View.VISIBLE);
            if(searchWrapper != null)
                searchWrapper.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);
            return;
        }

        if(searchWrapper != null)
            searchWrapper.setVisibility(View.VISIBLE);

        if(shownMembers.isEmpty())
        {
            emptyView.setText(getResString(R.string.group_admin_pick_no_match));
            emptyView.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        memberList.setVisibility(View.VISIBLE);
    }

    /**
     * Without a group no request is made. refreshToView casts the loaded result to a String and
     * parses it as JSON holding both members and admin uids.
     */
    @Override
    protected DataFromServer queryData(String... params)
    {
        if(group == null)
            return null;

        return HttpRestHelper.postGroupData(group.getG_id());
    }

    /**
     * finish does not stop later setup, so queryData checks group again.
     */
    @Override
    protected void initDataFromIntent()
    {
        group = ActivityIntents.readGroupInfo(getIntent());

        if(group == null)
            finish();
    }

    @Override
    protected void initListeners()
    {
        if(confirmButton != null)
            confirmButton.setOnClickListener(v -> confirmSelection());

        if(searchEdit == null)
            return;

        // Each text change re-filters with the whole current text.
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                filterMembers(s != null ? s.toString() : "");
            }
        });
    }

    /**
     * Creates the adapter, list and empty view that filterMembers and updateEmptyState use without
     * null checks, so these must exist before any data is shown.
     */
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        titleBarResId = R.id.group_admin_pick_member_title_bar;
        setContentView(R.layout.group_admin_pick_member);
        setTitle(getResString(R.string.group_admin_pick_member_title));

        confirmButton = getCustomTitleBar().getRightGeneralButton();
        GroupMemberActivity.prepareActionButton(this, confirmButton);
        confirmButton.setText(getResString(R.string.general_ok));
        confirmButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        confirmButton.setCompoundDrawables(null, null, null, null);
        TypedValue actionBackground = new TypedValue();
        if(getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, actionBackground, true))
            confirmButton.setBackgroundResource(actionBackground.resourceId);
        else
            confirmButton.setBackgroundColor(0);
        // Starts in the no-selection style until updateConfirmButton finds a tick.
        GroupMemberActivity.styleActionButton(this, confirmButton, false);

        emptyView = (TextView) findViewById(R.id.group_admin_pick_member_empty);
        searchWrapper = findViewById(R.id.group_admin_pick_member_search_wrapper);
        searchEdit = (EditText) findViewById(R.id.group_admin_pick_member_search_et);

        memberList = (RecyclerView) findViewById(R.id.group_admin_pick_member_list);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.user_choose_recycleview_divider));
        memberList.addItemDecoration(divider);
        memberAdapter = new MemberAdapter();
        memberList.setAdapter(memberAdapter);
    }

    /**
     * Rebuilds allMembers from the JSON result, skipping null entries, the owner and current
     * admins, and clearing each kept member's tick so a reload starts with no selection. A null
     * result leaves the list empty with the generic message.
     */
    @Override
    protected void refreshToView(Object retObj)
    {
        allMembers.clear();
        emptyMessage = getResString(R.string.group_admin_pick_member_empty);

        if(retObj != null)
        {
            String json = (String) retObj;
            // Admin uids go into a set so each membership check in the loop is a hash lookup.
            Set adminSet = new HashSet(HttpRestHelper.parseGroupAdminUids(json));
            ArrayList<GroupMemberEntity> members = HttpRestHelper.parseGroupMemberList(json);
            if(members != null)
            {
                String ownerUid = group.getG_owner_user_uid();
                for(GroupMemberEntity item : members)
                {
                    if(item == null
                        || (ownerUid != null && ownerUid.equals(item.getUser_uid()))
                        || adminSet.contains(item.getUser_uid()))
                    {
                        continue;
                    }

                    item.setSelected(false);
                    allMembers.add(item);
                }

                // The no-eligible text is used only when every member was excluded and there were
                // at least two: a group holding just the owner keeps the generic text, while an
                // owner with two admins gets no-eligible.
                if(allMembers.isEmpty() && !members.isEmpty() && !hasEligibleMember(members, ownerUid, adminSet) && members.size() > 1)
                    emptyMessage = getResString(R.string.group_admin_pick_no_eligible);
            }
        }

        // Clears any old search; with the watcher attached this may already re-filter, and the
        // direct call below rebuilds shownMembers either way.
        if(searchEdit != null)
            searchEdit.setText("");

        filterMembers("");
        // Recounts so the confirm button returns to its no-selection style after a reload.
        updateConfirmButton();
    }
}
