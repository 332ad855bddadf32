/*
 * Shows the muted members of one group and lets a permitted user lift a member's mute. The group
 * comes from the launching intent. Each onResume queries the server for muted members, parses the
 * returned string into members, and switches between an empty view and a list. While resumed, a
 * broadcast receiver reloads the list whenever a broadcast carries this group's id. The add
 * buttons open the member picker, and each row's remove button calls unmuteMember, which sends the
 * request on a background thread and reloads on success.
 */
package com.selsatec.chat.logic.sns_group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.framework.dto.DataFromServer;

import java.util.ArrayList;

import app.intents.ActivityIntents;
import app.intents.ReceiverHelper;

/**
 * 群成员禁言页：展示当前被禁言成员列表并支持取消禁言。
 */
public class GroupMuteMemberListActivity extends DataLoadableActivity {

	private GroupEntity group;
	/**
	 * Whether the user may manage mutes here: taken from the intent extra, or when the extra is
	 * absent, whether the local user owns the group. It gates every row's remove button and is
	 * passed on to the member picker.
	 */
	private boolean canManageMembers;
	private Button addButton;
	private View emptyView;
	private View hasDataView;
	private ListView listView;
	private Button addButtonTop;
	private BroadcastReceiver refreshReceiver;

	@Override
	protected void initDataFromIntent() {
		group = ActivityIntents.readGroupInfo(getIntent());
		// Without a group the page cannot load anything, so it closes; later methods still check
		// group for null because lifecycle calls can run before the finish takes effect.
		if (group == null) {
			finish();
			return;
		}
		canManageMembers = getIntent().getBooleanExtra("__canManageMuteMembers__",
				GroupUtils.isLocalUser(group.getG_owner_user_uid()));
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		titleBarResId = R.id.group_mute_member_list_title_bar;
		setContentView(R.layout.group_mute_member_list);
		setTitle(getString(R.string.group_mute_member_list_title));

		addButton = (Button) findViewById(R.id.group_mute_member_list_add_btn);
		emptyView = findViewById(R.id.group_mute_member_list_empty_ll);
		hasDataView = findViewById(R.id.group_mute_member_list_has_data_ll);
		listView = (ListView) findViewById(R.id.group_mute_member_list_listView);
		addButtonTop = (Button) findViewById(R.id.group_mute_member_list_add_btn_top);

		// Automatic loading at creation is off because onResume loads instead, so the list is
		// re-queried each time the page returns to the front, for example after the member picker
		// closes.
		setLoadDataOnCreate(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (group != null) {
			// Resume reloads with true; the broadcast and post-unmute reloads pass false.
			loadData(true);
			// The receiver is built once and reused, registered on every resume and unregistered
			// in onPause, so it only reacts while the page is in front.
			if (refreshReceiver == null) {
				refreshReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String gid = intent != null ? intent.getStringExtra("gid") : null;
						// Broadcasts without a gid, or for any other group, are ignored.
						if (gid != null && gid.equals(group.getG_id())) {
							loadData(false);
						}
					}
				};
			}
			ReceiverHelper.register(this, refreshReceiver);
		}
	}

	@Override
	protected void onPause() {
		if (refreshReceiver != null) {
			ReceiverHelper.unregister(this, refreshReceiver);
		}
		super.onPause();
	}

	@Override
	protected void initListeners() {
		addButton.setOnClickListener(v -> openMemberPicker());
		// The top add button may be missing from the layout, so it is wired only when found.
		if (addButtonTop != null) {
			addButtonTop.setOnClickListener(v -> openMemberPicker());
		}
	}

	@Override
	protected DataFromServer queryData(String... params) {
		if (group == null) {
			// A null result reaches refreshToView as no data and is shown as the empty view.
			return null;
		}
		return HttpRestHelper.queryGroupMutedMembers(group.getG_id());
	}

	@Override
	protected void refreshToView(Object dataObject) {
		ArrayList<GroupMemberEntity> members = null;
		if (dataObject != null) {
			// The data is treated as a string; a null parse result falls through to an empty list
			// below.
			members = HttpRestHelper.parseGroupMemberList((String) dataObject);
		}
		if (members == null) {
			members = new ArrayList<>();
		}

		if (members.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			hasDataView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			hasDataView.setVisibility(View.VISIBLE);
			// A fresh adapter is set on every non-empty refresh; in the empty case the old adapter
			// stays but its list is hidden.
			listView.setAdapter(new MemberAdapter(members));
		}
	}

	private void openMemberPicker() {
		if (group == null) {
			return;
		}
		// Opens the picker in mode 4 for this group with the manage flag and no preselected user;
		// no result is awaited because onResume reloads when the page comes back.
		ContextCompat.startActivity(this,
				ActivityIntents.createGroupMemberIntent(this,
						4,
						group.getG_id(),
						canManageMembers,
						null),
				null);
	}

	private void unmuteMember(GroupMemberEntity member) {
		if (group == null || member == null) {
			return;
		}
		String currentUid = MyApplication.getInstance().getClientManager().getLocalUserInfo() != null
				? MyApplication.getInstance().getClientManager().getLocalUserInfo().getUser_uid()
				: null;
		// A non-owner may not lift their own mute; this repeats the row rule that hides the
		// button, so the action is refused even if it is reached anyway.
		if (currentUid != null && currentUid.equals(member.getUser_uid()) && !GroupUtils.isLocalUser(group.getG_owner_user_uid())) {
			WidgetUtils.showToast(this, getString(R.string.group_mute_member_list_unmute_fail), WidgetUtils.ToastType.WARN);
			return;
		}
		boolean isOwner = GroupUtils.isLocalUser(group.getG_owner_user_uid());
		// The target counts as an admin only when its flag is "1" and it is not the group owner,
		// so the owner's row is never treated as another admin.
		boolean targetIsAdmin = "1".equals(member.getIs_admin_ingroup())
				&& member.getUser_uid() != null
				&& !member.getUser_uid().equals(group.getG_owner_user_uid());
		if (!isOwner && targetIsAdmin) {
			WidgetUtils.showToast(this, getString(R.string.group_mute_member_list_unmute_fail), WidgetUtils.ToastType.WARN);
			return;
		}
		// The acting uid is the local user's, falling back to the owner's uid when no local user
		// info exists.
		String uid = MyApplication.getInstance().getClientManager().getLocalUserInfo() != null
				? MyApplication.getInstance().getClientManager().getLocalUserInfo().getUser_uid()
				: group.getG_owner_user_uid();
		ArrayList<String> unmuteUids = new ArrayList<>();
		unmuteUids.add(member.getUser_uid());
		// The network call runs off the main thread and its result is handled back on the UI
		// thread. Success needs a non-null response, isSuccess, and a return value whose string
		// form is "1": an Integer 1 passes, while "0" or null shows the failure toast.
		new Thread(() -> {
			DataFromServer dfs = HttpRestHelper.unmuteGroupUsers(group.getG_id(), uid, unmuteUids);
			runOnUiThread(() -> {
				if (dfs != null && dfs.isSuccess() && "1".equals(String.valueOf(dfs.getReturnValue()))) {
					WidgetUtils.showToast(GroupMuteMemberListActivity.this,
							getString(R.string.group_mute_member_list_unmute_success),
							WidgetUtils.ToastType.OK);
					loadData(false);
				} else {
					WidgetUtils.showToast(GroupMuteMemberListActivity.this,
							getString(R.string.group_mute_member_list_unmute_fail),
							WidgetUtils.ToastType.WARN);
				}
			});
		}).start();
	}

	private class MemberAdapter extends BaseAdapter {
		private final ArrayList<GroupMemberEntity> members;

		MemberAdapter(ArrayList<GroupMemberEntity> members) {
			// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
			this.members = members != null ? members : new ArrayList<>();
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.group_mute_member_list_item, parent, false);
			}

			GroupMemberEntity member = members.get(position);
			TextView nameView = (TextView) view.findViewById(R.id.group_mute_member_list_item_name);
			ImageView avatarIV = (ImageView) view.findViewById(R.id.group_mute_member_list_item_avatar);
			Button removeBtn = (Button) view.findViewById(R.id.group_mute_member_list_item_remove_btn);

			nameView.setText(GroupUtils.getDisplayName(member.getNickname(), member.getNickname_ingroup()));

			int defaultRes = R.drawable.default_avatar_yuan_50_3x;
			// The default avatar is set first so that a recycled row never keeps the previous
			// member's picture when this member has no avatar file.
			avatarIV.setImageResource(defaultRes);
			if (member.getUserAvatarFileName() != null && !member.getUserAvatarFileName().isEmpty()) {
				AvatarLoader.loadAvatar(GroupMuteMemberListActivity.this, member.getUser_uid(),
						member.getUserAvatarFileName(), avatarIV, 25, defaultRes, false, false);
			}

			String currentUid = MyApplication.getInstance().getClientManager().getLocalUserInfo() != null
					? MyApplication.getInstance().getClientManager().getLocalUserInfo().getUser_uid()
					: null;
			boolean isOwner = group != null && GroupUtils.isLocalUser(group.getG_owner_user_uid());
			boolean selfTarget = currentUid != null && currentUid.equals(member.getUser_uid());
			// For example, a managing admin who is not the owner sees no button on their own row;
			// for the owner, isOwner clears both blocks, so with the manage flag every row shows
			// the button.
			boolean blockSelfUnmute = canManageMembers && selfTarget && !isOwner;
			boolean targetIsAdmin = "1".equals(member.getIs_admin_ingroup())
					&& member.getUser_uid() != null
					&& group != null
					&& !member.getUser_uid().equals(group.getG_owner_user_uid());
			boolean blockAdminUnmute = !isOwner && targetIsAdmin;
			// 非群主不能取消自己的禁言，也不能取消其他管理员的禁言
			removeBtn.setVisibility(canManageMembers && !blockSelfUnmute && !blockAdminUnmute
					? View.VISIBLE : View.GONE);
			// The listener is rebound on every bind so that a recycled row acts on its current
			// member.
			removeBtn.setOnClickListener(v -> unmuteMember(member));

			return view;
		}
	}
}
