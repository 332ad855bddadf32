/*
 * Shows a list of group members or friend candidates and lets the user pick some of them for one
 * of five actions, chosen by an integer read from the launching intent. initDataFromIntent reads
 * the mode, group ID, removal flag and preselected UID. initViews then sets the title, the action
 * button and whether rows can be selected, while queryData fetches data in the background and
 * refreshToView turns it into the members list shown by the adapter. Row clicks flip the selected
 * flag on the member objects themselves, and each adapter refresh recounts selections to restyle
 * the button. The button starts CreateGroupTask for mode 0 or GroupMemberTask for modes 1 to 4,
 * and their results update the cached group and close the page.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.intents.ActivityIntents;
import com.bumptech.glide.Glide;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.AsyncRequest;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;
import notification.GroupNotifier;
import profile.UserProfileLauncher;
import util.StringUtils;

import java.util.ArrayList;

/**
 * 群聊 - 群成员界面（Activity）。
 */
public class GroupMemberActivity extends DataLoadableActivity
{
	// 日志TAG
	private static final String TAG = GroupMemberActivity.class.getSimpleName();

	// 列表为空时显示的布局
	private ViewGroup addGroupLayout = null;

	// 标题栏右侧的操作按钮
	private Button actionButton = null;
	
	/**
	 * Hidden when the list is empty; MemberAdapter.notifyDataSetChanged swaps it with
	 * addGroupLayout.
	 */
	private ListView listView;
	private MemberAdapter adapter;
	
	// 搜索框（仅单独禁言模式显示）
	private EditText searchEditText = null;
	/**
	 * Trimmed search text. An empty string means the full, unfiltered list is shown.
	 */
	private String searchKeyword = "";
	
	/**
	 * Full unfiltered row list. The selection helpers and countSelected walk this list even while
	 * a search filter shows a subset, so selected members hidden by the filter are still counted
	 * and submitted.
	 */
	private ArrayList members = null;
	
	/** 当前Activity被用于哪种用途，取值见：
	 * <br><ol>
	 * 	<li>0表示创建群聊</li>
	 * 	<li>1表示查看或管理群员</li>
	 * 	<li>2表示邀请入群</li>
	 * 	<li>3表示转让群主（仅可选择一个）</li>
	 * 	<li>4表示单独禁言群成员</li>
	 * </ol>
	 * */
	private int mode = -1;
	
	// 当前群ID
	private String groupId = null;
	// 是否可以移除群成员
	private boolean canRemoveMembers = false;
	
	// 创建群聊时预选中（且不可取消）的好友UID
	private String preselectedUid = null;
	
	// 禁言模式下：从服务端拉取的已禁言成员UID集合，这些成员不可选中
	private volatile java.util.Set mutedUids;
	
	// 列表项是否可选
	private boolean selectable = true;
	// 是否单选
	private boolean singleSelect = false;

	/**
	 * Reads a positional list whose order must match the intent builder: index 0 is the mode
	 * (Integer), 1 the group ID, 2 the removal flag (Boolean) and 3 the preselected UID. A null at
	 * index 0 or 2 throws a NullPointerException when it is unboxed.
	 */
	@Override
	protected void initDataFromIntent()
	{
		// 从Intent中读入参数
		ArrayList mapParams = ActivityIntents.readGroupMemberSelectExtras(getIntent());
		mode = (Integer) mapParams.get(0);
		groupId = (String) mapParams.get(1);
		canRemoveMembers = (Boolean) mapParams.get(2);
		preselectedUid = (String) mapParams.get(3);

		Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit=" + mode + ", gidForInit=" + groupId + ", canRemoveGroupMembersForInit=" + canRemoveMembers);
	}
	
	/**
	 * Re-runs the overridden notifyDataSetChanged after returning from another page, such as a
	 * profile opened by an avatar click, so the empty-state layout and the button state are
	 * recomputed.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initListeners()
	{
		// Dispatches on mode. For modes 1, 2 and 4, the selection is passed to the task as [group
		// ID, UID, nickname] lists.
		actionButton.setOnClickListener((v1)->{
			// 用于创建群聊时
			if(mode == 0) {
				// Mode 0 shows a warning toast instead of starting a request when nothing is
				// selected.
				if (getSelectedMembers().size() > 0) {
					// doRequest casts its params array to String[], so this call must pass a
					// String[] and not loose Objects.
					new CreateGroupTask().start(new String[0]);
				}
				else
				{
					WidgetUtils.showToast(GroupMemberActivity.this, "请选择要加入群聊的好友！", WidgetUtils.ToastType.WARN);
				}
			}
			// 移除群成员
			else if (mode == 1) {
				// Without removal rights the button is hidden in mode 1, and this check also keeps
				// the click from sending a request.
				if (canRemoveMembers) {
					ArrayList users = getSelectedMemberInfo();
					if(users != null && users.size() > 0)
						new GroupMemberTask().start(1, users);
				}
			}
			// 邀请群成员
			else if (mode == 2) {
				// There is no empty check here; updateButtonForCount keeps the button disabled
				// while the count is zero.
				new GroupMemberTask().start(2, getSelectedMemberInfo());
			}
			// 转让群主
			else if (mode == 3) {
				// 选中的那一个成员将成为新的群主
				new GroupMemberTask().start(3);
			}
			// 单独禁言群成员
			else if (mode == 4) {
				// Mode 4 checks for an empty selection itself and warns instead of sending a
				// request.
				ArrayList users = getSelectedMemberInfo();
				if(users == null || users.size() == 0) {
					WidgetUtils.showToast(GroupMemberActivity.this, "请选择要禁言的成员", WidgetUtils.ToastType.WARN);
					return;
				}
				new GroupMemberTask().start(4, users);
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 群成员不允许邀请好友进群时直接退出
		if (mode == 2 && !GroupUtils.checkInviteEnabled(groupId, canRemoveMembers)) {
			WidgetUtils.showToast(this, getResString(R.string.group_invite_disabled_for_member), WidgetUtils.ToastType.WARN);
			finish();
			return;
		}

		// 一定记得要在setContentView()之前
		titleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
		
		// 初始化布局
		setContentView(R.layout.groupchat_groupmember_list);

		addGroupLayout = (ViewGroup) findViewById(R.id.groupchat_groupmember_list_view_addGroupLL);

		// 按钮初始化
		actionButton = getCustomTitleBar().getRightGeneralButton();
		// 按钮初始化：文字大小、边距、按钮尺寸
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Forces the button visible and sizes it. The mode branches below then hide it only for
		// view-only mode 1.
		prepareActionButton(this, actionButton);
		// 初始化时设为不可用状态
		setButtonActive(false);
		
		// ListView初始化
		listView = (ListView) findViewById(R.id.groupchat_groupmember_list_listView);

		// 构造适配器
		if (members == null)
			members = new ArrayList();
		// Built before the mode branches, with selectable defaulting to true and multi-select,
		// which is what mode 2 keeps.
		adapter = new MemberAdapter(this);
		listView.setAdapter(adapter);
		
		// 创建群聊
		if (mode == 0)
		{
			setTitle("创建群聊");
			// 此模式下，按钮始终可见（但默认不激活，后面会根据选中复选框情况决定是否激活）
			actionButton.setVisibility(View.VISIBLE);
			selectable = true;
		}
		// 查看或管理群员
		else if (mode == 1)
		{
			// 不能移除群员时只能查看
			if (!canRemoveMembers)
			{
				setTitle("查看群员");
				actionButton.setVisibility(View.GONE);
				// With selectable false, a tap on a row opens the member's profile instead of
				// toggling a check box.
				selectable = false;
			}
			else
			{
				setTitle("管理群员");
				actionButton.setVisibility(View.VISIBLE);
				selectable = true;
			}
		}
		// 邀请入群
		else if (mode == 2)
		{
			// Mode 2 keeps the defaults: selectable rows, multi-select and the button made visible
			// by prepareActionButton.
			setTitle("邀请入群");
		}
		// 转让群主（仅可选择一个成员）
		else if (mode == 3)
		{
			setTitle("选择新群主");

			// singleSelect makes each row click clear the other selections before selecting the
			// clicked row.
			singleSelect = true;
		}
		// 单独禁言群成员
		else if (mode == 4)
		{
			setTitle("单独禁言群成员");
			actionButton.setVisibility(View.VISIBLE);
			selectable = true;
		}

		// 初始化搜索框（仅单独禁言模式显示）
		View searchWrapper = findViewById(R.id.groupchat_groupmember_list_search_wrapper);
		searchEditText = (EditText) findViewById(R.id.groupchat_groupmember_list_search_et);
		// Either search view may be absent from the layout, and then search setup is skipped
		// entirely.
		if (searchWrapper != null && searchEditText != null) {
			if (mode == 4) {
				searchWrapper.setVisibility(View.VISIBLE);
				searchEditText.addTextChangedListener(new android.text.TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					public void afterTextChanged(android.text.Editable s) {
						// Each edit re-filters the list using the trimmed text, with a null
						// Editable treated as an empty string.
						searchKeyword = s != null ? s.toString().trim() : "";
						filterMembers();
					}
				});
			} else {
				searchWrapper.setVisibility(View.GONE);
			}
		}
	}
	
	// 将操作按钮设为不可用状态，并显示默认文字
	private void updateButtonText() {
		// Puts the button into its disabled style and default label. Only removal mode uses the
		// delete label; every other mode shows the confirm label.
		styleActionButton(this, actionButton, false);
		if (mode == 1 && canRemoveMembers)
			actionButton.setText("删除");
		else if(mode == 4)
			actionButton.setText("确定");
		else
			actionButton.setText("确定");
	}

	/**
	 * 改变确定按钮的可用状态。
	 *
	 * @param active 按钮状态值
	 */
	private void setButtonActive(boolean active)
	{
		// The active branch only restyles the button, because updateButtonForCount sets the label
		// with the count right after.
		if (active)
		{
			styleActionButton(this, actionButton, true);
		}
		else
		{
			updateButtonText();
		}
	}
	
	// 按搜索词过滤群成员列表
	private void filterMembers() {
		// A null members list means nothing can be filtered yet.
		if (members == null) return;
		String kw = searchKeyword;
		// An empty keyword restores the full list.
		if (kw == null || kw.isEmpty()) {
			adapter.setListData(members);
			adapter.notifyDataSetChanged();
		} else {
			// Case-insensitive substring match on the display name, falling back to the UID. For
			// example, keyword "ab" keeps a member shown as "Abby" and one whose UID is "xab12".
			String kwLower = kw.toLowerCase();
			ArrayList filtered = new ArrayList();
			int size = members.size();
			for (int i = 0; i < size; i++) {
				GroupMemberEntity gme = (GroupMemberEntity) members.get(i);
				String name = GroupUtils.getDisplayName(gme.getNickname(), gme.getNickname_ingroup());
				if (name != null && name.toLowerCase().contains(kwLower)) {
					filtered.add(gme);
				} else if (gme.getUser_uid() != null && gme.getUser_uid().toLowerCase().contains(kwLower)) {
					filtered.add(gme);
				}
			}
			// The filtered list holds the same member objects as members, so toggling a filtered
			// row also marks the object in members.
			adapter.setListData(filtered);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 将用户对象转换成群成员对象。
	 * 
	 * @param user 要转换的user对象
	 * @return 对应的群成员对象，user为null时返回null
	 */
	private GroupMemberEntity toGroupMember(UserEntity user)
	{
		// Copies only the group ID, UID, nickname and avatar file name. No in-group nickname or
		// admin flag is set, so these rows show the plain nickname.
		if(user != null)
		{
			GroupMemberEntity member = new GroupMemberEntity();
			// 所在的群ID
			member.setG_id(groupId);
			// 所对应的用户ID
			member.setUser_uid(user.getUser_uid());
			// 所对应的用户昵称
			member.setNickname(user.getNickname());
			member.setSelected(false);

			member.setUserAvatarFileName(user.getUserAvatarFileName());
			return member;
		}
		return null;
	}

	/**
	 * 获得列表中所有选中的群成员。
	 *
	 * @return 选中的群成员列表
	 */
	private ArrayList getSelectedMembers()
	{
		// Always a fresh list, so callers may append to it (collectMembers does) without touching
		// the members list.
		ArrayList members = new ArrayList();
		// Walks the full list, not the filtered view, so hidden selections are included.
		ArrayList items = this.members;
		for (int i = 0, size = items.size(); i < size; i++)
		{
			GroupMemberEntity gme = (GroupMemberEntity) items.get(i);
			if (gme.isSelected())
			{
				members.add(gme);
			}
		}
		return members;
	}

	/**
	 * 获得列表中所有选中的群成员信息，每项为[群ID, 用户ID, 昵称]。
	 *
	 * @return 选中的群成员信息列表
	 */
	private ArrayList getSelectedMemberInfo()
	{
		// Entry order [group ID, UID, nickname] matters: GroupMemberTask mode 4 reads index 1 as
		// the UID. For mode 2 rows, the group ID comes from toGroupMember.
		ArrayList users = new ArrayList();
		for (int i = 0, size = members.size(); i < size; i++)
		{
			GroupMemberEntity gme = (GroupMemberEntity) members.get(i);
			if (gme.isSelected())
			{
				ArrayList user = new ArrayList();
				user.add(gme.getG_id());
				user.add(gme.getUser_uid());
				user.add(gme.getNickname());
				users.add(user);
			}
		}
		return users;
	}

	/**
	 * 获得第一个选中的成员。
	 *
	 * @return 选中的第一个群成员，没有选中时返回null
	 */
	private GroupMemberEntity getFirstSelectedMember()
	{
		// Returns the first selected member in list order. In mode 3, single-select clicks leave
		// at most one selected member.
		GroupMemberEntity result = null;
		for (int i = 0, size = members.size(); i < size; i++)
		{
			GroupMemberEntity gme = (GroupMemberEntity) members.get(i);
			if (gme.isSelected())
			{
				result = gme;
				break;
			}
		}
		return result;
	}

	/**
	 * Example: three rows selected in removal mode gives the label "删除(3)". Mode 3 shows the plain
	 * confirm label, and a zero count falls back to the disabled default.
	 */
	private void updateButtonForCount(int count)
	{
		if (count > 0)
		{
			setButtonActive(true);
			if (mode == 1 && canRemoveMembers)
				actionButton.setText("删除(" + count + ")");
			else if(mode == 3)
			{
				// 转让群主时只能选一个，不显示人数
				actionButton.setText("确定");
			}
			else if(mode == 4)
			{
				actionButton.setText("确定(" + count + ")");
			}
			else
			{
				actionButton.setText("确定(" + count + ")");
			}
		}
		else
		{
			setButtonActive(false);
		}
	}


	/**
	 * A null button is ignored. Active uses the opaque red background, white text and enabled
	 * state; inactive uses the transparent drawable variant, a faded text color and disabled
	 * state.
	 */
	public static void styleActionButton(Context ctx, Button button, boolean active) {
		if (button == null) return;
		if (active) {
			button.setBackgroundResource(R.drawable.common_btn_red_2018);
			button.setTextColor(ctx.getResources().getColor(R.color.white));
			button.setEnabled(true);
			return;
		}
		button.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
		button.setTextColor(ctx.getResources().getColor(R.color.white_50transparent));
		button.setEnabled(false);
	}

	/**
	 * A null button is ignored. Otherwise it forces the button visible with a 15dp right margin
	 * and a 32dp height.
	 */
	public static void prepareActionButton(Context ctx, Button button) {
		if (button == null) return;
		button.setVisibility(View.VISIBLE);
		WidgetUtils.setMargins(button, 0, 0, WidgetUtils.dip2px(ctx, 15), 0);
		WidgetUtils.setHeight(button, WidgetUtils.dip2px(ctx, 32));
	}

	/**
	 * 更新群聊的群成员数量值。
	 *
	 * @param activity 用于回传结果的Activity
	 * @param groupId 要更新群的ID
	 * @param updateCount 要更新的数量值（负数时相减，其他时相加）
	 */
	public static void updateGroupMemberCount(Activity activity, String groupId, int updateCount)
	{
		// 获得要更新的群聊数据
		GroupEntity ge = MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
		if (ge != null)
		{
			// Parses the cached count string with 1 as the fallback, adds the delta and clamps the
			// result to at least 1. Example: "5" with -2 gives 3, and "2" with -4 gives -2, which
			// is clamped to 1.
			int originMemberCount = StringUtils.getInt(ge.getG_member_count(), 1) + updateCount;
			// 人数不能小于1
			int currenMemberCount = originMemberCount < 1 ? 1 : originMemberCount;
			// 更新群聊成员人数
			ge.setG_member_count(currenMemberCount + "");
			// 告诉上一页群成员人数产生了变化
			Intent result = new Intent();
			// The previous page reads this extra key. Nothing is set when the group is not in the
			// cache.
			result.putExtra("__currentGroupMemberCount__", ge.getG_member_count());
			activity.setResult(Activity.RESULT_OK, result);
		}
	}

	/**
	 * Counts over the full members list, so the button count includes rows hidden by the search
	 * filter.
	 */
	public int countSelected() {
		int count = 0;
		for (int i = 0, size = members.size(); i < size; i++) {
			if (((GroupMemberEntity) members.get(i)).isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Mode 0 builds candidates from the cached friend roster and always reports success; an empty
	 * roster yields an empty list. Modes 1 to 3 fetch the group member data. Mode 4 makes a second
	 * request for the muted members, which build mutedUids.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// An unrecognised mode returns this object untouched, with no return value.
		DataFromServer dfs = new DataFromServer();

		if (mode == 0)
		{
			// Marked successful up front because mode 0 reads only the local roster, with no
			// network request.
			dfs.setSuccess(true);

			ArrayList gmes = new ArrayList();
			// 从缓存中获取好友列表
			ArrayListObservable o = getChatApp().getFriendsListProvider().getRosterData();
			// A null or empty roster leaves gmes empty, which shows the empty-state layout.
			if (o != null && o.getDataList().size() > 0)
			{
				ArrayList users = o.getDataList();
				for (int i = 0, size = users.size(); i < size; i++)
				{
					UserEntity user = (UserEntity) users.get(i);
					GroupMemberEntity gme = toGroupMember(user);
					if(gme != null)
					{
						// 预选中的好友默认选中且不可取消
						if (preselectedUid != null && preselectedUid.equals(gme.getUser_uid()))
						{
							gme.setSelected(true);
							gme.setEditable(false);
						}
						gmes.add(gme);
					}
				}
			}
			// In mode 0 the return value is a list of GroupMemberEntity, not JSON, and
			// refreshToView casts it directly.
			dfs.setReturnValue(gmes);
			return dfs;
		}
		else if (mode == 1)
		{
			// Modes 1 to 3 return the raw response. refreshToView casts its result to a JSON
			// string in these modes.
			return HttpRestHelper.postGroupData(groupId);
		}
		else if (mode == 2)
		{
			return HttpRestHelper.postGroupData(groupId);
		}
		else if (mode == 3)
		{
			return HttpRestHelper.postGroupData(groupId);
		}
		else if (mode == 4)
		{
			// Mode 4 makes two requests one after the other on the background thread: the member
			// list, then the muted list.
			dfs = HttpRestHelper.postGroupData(groupId);
			// 额外拉取已禁言成员名单，禁言模式下这些成员不可选中
			java.util.Set uids = new java.util.HashSet();
			DataFromServer mutedResult = HttpRestHelper.queryGroupMutedMembers(groupId);
			// If the muted-list request fails, the set stays empty and no row is locked by the
			// muted rule.
			if (mutedResult != null && mutedResult.isSuccess() && mutedResult.getReturnValue() != null) {
				ArrayList gmes = HttpRestHelper.parseGroupMemberList((String) mutedResult.getReturnValue());
				if (gmes != null) {
					for (int i = 0, size = gmes.size(); i < size; i++) {
						GroupMemberEntity gme = (GroupMemberEntity) gmes.get(i);
						if (gme != null && gme.getUser_uid() != null) {
							uids.add(gme.getUser_uid());
						}
					}
				}
			}
			// Assigned before returning, so the set is in place when refreshToView redraws the rows.
			mutedUids = uids;
			return dfs;
		}

		return dfs;
	}

	/**
	 * Every branch ends by replacing the adapter data with members and refreshing it.
	 */
	@Override
	protected void refreshToView(Object result)
	{
		if (mode == 0)
		{
			members = (ArrayList) result;
		}
		else if (mode == 1)
		{
			// A null result leaves the previous members list in place.
			if(result != null) {
				String gmeJsonArray = (String) result;
				ArrayList gmes = HttpRestHelper.parseGroupMemberList(gmeJsonArray);
				members = gmes;
			}
		}
		// 邀请入群：列出尚不在群内的好友
		else if (mode == 2)
		{
			// A friend is added only when it has been compared with the last group member without
			// a match; a match breaks out early. Example: with members [A, B], friend C fails at
			// j=0 and j=1 (the last index), so it is added, while friend A matches at j=0 and is
			// skipped.
			ArrayList list = new ArrayList();

			if (result != null)
			{
				// 先解析群成员json字符串数据
				String gmeJsonArray = (String) result;
				ArrayList gmes = HttpRestHelper.parseGroupMemberList(gmeJsonArray);

				// 遍历好友，找出不在群成员中的好友
				ArrayList friends = MyApplication.getInstance().getClientManager().getFriendsListProvider().getRosterData().getDataList();
				for (int i = 0, size = friends.size(); i < size; i++)
				{
					// 取得好友
					UserEntity friend = (UserEntity) friends.get(i);
					// 在群成员中比对是否是该好友
					for (int j = 0; j < gmes.size(); j++)
					{
						// 取得群成员
						GroupMemberEntity gme = (GroupMemberEntity) gmes.get(j);
						boolean matched = friend.getUser_uid().equals(gme.getUser_uid());
						// 该好友已是群成员
						if (matched)
						{
							// Logs each comparison, for both the matching and the non-matching
							// branch.
							Log.i(TAG, "[i=" + j + "]A正在匹配friend.getUser_uid()=" + friend.getUser_uid() + "，member.getUser_uid()=" + gme.getUser_uid() + "， 匹配了吗？" + matched);
							break;
						}
						else
						{
							Log.i(TAG, "[i=" + j + "]B正在匹配friend.getUser_uid()=" + friend.getUser_uid() + "，member.getUser_uid()=" + gme.getUser_uid() + "， 匹配了吗？" + matched);

							// 比对完所有群成员都不匹配，说明该好友不是群成员
							if (j == gmes.size() - 1)
							{
								GroupMemberEntity ge = toGroupMember(friend);
								if(ge != null)
									list.add(ge);
							}
						}
					}
				}
			}
			// Replaced even when result is null, in which case the list becomes empty.
			members = list;
		}
		else if (mode == 4)
		{
			if(result != null) {
				// Mode 4 keeps every member, including muted ones; isUnselectable only hides their
				// check boxes.
				members = HttpRestHelper.parseGroupMemberList((String) result);
			}
		}
		else if (mode == 3)
		{
			// The local user is removed from the candidates so the owner cannot transfer the group
			// to themselves. With no local user or an empty list, members is left unchanged.
			UserEntity user = MyApplication.getInstance().getClientManager().getLocalUserInfo();
			if (user != null)
			{
				String gmeJsonArray = (String) result;
				ArrayList gmes = HttpRestHelper.parseGroupMemberList(gmeJsonArray);
				if (gmes.size() > 0)
				{
					// 自己在集合中的索引位置（群主不能把群转让给自己）
					int removePosition = -1;
					for (int i = 0; i < gmes.size(); i++)
					{
						GroupMemberEntity gme = (GroupMemberEntity) gmes.get(i);
						if (user.getUser_uid().equals(gme.getUser_uid()))
						{
							removePosition = i;
							break;
						}
					}
					if (removePosition != -1)
					{
						// Only the first matching entry is removed, because the loop stops at the
						// first match.
						gmes.remove(removePosition);
					}

					// 替换结果
					members = gmes;
				}
			}
		}
		
		// 再次设置列表数据
		adapter.setListData(members);
		// Runs the overridden notify, which also toggles the empty layout and recounts the button.
		adapter.notifyDataSetChanged();
		// 禁言模式：若已有搜索词则立即过滤
		if (mode == 4 && searchKeyword != null && !searchKeyword.isEmpty()) {
			filterMembers();
		}
	}
	
	/**
	 * 内部列表数据适配器。
	 */
	private class MemberAdapter extends com.selsatec.android.widget.ArrayListAdapter
	{
		public MemberAdapter(Activity context)
		{
			super(context, R.layout.groupchat_groupmember_list_item);
		}
		
		/**
		 * Returns the activity's current members field each time it is called, not a copy taken at
		 * construction.
		 */
		@Override
		protected ArrayList getItems()
		{
			return members;
		}
		
		/**
		 * Clears only the rows the adapter currently shows.
		 */
		private void clearSelection() {
			ArrayList items = getListData();
			for (int i = 0, size = items.size()
					; i < size
					; i++) {
				((GroupMemberEntity) items.get(i)).setSelected(false);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Marks a freshly inflated view, so that listeners are attached once and recycled
			// views only get their bound member updated.
			boolean bRerurnedNewView = false;
			
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(itemLayoutId, null);
				bRerurnedNewView = true;
			}
			
			GroupMemberEntity member = (GroupMemberEntity) listData.get(position);
			
			ViewGroup contentLayout = (ViewGroup) convertView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
			TextView idTextView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_idView);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
			TextView ownerTextView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
			View adminFlag = convertView.findViewById(R.id.groupchat_groupmember_list_item_adminFlagView);
			View myselfFlag = convertView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);
			
			// 可选模式下，被锁定的成员不显示复选框
			if (selectable)
			{
				// In selectable modes, members locked for removal or unselectable for muting get
				// no check box.
				if(!isLockedForRemoval(member) && !isUnselectable(member)) {
					checkBox.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.GONE);
				}
			}
			else
			{
				checkBox.setVisibility(View.GONE);
			}
			// Non-editable members, such as the preselected friend in mode 0, show a disabled
			// check box.
			checkBox.setEnabled(member.isEditable());
			
			// Looks up the cached group for every bound row; a missing group hides both the owner
			// and admin flags.
			GroupEntity ge = MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
			
			// 当前成员是否是群主
			if (ge != null && member.getUser_uid().equals(ge.getG_owner_user_uid()))
				ownerTextView.setVisibility(View.VISIBLE);
			else
				ownerTextView.setVisibility(View.GONE);
			// 管理员标识：非群主且 is_admin_ingroup=="1" 时显示
			if (ge != null && member.getUser_uid() != null && !member.getUser_uid().equals(ge.getG_owner_user_uid())
					&& "1".equals(member.getIs_admin_ingroup())) {
				adminFlag.setVisibility(View.VISIBLE);
			} else {
				adminFlag.setVisibility(View.GONE);
			}
			// 是否是“我自己”
			if (isSelf(member)) {
				myselfFlag.setVisibility(View.VISIBLE);
			} else {
				myselfFlag.setVisibility(View.GONE);
			}

			// 第一次创建的时候，设置各个事件监听器
			if (bRerurnedNewView)
			{
				// selectable is fixed once initViews has run, so the listener type stored in the
				// tag here matches the cast used when rebinding below.
				if(selectable) {
					SelectClickListener listener = new SelectClickListener();
					contentLayout.setOnClickListener(listener);
					contentLayout.setTag(listener);
				} else {
					AvatarClickListener listener = new AvatarClickListener();
					contentLayout.setOnClickListener(listener);
					contentLayout.setTag(listener);
				}

				// The avatar opens the profile in every mode, even where a row tap toggles
				// selection.
				AvatarClickListener listener = new AvatarClickListener();
				imageView.setOnClickListener(listener);
				imageView.setTag(listener);
			}
			
			nameTextView.setText(GroupUtils.getDisplayName(member.getNickname(), member.getNickname_ingroup()));
			
			checkBox.setChecked(member.isSelected());
			
			// 加载头像
			Glide.with(context).clear(imageView);
			int defaultAvatarId = R.drawable.default_avatar_yuan_50_3x;
			imageView.setImageResource(defaultAvatarId);
			if(!StringUtils.isEmpty(member.getUserAvatarFileName(), true)) {
				AvatarLoader.loadAvatar(context, member.getUser_uid(), member.getUserAvatarFileName(), imageView, 25, defaultAvatarId, false, false);
			}
			
			// 更新一下tag中的成员数据
			if (selectable)
				((SelectClickListener) contentLayout.getTag()).setMember(member);
			else
				((AvatarClickListener) contentLayout.getTag()).setMember(member);
			((AvatarClickListener) imageView.getTag()).setMember(member);
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			// Uses the displayed list, so a search with no hits also shows the empty-state layout.
			if (getListData().size() > 0)
			{
				addGroupLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			else
			{
				addGroupLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			// 根据选中数量更新按钮状态
			updateButtonForCount(countSelected());
		}
		
		/**
		 * 列表项的选中单击事件。
		 */
		private class SelectClickListener implements View.OnClickListener
		{
			private GroupMemberEntity member = null;
			
			public void setMember(GroupMemberEntity user)
			{
				member = user;
			}
			
			@Override
			public void onClick(View v)
			{
				// 可编辑的选项，才能被选中或不选中
				if (member != null && member.isEditable())
				{
					// 被锁定的成员不可选中
					if (isLockedForRemoval(member) || isUnselectable(member)) {
						return;
					}
					// 多选模式下
					if (!singleSelect)
					{
						// 修改为相反的选中状态
						member.setSelected(!member.isSelected());
					}
					// 单选模式下
					else
					{
						// 先取消之前选中的项目
						clearSelection();
						member.setSelected(true);
					}
					// 刷新界面显示
					notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * 群成员头像点击事件：跳转到用户详细页面。
		 */
		private class AvatarClickListener implements View.OnClickListener
		{
			private GroupMemberEntity member = null;

			public void setMember(GroupMemberEntity user)
			{
				member = user;
			}

			@Override
			public void onClick(View v)
			{
				// A member without a UID does nothing.
				if(member != null && member.getUser_uid() != null)
				{
					UserProfileLauncher.showUserInfo(GroupMemberActivity.this.self(), member.getUser_uid(),
							null);
				}
			}
		}

		// 该成员是否是当前登录用户
		private boolean isSelf(GroupMemberEntity member)
		{
			// Returns false when no local user is available.
			UserEntity me = MyApplication.getInstance().getClientManager().getLocalUserInfo();
			if (me != null && member != null)
			{
				return member.getUser_uid().equals(me.getUser_uid());
			}
			return false;
		}

		// 管理群员模式下：自己、群主、（非群主操作时的）管理员不可移除
		private boolean isLockedForRemoval(GroupMemberEntity member) {
			// Applies only in removal mode with removal rights; in every other mode no row is
			// locked.
			if (mode != 1 || !canRemoveMembers) {
				return false;
			}
			if (isSelf(member)) {
				return true;
			}
			GroupEntity ge = MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
			if (ge != null && member.getUser_uid() != null
					&& member.getUser_uid().equals(ge.getG_owner_user_uid())) {
				return true;
			}
			// Admins are locked only when the local user is not the owner, so an owner can remove
			// admins.
			if (ge != null && !GroupUtils.isLocalUser(ge.getG_owner_user_uid())
					&& "1".equals(member.getIs_admin_ingroup())) {
				return true;
			}
			return false;
		}
		// 禁言模式下：名单内成员、自己、群主、（非群主操作时的）管理员不可选中
		private boolean isUnselectable(GroupMemberEntity member) {
			// Same locking rules as isLockedForRemoval, plus anyone already on the muted list, and
			// it applies only in mode 4.
			if (mode != 4) return false;
			if (member.getUser_uid() != null && mutedUids != null
					&& mutedUids.contains(member.getUser_uid())) {
				return true;
			}
			if (isSelf(member)) {
				return true;
			}
			GroupEntity ge = MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
			if (ge != null && member.getUser_uid() != null
					&& member.getUser_uid().equals(ge.getG_owner_user_uid())) {
				return true;
			}
			if (ge != null && !GroupUtils.isLocalUser(ge.getG_owner_user_uid())
					&& "1".equals(member.getIs_admin_ingroup())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 创建群聊的后台任务。
	 */
	private class CreateGroupTask extends AsyncRequest
	{
		// 当前登录用户，即新群的群主
		private UserEntity currentUser = null;

		public CreateGroupTask()
		{
			// Shows the submitting text while the task runs, and captures the local user at
			// construction on the UI thread.
			super(GroupMemberActivity.this, GroupMemberActivity.this.getResString(R.string.general_submitting));
			currentUser = MyApplication.getInstance().getClientManager().getLocalUserInfo();
		}

		@Override
		protected DataFromServer doRequest(Object... params)
		{
			// The cast needs a real String[], which is why the button handler passes new
			// String[0]; the array's contents are not read.
			return buildCreateRequest((String[]) params);
		}

		protected DataFromServer buildCreateRequest(String... paramas)
		{
			// 当前登录用户ID，作为新群的群主
			String uid = currentUser.getUser_uid();
			// The new group's name is the value GroupUtils.getMyNickNameInGroup returns for
			// groupId.
			String gName = GroupUtils.getMyNickNameInGroup(activityContext, groupId);
			// 本次要创建群的群成员集合（包括“我”）
			ArrayList gmes = collectMembers(true);
			return HttpRestHelper.createGroup(uid, gName, gmes);
		}

		@Override
		protected void onResult(Object result)
		{
			// 没网络等原因异常时，result值为null
			if (result != null)
			{
				// A null result is ignored, with no dialog or toast shown.
				GroupEntity ge = HttpRestHelper.parseGroupEntity((String) result);
				// 服务器处理报错时，ge值为null
				if (ge == null)
				{
					new AlertDialogs.AlertDialogBuilder(GroupMemberActivity.this).setTitle(R.string.general_error)
							.setMessage("建群失败，请稍后再试！")
							.setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
							.show();
				}
				else
				{
					// 更新群聊信息缓存
					MyApplication.getInstance().getClientManager().getGroupsProvider().putGroup(ge);

					WidgetUtils.showToast(GroupMemberActivity.this, "建群成功", WidgetUtils.ToastType.OK);

					// Notifications list only the selected friends, because the creator is left
					// out here.
					ArrayList gmeList = collectMembers(false);

					// 生成群通知消息
					GroupNotifier.notifyMembersAdded(GroupMemberActivity.this,
							gmeList
							, ge.getG_id()
							, ge.getG_name());

					// 进入群聊天界面
					Context currentContext = GroupMemberActivity.this;
					// Opens the chat page, sets the result, then finishes this page.
					Intent intent = ActivityIntents.createGroupChattingIntent(currentContext,
							ge.getG_id(), ge.getG_name());
					currentContext.startActivity(intent);

					setResult(RESULT_OK);

					// 关闭这个创建群聊界面
					finish();
				}
			}
		}

		/**
		 * 收集本次创建群聊的群成员。
		 *
		 * @param addMe true表示把“我”也一起加入，否则不加
		 * @return 群成员集合
		 */
		private ArrayList collectMembers(boolean addMe)
		{
			ArrayList gmes = getSelectedMembers();
			if (addMe)
			{
				// The creator is appended only when at least one friend is selected. Example: two
				// selected friends give three entries with the creator last; none selected gives
				// an empty list.
				if (currentUser != null && gmes.size() > 0)
				{
					GroupMemberEntity gme = new GroupMemberEntity();
					// 昵称
					gme.setNickname(GroupUtils.getMyNickNameInGroup(activityContext, groupId));
					// 群成员user ID
					gme.setUser_uid(currentUser.getUser_uid());
					// 头像
					gme.setUserAvatarFileName(currentUser.getUserAvatarFileName());
					gmes.add(gme);
				}
			}
			return gmes;
		}
	}

	/**
	 * 群成员操作的后台任务。
	 * 第0个参数为任务类型：1移除群成员、2邀请群成员、3转让群主、4单独禁言；
	 * 第1个参数（类型1、2、4时）为选中的群成员信息列表。
	 */
	protected class GroupMemberTask extends AsyncRequest
	{
		/**
		 * Set in doRequest and read in onResult, so onResult depends on doRequest having run
		 * first.
		 */
		private int taskType = 0;
		private Object[] args = null;

		// 当前登录用户
		private UserEntity currentUser = null;
		
		public GroupMemberTask() {
			// Captures the local user on the UI thread; a null user makes tasks 1 and 2 return the
			// failure result.
			super(GroupMemberActivity.this, GroupMemberActivity.this.getResString(R.string.general_submitting));
			this.currentUser = MyApplication.getInstance().getClientManager().getLocalUserInfo();
		}

		@Override
		protected DataFromServer doRequest(Object... params)
		{
			this.args = params;

			// The first start argument is an int autoboxed to Integer, for example start(1,
			// users).
			this.taskType = (Integer)params[0];
			// 移除群成员
			if (taskType == 1)
			{
				if (currentUser != null)
				{
					// A list of [group ID, UID, nickname] lists built by getSelectedMemberInfo.
					ArrayList selectedUserIDandNames = (ArrayList) params[1];
					return HttpRestHelper.deleteGroupMembers(currentUser.getUser_uid()
							, GroupUtils.getMyNickNameInGroup(activityContext, groupId)
							, groupId
							, selectedUserIDandNames);
				}
			}
			// 邀请群成员
			else if (taskType == 2)
			{
				if (currentUser != null)
				{
					ArrayList selectedUserIDandNames = (ArrayList) params[1];
					return HttpRestHelper.inviteGroupMembers("0"
							, currentUser.getUser_uid()
							, GroupUtils.getMyNickNameInGroup(activityContext, groupId)
							, groupId
							, selectedUserIDandNames);
				}
			}
			// 转让群主
			else if (taskType == 3)
			{
				// Reads the target from the members list on the background thread. A missing
				// target or cached group falls through to the failure result.
				GroupMemberEntity gme = getFirstSelectedMember();
				GroupEntity ge = MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
				Log.i(TAG, "【转让群主-DEBUG-A】gme=" + gme + ", ge=" + ge + ", GroupsProvider.sie=" + MyApplication.getInstance().getClientManager().getGroupsProvider().size());
				if (gme != null && ge != null)
				{
					Log.e(TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");

					return HttpRestHelper.transferGroupOwner(currentUser.getUser_uid()
							// 新群主uid
							, gme.getUser_uid()
							, GroupUtils.getDisplayName(gme.getNickname(), gme.getNickname_ingroup())
							, groupId);
				}
			}
			// 单独禁言
			else if (taskType == 4)
			{
				GroupEntity ge = MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
				// A missing cached group fails with return value "0", which onResult shows as the
				// general failure message.
				if (ge == null) {
					DataFromServer dfs = new DataFromServer();
					dfs.setSuccess(false);
					dfs.setReturnValue("0");
					return dfs;
				}
				// When no local user is available, the owner's UID is sent as the executor.
				String execUid = currentUser != null ? currentUser.getUser_uid() : ge.getG_owner_user_uid();
				ArrayList mutes = null;
				if (params.length > 1) {
					mutes = (ArrayList) params[1];
				}
				// An empty selection also fails with "0" and sends no mute request.
				if (mutes == null || mutes.size() == 0) {
					DataFromServer dfs = new DataFromServer();
					dfs.setSuccess(false);
					dfs.setReturnValue("0");
					return dfs;
				}
				// 合并服务端已有禁言名单与本次选中的成员一起提交
				java.util.Set finalSet = new java.util.LinkedHashSet();
				DataFromServer mutedResult = HttpRestHelper.queryGroupMutedMembers(groupId);
				if (mutedResult != null && mutedResult.isSuccess() && mutedResult.getReturnValue() != null) {
					ArrayList gmes = HttpRestHelper.parseGroupMemberList((String) mutedResult.getReturnValue());
					if (gmes != null) {
						for (int i = 0, size = gmes.size(); i < size; i++) {
							GroupMemberEntity gme = (GroupMemberEntity) gmes.get(i);
							finalSet.add(gme.getUser_uid());
						}
					}
				}
				for (int i = 0, size = mutes.size(); i < size; i++) {
					ArrayList pair = (ArrayList) mutes.get(i);
					// Index 1 of each entry is the UID, following the order set by
					// getSelectedMemberInfo.
					if (pair != null && pair.size() > 1 && pair.get(1) != null) {
						finalSet.add((String) pair.get(1));
					}
				}
				return HttpRestHelper.muteGroupUsers(groupId, execUid, new ArrayList(finalSet));
			}

			// 参数校验不通过，直接算作失败
			DataFromServer dfs = new DataFromServer();
			dfs.setSuccess(false);
			return dfs;
		}

		@Override
		protected void onResult(Object result)
		{
			// Accepts either a DataFromServer or a bare return value and reads the code as a
			// string.
			Object returnValue = result;
			if(result instanceof DataFromServer)
			{
				returnValue = ((DataFromServer)result).getReturnValue();
			}
			String resultCode = returnValue != null ? returnValue.toString() : null;

			// 更新结果
			boolean updateSucess = "1".equals(resultCode);
			String message = updateSucess ? getResString(R.string.user_info_update_success): getResString(R.string.general_faild);

			Log.e(TAG, "【转让群主-DEBUG-C】进onPostExecuteImpl里了，updateSucess=" + updateSucess + "， result=" + result);

			if(!updateSucess && taskType == 4 && "2".equals(resultCode)) {
				message = "无权限设置";
			}

			if(!updateSucess && taskType == 1 && "2".equals(resultCode)) {
				message = "无权限移除该成员";
			}

			// 修改成功后
			if (updateSucess)
			{
				// 移除群成员
				if (taskType == 1)
				{
					// Selections are still set on the rows, so the same members are read again
					// here on the UI thread.
					ArrayList gmes = getSelectedMembers();
					// 群聊人数更新
					updateGroupMemberCount(GroupMemberActivity.this, groupId, 0 - gmes.size());

					GroupEntity ge = MyApplication.getInstance()
							.getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
					if (ge != null)
					{
						// 生成群通知消息
						GroupNotifier.notifyMembersRemoved(GroupMemberActivity.this,
								gmes
								, groupId
								, ge.getG_name());

						// The count was already changed in place on the cached entity by
						// updateGroupMemberCount.
						MyApplication.getInstance()
								.getClientManager().getGroupsProvider().updateGroup(ge);
					}
				}
				// 转让群主
				else if (taskType == 3)
				{
					GroupMemberEntity gme = getFirstSelectedMember();
					Log.e(TAG, "【转让群主-DEBUG-D】transferTo=" + gme);
					if(gme != null)
					{
						GroupEntity ge = MyApplication.getInstance()
								.getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
						Log.e(TAG, "【转让群主-DEBUG-E】ge=" + ge);
						if(ge != null)
						{
							// Updates the cached group entity in place with the new owner's UID
							// and display name.
							ge.setG_owner_user_uid(gme.getUser_uid());
							ge.setG_owner_name(GroupUtils.getDisplayName(gme.getNickname(), gme.getNickname_ingroup()));

							// 转让后自己不再能移除群成员
							canRemoveMembers = false;

							// 生成群通知消息
							GroupNotifier.notifyOwnerTransferred(GroupMemberActivity.this,
									ge.getG_owner_name(),
									groupId,
									ge.getG_name());

							// 通过回传参数来告诉上个页面更新后的群数据
							Intent intent = new Intent();
							// Returns the whole updated group entity to the previous page.
							intent.putExtra("__updatedGroupInfo__", ge);
							setResult(RESULT_OK, intent);

							finishActivity();

							Log.e(TAG, "【转让群主-DEBUG-F】activityFinish了！");
						}
					}
				}
				// 邀请群成员
				else if (taskType == 2)
				{
					// 邀请的群成员列表
					ArrayList selectedUserNames = getSelectedMembers();
					// 最新的群数据
					GroupEntity ge = MyApplication.getInstance()
							.getClientManager().getGroupsProvider().getGroupInfoByGid(groupId);
					// 进群邀请类型是否为“1”
					boolean needsReview = "1".equals(ge != null ? ge.getG_invite_join_type() : null);

					if (!needsReview)
					{
						// 群聊人数更新
						updateGroupMemberCount(GroupMemberActivity.this, groupId, selectedUserNames.size());
					}
					else if (ge != null)
					{
						// 人数不变，回传当前群成员人数
						Intent intent = new Intent();
						intent.putExtra("__currentGroupMemberCount__", ge.getG_member_count());
						setResult(RESULT_OK, intent);
					}

					if (ge != null && !needsReview)
					{
						// 生成群通知消息
						GroupNotifier.notifyMembersAdded(GroupMemberActivity.this,
								selectedUserNames
								, groupId
								, ge.getG_name());

						MyApplication.getInstance()
								.getClientManager().getGroupsProvider().updateGroup(ge);
					}

					// Replaces the generic success text for invites.
					message = "邀请成功！";
				}
				else if (taskType == 4)
				{
					message = "设置成功";
				}


				// 给个提示
				WidgetUtils.showToast(GroupMemberActivity.this, message, WidgetUtils.ToastType.OK);

				// 自动结束本页面返回上一页
				finishActivity();
			}
			// 更新失败
			else
			{
				// Transfer failures map code "2" and code "3" to specific messages; any other code
				// keeps the general failure text.
				if(taskType == 3) {
					String flag = (String) result;
					if ("2".equals(flag))
					{
						message = "您已不是群主，本次转让失败！";
					}
					else if ("3".equals(flag))
					{
						GroupMemberEntity gme = getFirstSelectedMember();
						if (gme != null) {
							// Names the chosen target by its display name in the failure message.
							message = GroupUtils.getDisplayName(gme.getNickname(), gme.getNickname_ingroup()) + "不在群内，本次转让失败！";
						}
					}
				}
				WidgetUtils.showToast(GroupMemberActivity.this, message, WidgetUtils.ToastType.WARN);
			}
		}

		private void finishActivity()
		{
			// Finishes this activity, the same as calling finish directly.
			finish();
		}
	}
}
