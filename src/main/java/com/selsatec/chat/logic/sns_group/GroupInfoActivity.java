/*
 * Shows one group's details and per-group settings, a grid of member avatars and the owner or
 * member action buttons, and sends group changes to the server. The group comes from the launching
 * Intent in initDataFromIntent and must be set before initViews, because isOwner and showGroupInfo
 * read it there. Members come from queryData, which posts the group id, and reach MemberAdapter
 * through refreshToView. The permission helpers read both groupEntity and memberList, so button
 * visibility and the grid's extra cells are worked out again after each load. Nickname changes,
 * leaving and dissolving go through GroupActionTask, and sub-screens report back through
 * onActivityResult by request code.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.AsyncRequest;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs.AlertDialogBuilder;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.ChatTopHelper;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.Iterator;

import app.intents.ActivityIntents;
import app.intents.GroupMembership;
import profile.UserProfileLauncher;
import session.ChatSession;
import session.ConversationsProvider;
import util.StringUtils;

/**
 * 群信息界面（Activity）.
 * 
 * @see #getExtraCellCount()
 */
public class GroupInfoActivity extends DataLoadableActivity
{
	private static String TAG = GroupInfoActivity.class.getSimpleName();

	private Button qrCodeBtn = null;
	private Button ownerBtn = null;
	private TextView ownerNameText = null;
	private Button nickNameInGroupBtn = null;
	private TextView nickNameInGroupText = null;
	private Button msgNoPromptBtn = null;
	private CheckBox msgNoPromptSwitch = null;
	private Button topBtn = null;
	private CheckBox topSwitch = null;
	private Button showNickBtn = null;
	private CheckBox showNickSwitch = null;

	private ViewGroup ownerBtns = null;// 为群主时的按钮组
	private ViewGroup memberBtns = null;// 为普通成员时的按钮组
	private Button transferBtn = null;
	private Button dismissBtn = null;
	private Button exitBtn = null;
	private Button searchHistoryBtn = null;
	private Button clearHistoryBtn = null;

	/** 显示群成员的GridView */
	private GridView memberGrid = null;
	/** 显示或收起群成员列表的视图 */
	private TextView moreMembersText = null;
	/** “群管理”的分割线 */
	private View manageSepTop = null;
	/** “群管理”布局 */
	private View manageLayout = null;
	/** “群管理”的分割线 */
	private View manageSepBottom = null;

	/**
	 * Built in initViews; the more-members toggle and refreshToView use it without a null check.
	 */
	private MemberAdapter memberAdapter = null;

	/**
	 * Set from the Intent, then replaced by the groups provider's copy after group management
	 * (1020) or by the returned entity after a transfer (1010); most methods read it without a
	 * null check.
	 */
	private GroupEntity groupEntity = null;
	/**
	 * Raw list of GroupMemberEntity parsed from the server. It stays empty until the first load,
	 * so until then isAdminInGroup returns false and an admin who is not the owner is treated as a
	 * plain member.
	 */
	private ArrayList memberList = null;

	/**
	 * Prefills the editor with the stored in-group nickname. On Save it starts GroupActionTask
	 * with action 1 and the arguments nickname, group id, user uid, the order in which doRequest
	 * passes them to updateGroupNickname.
	 */
	private void showEditNicknameDialog()
	{
		LayoutInflater _factory = getLayoutInflater();
		View layoutView = _factory.inflate(R.layout.groupchat_groupinfo_edit_nickname_in_group,
				(ViewGroup)findViewById(R.id.groupchat_groupinfo_edit_nickname_in_group_LL));
		final EditText nicknameView = (EditText)layoutView
				.findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView);
		nicknameView.setText(this.groupEntity.getNickname_ingroup());

		new AlertDialogBuilder(this).setTitle("\"我\"的群昵称")
				.setView(layoutView).setPositiveButton(getResString(R.string.general_save),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								UserEntity user = getChatApp().getLocalUserInfo();
								// Nothing is sent when there is no local user, or when the trimmed
								// input equals the stored nickname. The comparison trims the input,
								// but the untrimmed text is what gets sent and, on success, stored.
								if(user != null)
									if(groupEntity.getNickname_ingroup() == null
											|| !groupEntity.getNickname_ingroup().equals(
													nicknameView.getText().toString().trim()))
										new GroupActionTask().start(1,
												nicknameView.getText().toString(), groupEntity.getG_id()
														, user.getUser_uid());
							}
						}).setNegativeButton(getResString(R.string.general_cancel),
						null).show();
	}

	/**
	 * Asks for confirmation, then hands the clearing to ChatInfoActivity.clearChatHistory with the
	 * group chat type and this group's id; the screen itself stays open.
	 */
	private void showClearHistoryDialog()
	{
		new AlertDialogBuilder(self()).setTitle(getResString(R.string.general_are_u_sure))
				.setMessage("确定清空本群的聊天记录吗？")
				.setPositiveButton(getResString(R.string.general_clear),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								ChatInfoActivity.clearChatHistory(self(), ConversationsProvider.CHAT_TYPE_GROUP,
										groupEntity.getG_id());
							}
						}).setNegativeButton(getResString(R.string.general_cancel),
						null).show();
	}

	/**
	 * 显示解散群的对话框，仅供群主使用
	 */
	private void showDissolveDialog()
	{
		// Ownership is checked here and again in doRequest, so a non-owner never sends
		// the dissolve request.
		if(!isOwner())
		{
			WidgetUtils.showToast(self(), "只有群主才能解散群!",
					WidgetUtils.ToastType.WARN);
		}
		else
		{
			// Without a local user the confirmation dialog is not shown at all.
			if(this.getLocalUser() != null)
			{
				new AlertDialogBuilder(self()).setTitle(getResString(R.string.general_prompt))
						.setMessage("一旦解散群，所有与此群有关的记录都会被删除，确认解散吗？").setPositiveButton(
								getResString(R.string.general_ok),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// After the action code the order is user uid, nickname,
										// group id; doRequest passes args[1..3] to
										// quitGroup in that order.
										new GroupActionTask().start(4,
												getLocalUser().getUser_uid(),
												GroupUtils.resolveNicknameInGroup(self(), groupEntity.getNickname_ingroup()),
												groupEntity.getG_id());
									}
								}).setNegativeButton(getResString(R.string.general_cancel),
								null).show();
			}
		}
	}

	/**
	 * 显示退群对话框.
	 */
	private void showExitDialog()
	{
		new AlertDialogBuilder(self()).setTitle(getResString(R.string.general_prompt))
				.setMessage("一旦退群，与此群有关的聊天记录都会被删除，确认退群吗？").setPositiveButton(
						getResString(R.string.general_ok),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// The owner check runs when OK is pressed, not before the dialog
								// opens, so an owner still sees the prompt and then gets a warning
								// toast instead of a request.
								if(!isOwner())
									new GroupActionTask().start(3);
								else
									WidgetUtils.showToast(self(),
											"您是本群群主，请使用\"解散本群\"!",
											WidgetUtils.ToastType.WARN);
							}

						}).setNegativeButton(getResString(R.string.general_cancel),
						null).show();
	}

	/** 是否有权限邀请/移除群成员 */
	private boolean canInviteMembers()
	{
		// An owner or admin can always invite; otherwise the group's own setting decides through
		// GroupUtils.isAllowMemberInvite. A null group returns false here, before isOwner would
		// read it.
		if(this.groupEntity == null)
			return false;

		if(isOwner() || isAdminInGroup())
			return true;

		return GroupUtils.isAllowMemberInvite(this.groupEntity);
	}

	/** 是否有管理权限（群主或群管理员） */
	private boolean isAdminOrOwner()
	{
		// Unlike canInviteMembers, this has no group setting to fall back on, so for a plain
		// member it is false and both the remove cell and the management row stay hidden.
		return isOwner() || isAdminInGroup();
	}

	/** 是否是管理员. */
	private boolean isAdminInGroup()
	{
		if(this.memberList != null)
		{
			UserEntity cUser = getLocalUser();
			if(cUser != null)
			{
				String myUid = cUser.getUser_uid();
				// Stops at the first entry whose uid matches the local user. Only the exact string
				// "1" in is_admin_ingroup counts as admin, and a user missing from the list is not
				// an admin.
				for(Iterator it = this.memberList.iterator(); it.hasNext();)
				{
					GroupMemberEntity m = (GroupMemberEntity)it.next();
					if(m != null && !StringUtils.isEmpty(m.getUser_uid(), true)
							&& myUid.equals(m.getUser_uid()))
						return "1".equals(m.getIs_admin_ingroup());
				}
			}
		}

		return false;
	}

	/** 是否为群主 */
	private boolean isOwner()
	{
		// Compares the owner uid stored on the group entity with the local user, so after a
		// transfer the answer changes only once groupEntity has been replaced.
		return GroupUtils.isLocalUser(groupEntity.getG_owner_user_uid());
	}

	/** 获得最大显示群成员数（默认20，但要根据是否有权限邀请/移除群成员而调整显示数量） */
	private int getMaxShownMembers()
	{
		// Keeps the collapsed grid at 20 cells in total. For example, an owner has two extra
		// cells, so 18 members show; a plain member in a group that allows invites sees 19; one in
		// a group that does not sees 20.
		return 20 - getExtraCellCount();
	}

	/** 获得除正常聊天成员外、额外需要显示的格子数量（仅<font color='red'>+/-</font>号格子） */
	private int getExtraCellCount()
	{
		// Counts the + cell when inviting is allowed and the - cell for an owner or admin, so the
		// result is 0 to 2. Since owners and admins may always invite, a - cell never comes
		// without a + cell.
		int result = 0;
		if(canInviteMembers())
			result++;
		if(isAdminOrOwner())
			result++;
		return result;
	}

	/**
	 * Re-applies everything derived from groupEntity: the button groups, the management row and
	 * the header fields. Called after any change to the entity.
	 */
	private void refreshGroupViews()
	{
		updateOwnerButtons();
		updateManageButtons();
		showGroupInfo(this.groupEntity);
	}

	/** 更新“群管理”的显示/隐藏状态（仅管理员或群主可见） */
	private void updateManageButtons()
	{
		// The separators follow the management row and are only touched when the row itself was
		// found.
		if(this.manageLayout != null)
		{
			int vis = isAdminOrOwner() ? View.VISIBLE : View.GONE;
			this.manageLayout.setVisibility(vis);
			if(this.manageSepTop != null)
				this.manageSepTop.setVisibility(vis);
			if(this.manageSepBottom != null)
				this.manageSepBottom.setVisibility(vis);
		}
	}

	@Override
	protected void initDataFromIntent()
	{
		// 从Intent的extras中读取传入的群资料信息
		this.groupEntity = ActivityIntents.readGroupInfo(
				getIntent());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes pair with the launches in this class: 1020 is group management, 1008 the
		// remove cell, 1009 the add cell and 1010 the transfer; any other code is only logged.
		switch(requestCode)
		{
			case 1020:
				// 刷新群信息界面的显示
				GroupEntity modifiedGroup = getChatApp().getGroupsProvider().getGroupInfoByGid(this.groupEntity.getG_id());
				// If the provider no longer has the group, the old entity is kept; the views are
				// refreshed either way.
				if(modifiedGroup != null)
					this.groupEntity = modifiedGroup;
				refreshGroupViews();

				break;
			// 1008 has no body and falls through, so results from removing and from inviting
			// members are handled the same way.
			case 1008:
				// 剔除成员（“移除群成员”界面返回而来）
			case 1009: {
				if(resultCode == Activity.RESULT_OK)
				{
					// On RESULT_OK the picker returns the new member count as a string extra. It
					// is stored on the entity before loadData(true) is called.
					String currentGroupMemberCount = data.getStringExtra(
							"__currentGroupMemberCount__");
					this.groupEntity.setG_member_count(currentGroupMemberCount);

					refreshGroupViews();
					loadData(true);
				}
			}
				break;
			case 1010: {
				if(resultCode == Activity.RESULT_OK)
				{
					// A transfer returns the updated group. With the new owner uid, isOwner turns
					// false and updateOwnerButtons switches to the member button group. A null
					// extra leaves everything as it was.
					GroupEntity transferedGroupInfo4Owner = (GroupEntity)data
							.getSerializableExtra("__updatedGroupInfo__");
					if(transferedGroupInfo4Owner != null)
					{
						// 以返回的群信息为准
						this.groupEntity = transferedGroupInfo4Owner;

						// 刷新群信息界面的显示
						refreshGroupViews();
						loadData(true);
					}
				}
			}
				break;
			default:
				Log.d(TAG, "!!! onActivityResult-> requestCode="
						+ requestCode);
				break;
		}
	}

	@Override
	protected void initListeners()
	{
		ownerBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// 点击群主头像，打开群主的个人名片
				UserProfileLauncher.showUserInfo(self(),
						groupEntity.getG_owner_user_uid(), null);
			}
		});

		qrCodeBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// 点击“群二维码”
				startActivity(ActivityIntents.createGroupQrCodeIntent(
						self(), groupEntity.getG_id()));
			}
		});

		msgNoPromptBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The row button only flips the checkbox; saving happens in the checkbox listener,
				// so tapping the row and tapping the box behave alike.
				msgNoPromptSwitch.setChecked(!msgNoPromptSwitch.isChecked());
			}
		});
		// A checked box means prompts are off, so the stored flag is the negation of isChecked;
		// showGroupInfo applies the same negation when it reads the flag back.
		msgNoPromptSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// msgNoPromptSwitch.isChecked()反语义的是“群消息提示”
						GroupMembership.setMsgPromptEnabled(GroupInfoActivity.this, !isChecked,
								groupEntity.getG_id());
					}
				});

		topBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				topSwitch.setChecked(!topSwitch.isChecked());
			}
		});
		topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// 群聊置顶
				ChatTopHelper.setChatTop(self(),
						isChecked, ConversationsProvider.CHAT_TYPE_GROUP,
						groupEntity.getG_id(), groupEntity.getG_name());
			}
		});

		showNickBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showNickSwitch.setChecked(!showNickSwitch.isChecked());
			}
		});
		showNickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// 显示群成员昵称
				GroupMembership.setShowNickname(GroupInfoActivity.this, isChecked, groupEntity.getG_id());
			}
		});

		// Opened with request code 1020, whose result reads the group again from the groups
		// provider. The row is hidden unless the user is the owner or an admin.
		findViewById(R.id.groupchat_groupinfo_manageGroup_LL).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// “群管理”
				ActivityCompat.startActivityForResult(self(),
						ActivityIntents.createGroupManageIntent(
								self(), groupEntity), 1020, null);
			}
		});

		nickNameInGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showEditNicknameDialog();
			}
		});

		exitBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showExitDialog();
			}
		});
		dismissBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showDissolveDialog();
			}
		});

		// Opens the member picker with mode 3 and request code 1010; the result handler expects
		// the updated group in the "__updatedGroupInfo__" extra.
		transferBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// “转让群”：打开群成员选择界面
				ActivityCompat.startActivityForResult(
						self(),
						ActivityIntents.createGroupMemberIntent(
								self(), 3,
								groupEntity.getG_id(),
								GroupUtils.isLocalUser(groupEntity.getG_owner_user_uid()), null),
						1010, null);

			}
		});

		clearHistoryBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showClearHistoryDialog();
			}
		});

		searchHistoryBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChatInfoActivity.openChatHistorySearch(self(), 1
						, groupEntity.getG_id());
			}
		});

		moreMembersText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the state before flipping it, so the label set below names the next
				// action: after expanding it offers to collapse, after collapsing it offers more
				// members.
				boolean wasExpanded = memberAdapter.isExpanded();
				memberAdapter.setExpanded(!wasExpanded);
				// Needed after setExpanded, because the overridden notifyDataSetChanged works out
				// the grid height again from the new count.
				memberAdapter.notifyDataSetChanged();

				if(!wasExpanded)
				{
					moreMembersText.setText("收起");
					moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(
							0, 0, R.drawable.groupchat_groupinfo_member_arrow_up, 0);
				}
				else
				{
					moreMembersText.setText("更多群成员");
					moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(
							0, 0, R.drawable.groupchat_groupinfo_member_arrow_down, 0);
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.titleBarResId = R.id.groupchat_groupinfo_title_bar;

		setContentView(R.layout.groupchat_groupinfo);

		qrCodeBtn = (Button)findViewById(R.id.groupchat_groupinfo_qrcodeBtn);
		ownerBtn = (Button)findViewById(R.id.groupchat_groupinfo_ownerBtn);
		ownerNameText = (TextView)findViewById(R.id.groupchat_groupinfo_ownerName_text);
		nickNameInGroupBtn = (Button)findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn);
		nickNameInGroupText = (TextView)findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text);
		msgNoPromptBtn = (Button)findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn);
		msgNoPromptSwitch = (CheckBox)findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);
		topBtn = (Button)findViewById(R.id.groupchat_groupinfo_topBtn);
		topSwitch = (CheckBox)findViewById(R.id.groupchat_groupinfo_top_switch);
		showNickBtn = (Button)findViewById(R.id.groupchat_groupinfo_showNickBtn);
		showNickSwitch = (CheckBox)findViewById(R.id.groupchat_groupinfo_showNick_switch);
		ownerBtns = (ViewGroup)findViewById(R.id.groupchat_groupinfo_ownerBtns_ll);
		memberBtns = (ViewGroup)findViewById(R.id.groupchat_groupinfo_memberBtns_ll);
		transferBtn = (Button)findViewById(R.id.groupchat_groupinfo_invite_transferBtn);
		dismissBtn = (Button)findViewById(R.id.groupchat_groupinfo_invite_dismissBtn);
		exitBtn = (Button)findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn);
		searchHistoryBtn = (Button)findViewById(R.id.groupchat_groupinfo_searhHistoryBtn);
		clearHistoryBtn = (Button)findViewById(R.id.groupchat_groupinfo_clearhHistoryBtn);

		// 初始化群成员列表
		this.memberGrid = (GridView)this.findViewById(R.id.groupchat_groupinfo_member_grid_list);
		// Keeps a list that already exists; otherwise it starts empty, so the adapter and the
		// permission checks have a non-null list before the first load.
		if(this.memberList == null)
		this.memberList = new ArrayList();
		this.memberAdapter = new MemberAdapter(this);
		this.memberGrid.setAdapter(this.memberAdapter);

		// 初始化"更多群成员"视图
		this.moreMembersText = (TextView)findViewById(
				R.id.groupchat_groupinfo_member_grid_more);
		// With a freshly created empty list this hides the toggle; refreshToView checks it again
		// once members arrive.
		int maxShownMembers = this.getMaxShownMembers();
		this.moreMembersText.setVisibility(
				(this.memberList != null && this.memberList.size() > maxShownMembers)
						? View.VISIBLE : View.GONE);

		// 初始化"群管理"布局
		this.manageSepTop = findViewById(R.id.groupchat_groupinfo_manageGroup_sep_top);
		this.manageLayout = findViewById(R.id.groupchat_groupinfo_manageGroup_LL);
		this.manageSepBottom = findViewById(R.id.groupchat_groupinfo_manageGroup_sep_bottom);

		// Ownership and management visibility are set here from the Intent's group, and again
		// whenever the group or the member list changes.
		updateOwnerButtons();
		updateManageButtons();

		setTitle("群聊信息");

		showGroupInfo(this.groupEntity);
	}

	/**
	 * Fills the header from a GroupEntity; anything else, including null, shows an error dialog
	 * and finishes the screen. If the checkbox listeners are already attached, a state change here
	 * also runs them, which writes the value just read back to storage.
	 */
	protected void showGroupInfo(Object groupInfoObj)
	{
		if (groupInfoObj != null && (groupInfoObj instanceof GroupEntity))
		{
			GroupEntity ge = (GroupEntity) groupInfoObj;
			ownerNameText.setText(ge.getG_owner_name());
			nickNameInGroupText.setText(GroupUtils.resolveNicknameInGroup(this, ge.getNickname_ingroup()));
			msgNoPromptSwitch.setChecked(!GroupMembership.isMsgPromptEnabled(this, ge.getG_id()));
			topSwitch.setChecked(this.getChatApp().getConversationsProvider().isTop(ConversationsProvider.CHAT_TYPE_GROUP, ge.getG_id()));
			showNickSwitch.setChecked(GroupMembership.isShowNickname(this, ge.getG_id()));
		}
		else
		{
			new AlertDialogBuilder(this).setTitle(getResString(R.string.general_error))
					.setMessage(getResString(R.string.general_invalid_data))
					.setPositiveButton(getResString(R.string.general_ok), null).show();

			finish();
		}
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return HttpRestHelper.postGroupData(groupEntity.getG_id());
	}

	/* 群成员数据回来后 */
	@Override
	protected void refreshToView(Object data)
	{
		// data部份
		if(data != null)
			this.memberList = HttpRestHelper.parseGroupMemberList((String)data);

		// A null result keeps the previous list, so a failed reload leaves the grid as it was;
		// non-null data is cast to String for parsing.
		memberAdapter.setListData(this.memberList);
		memberAdapter.notifyDataSetChanged();

		// Called again after the list changes because admin status is read from memberList. The
		// owner buttons are not updated here, since they depend only on groupEntity.
		this.updateManageButtons();

		// 更新“更多群成员”按钮状态
		int maxShownMembers = this.getMaxShownMembers();
		// The toggle appears only when there are more members than fit while collapsed, e.g. 19
		// members for an owner whose limit is 18. Its label follows the adapter's current state
		// instead of resetting it.
		if(this.memberList != null && this.memberList.size() > maxShownMembers)
		{
			this.moreMembersText.setVisibility(View.VISIBLE);
			if(this.memberAdapter.isExpanded())
			{
				this.moreMembersText.setText("收起");
				this.moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(
						0, 0, R.drawable.groupchat_groupinfo_member_arrow_up, 0);
			}
			else
			{
				this.moreMembersText.setText("更多群成员");
				this.moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(
						0, 0, R.drawable.groupchat_groupinfo_member_arrow_down, 0);
			}
		}
		else
		{
			this.moreMembersText.setVisibility(View.GONE);
		}
	}

	private void updateOwnerButtons()
	{
		// Exactly one of the two button groups is visible, chosen by ownership alone; admins get
		// the member group.
		if(isOwner())
		{
			ownerBtns.setVisibility(View.VISIBLE);
			memberBtns.setVisibility(View.GONE);
		}
		else
		{
			ownerBtns.setVisibility(View.GONE);
			memberBtns.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 群成员列表的适配器（收起时最多显示4行）
	 */
	private class MemberAdapter extends ArrayListAdapter
	{
		/** 是否展开显示全部成员（false=最多显示4行，true=显示所有成员） */
		private boolean expanded = false;

		/**
		 * 构造方法.
		 * 
		 * @param parentActivity 父Activity
		 */
		public MemberAdapter(Activity parentActivity)
		{
			super(parentActivity, R.layout.groupchat_groupinfo_member_item);
		}

		@Override
		public ArrayList getListData()
		{
			// Collapsed, it returns a new list holding the first max members. Expanded, or when
			// the list already fits, it returns memberList itself. The max > 0 check keeps subList
			// from being called with a limit that is not positive.
			if(!this.expanded)
			{
				// 收起状态：最多显示getMaxShownMembers()个成员
				int max = getMaxShownMembers();
				if(max > 0 && memberList.size() > max)
					return new ArrayList(memberList.subList(0, max));
			}
			// 展开状态：显示所有成员
			return memberList;
		}

		/** 将dp转换为px */
		private int dpToPx(int dp)
		{
			// Truncates toward zero: at density 2.75, 80 dp gives 220 px and 4 dp gives 11 px.
			return (int)(dp * GroupInfoActivity.this.getResources().getDisplayMetrics().density);
		}

		/**
		 * 获取实际应显示的成员数量（受收起/展开状态控制）.
		 * <p>
		 * <b>注意</b>：这个返回的是实际应显示的成员数量，而非{@link #getCount()}的结果。
		 * </p>
		 */
		private int getVisibleMemberCount()
		{
			// 收起状态：显示最多maxShowMembers个成员
			// 展开状态：显示所有成员
			if(this.expanded)
				return this.listData.size();
			else
			{
				// Counts the items the adapter holds, not memberList.
				int maxShownMembers = getMaxShownMembers();
				return Math.min(this.listData.size(), maxShownMembers);
			}
		}

		/** 根据成员总数、边距、+/-号格子数计算GridView高度 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			// getCount includes the +/- cells, so they take up room in the height. With no members
			// and no extra cells the height is left as it was.
			int totalCount = getCount();
			if(totalCount > 0)
			{
				ViewGroup.LayoutParams params = memberGrid.getLayoutParams();
				// Five cells per row. For example, 18 members plus two extra cells make 20 cells
				// and ceil(20/5.0) = 4 rows; expanded with 23 members, 25 cells give 5 rows.
				int rows = (int)Math.ceil(totalCount / 5.0);				
				if(!this.expanded && rows > 4)// 收起状态最多4行
				{
					rows = 4;
				}
				// 设定具体高度（单位：像素）
				int cellWidth = dpToPx(80);// 格子边长
				int horizontalSpacing = dpToPx(4);// 格子间距
				// Rows times the cell size, plus one gap between each pair of rows: 4 rows give 4
				// × 80 dp + 3 × 4 dp = 332 dp, each term converted to px.
				params.height = (cellWidth * rows)
								+ (horizontalSpacing * Math.max(0, rows - 1));
										
				memberGrid.setLayoutParams(params);
			}
		}

		/** 获取展开状态 */
		public boolean isExpanded()
		{
			return expanded;
		}

		/** 设置展开状态 */
		public void setExpanded(boolean expanded)
		{
			this.expanded = expanded;
		}

		@Override
		public int getCount()
		{
			// Members come first, then the extra cells. For an owner with 18 visible members,
			// positions 18 and 19 are the + and - cells.
			return this.getVisibleMemberCount() + GroupInfoActivity.this.getExtraCellCount();// 额外的是"邀请/移除"图标格子
		}

		/** 获取指定索引的成员实体，越界时返回null */
		@Override
		public GroupMemberEntity getItem(int position)
		{
			if (position >=0 && position < this.listData.size()) {
				return (GroupMemberEntity) this.listData.get(position);
			}
			return null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// The cell type is derived from the position on each bind, not from the recycled view,
			// so each branch must reset what the other branch changes.
			boolean needInitViews = convertView == null;

			// 计算实际应显示的成员数量
			final int actualMemberCount = this.getVisibleMemberCount();
			final boolean shouldShowExtraCell = GroupInfoActivity.this.canInviteMembers();
			final boolean isOwnerOrAdmin = GroupInfoActivity.this.isAdminOrOwner();

			// 判断当前item类型：成员、添加群成员按钮或移除群成员按钮
			final boolean isAddButton = shouldShowExtraCell && position == actualMemberCount;
			// The - cell follows the + cell when both exist; with only invite rights there is no -
			// cell.
			final boolean isRemoveButton = isOwnerOrAdmin && position == actualMemberCount + (shouldShowExtraCell ? 1 : 0);

			View view = needInitViews ? layoutInflater.inflate(this.itemLayoutId, parent, false) : convertView;

			ViewGroup contentLL = (ViewGroup)view.findViewById(R.id.groupchat_groupinfo_item_contentLL);
			TextView nameView = (TextView)view.findViewById(R.id.groupchat_groupinfo_item_nameView);
			ImageView imageView = (ImageView)view.findViewById(R.id.groupchat_groupinfo_item_imageView);

			// 重置图片背景为透明
			imageView.setBackgroundResource(android.R.color.transparent);

			if(isAddButton || isRemoveButton)
			{
				// 添加/移除群成员按钮（+/-号）
				Glide.with(this.context).clear(imageView);
				// 设置虚线框背景
				imageView.setBackgroundResource(
						R.drawable.groupchat_groupinfo_member_cell_dashed_selector);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(isAddButton ? 
						R.drawable.groupchat_groupinfo_member_icon_add  // +号
						: R.drawable.groupchat_groupinfo_member_icon_remove);  // -号
				nameView.setVisibility(View.GONE);// 多的+和-按钮是没有要昵称的
				// A null tag marks the cell as having no member listener, so if this view is later
				// reused for a member, a fresh MemberClickListener is attached.
				contentLL.setTag(null); // "+/-"号图标不需要成员实体
				
				// 为"+"/"-"按钮设置点击事件
				contentLL.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(isAddButton)
						{
							// 点击"添加群成员"按钮
							Activity activity = GroupInfoActivity.this;
							
							// Adding uses mode 2 with request code 1009 and removing uses mode 1
							// with 1008; both results update the member count and call
							// loadData(true) in onActivityResult.
							ActivityCompat.startActivityForResult(
								activity,
								ActivityIntents.createGroupMemberIntent(
									activity,
									2,
									GroupInfoActivity.this.groupEntity.getG_id(),
									(GroupInfoActivity.this.isOwner()
											|| GroupInfoActivity.this.isAdminInGroup()),
									null),
								1009,
								null);
						}
						else
						{
							// 点击"移除群成员"按钮
							Activity activity = GroupInfoActivity.this;
							ActivityCompat.startActivityForResult(
								activity,
								ActivityIntents.createGroupMemberIntent(
									activity,
									1,
									GroupInfoActivity.this.groupEntity.getG_id(),
									GroupInfoActivity.this.isAdminOrOwner(),
									null),
								1008,
								null);
						}
					}
				});
			}
			else
			{
				// 群成员头像
				GroupMemberEntity member = (GroupMemberEntity)this.listData.get(position);

				// 设置点击效果背景
				contentLL.setBackgroundResource(R.drawable.common_list_view_single_selector_2019);
				nameView.setVisibility(View.VISIBLE);

				// needInitViews alone is not enough: a view recycled from a +/- cell has a plain
				// click listener and a null tag, and needs a member listener again. Otherwise the
				// existing listener is kept and only its member is swapped below.
				if(needInitViews || contentLL.getTag() == null)
				{
					MemberClickListener listener = new MemberClickListener();
					contentLL.setOnClickListener(listener);
					contentLL.setTag(listener);
				}

				// 居中显示，不拉伸，保持原始比例
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The placeholder is set after the clear, so a blank avatar file name leaves the
				// default image instead of the previous member's avatar.
				Glide.with(this.context).clear(imageView);
				imageView.setImageResource(R.drawable.default_avatar_yuan_50_3x);

				// 加载头像
				if(!StringUtils.isEmpty(member.getUserAvatarFileName(), true))
				{
					AvatarLoader.loadAvatar(this.context, member.getUser_uid(),
							member.getUserAvatarFileName(), imageView,
							2,
							R.drawable.default_avatar_yuan_50_3x, false, false);
				}

				// 显示群昵称（如果没有群昵称则显示用户昵称）
				nameView.setText(
						GroupUtils.getDisplayName(
								member.getNickname(), member.getNickname_ingroup()));

				// 为头像点击时准备点击事件
				((MemberClickListener)contentLL.getTag()).setMember(member);
			}

			return view;
		}

		/**
		 * 点击群成员头像查看资料的监听器.
		 */
		private class MemberClickListener implements View.OnClickListener
		{
			/**
			 * Set on every bind, so a listener shared through a recycled cell always opens the
			 * member currently shown. Nothing opens when the member or its uid is null.
			 */
			private GroupMemberEntity member = null;

			public void setMember(GroupMemberEntity member)
			{
				this.member = member;
			}

			@Override
			public void onClick(View v)
			{
				if(member != null && member.getUser_uid() != null)
					// 打开用户的个人资料界面
					UserProfileLauncher.showUserInfo(GroupInfoActivity.this.self(),
							member.getUser_uid(), null);
			}
		}
	}

	/**
	 * ChatRoom业务相关操作的封装（解散群、退出群等）。
	 */
	protected class GroupActionTask extends AsyncRequest
	{
		private int action = 0;// 1=改群昵称；3=退群；4=解散群
		/**
		 * Kept from doRequest so that onResult can read the new nickname at args[1] for action 1.
		 */
		private Object[] args = null;
		/**
		 * Captured when the task is built. Only the leave request uses it, and without a local
		 * user that request is not sent.
		 */
		private UserEntity user = null;

		public GroupActionTask()
		{
			super(GroupInfoActivity.this,
					GroupInfoActivity.this.getResString(R.string.general_submitting));
			user = GroupInfoActivity.this.getChatApp().getLocalUserInfo();
		}

		private void finishActivity()
		{
			GroupInfoActivity.this.finish();
		}

		@Override
		protected void onResult(Object result)
		{

			// Only the exact string "1" counts as success; for a failed dissolve, "2" picks a
			// specific message.
			boolean success = ("1".equals((String)result));
			String prompt = success ? GroupInfoActivity.this.getResString(R.string.user_info_update_success)
					: GroupInfoActivity.this.getResString(R.string.general_faild);

			if(success)
			{
				if(this.action == 1)	// 改群昵称
				{
					GroupInfoActivity.this.groupEntity.setNickname_ingroup((String)this.args[1]);
					loadData(true);
				}
				else if(this.action == 4 || this.action == 3)
				{
					// 解散群或退群后，删除该群及群聊有关的记录
					final ChatSession _cs = GroupInfoActivity.this.getChatApp();					
					// The group's conversation and its entry in the groups provider are removed
					// before the screen closes, as the confirmation dialogs warn.
					_cs.getConversationsProvider().removeGroupConversation(GroupInfoActivity.this.groupEntity.getG_id());
					_cs.getGroupsProvider().remove(_cs.getGroupsProvider().indexOf(GroupInfoActivity.this.groupEntity.getG_id()), true);
				}

				GroupInfoActivity.this.getChatApp().getGroupsProvider().updateGroup(GroupInfoActivity.this.groupEntity);

				refreshGroupViews();

				// 解散群或退群后关闭本界面
				if(this.action == 4)
				{
					// Result codes 2001 after dissolving and 2002 after leaving let the caller
					// tell the two apart. The prompt is replaced after finish is requested, and
					// the toast below still shows it.
					GroupInfoActivity.this.setResult(2001);
					finishActivity();
					prompt = "此群已被您成功解散！";
				}
				else if(this.action == 3)
				{
					GroupInfoActivity.this.setResult(2002);
					finishActivity();
					prompt = "您已退出此群！";
				}
			}
			// 失败时的错误提示
			else
			{
				if(this.action == 4 && "2".equals(result))
					prompt = "您已不是群主，本次解散群失败！";
			}

			if(prompt != null)
				WidgetUtils.showToast(GroupInfoActivity.this, prompt,
						success ? WidgetUtils.ToastType.OK : WidgetUtils.ToastType.WARN);
		}

		@Override
		protected DataFromServer doRequest(Object... params)
		{
			// args[0] is the action code; the remaining arguments are read per action, so start
			// must be called with them in the orders the dialogs use.
			this.args = params;
			// 操作类型
			this.action = (Integer)this.args[0];

			// 修改本群成员的昵称
			if(this.action == 1)
			{
				return HttpRestHelper.updateGroupNickname(
						(String)this.args[1], (String)this.args[2],
						(String)this.args[3]);
			}
			// 本用户主动退群
			else if(this.action == 3)
			{
				// Checked on the request as well as in the dialog; for an owner or a missing user,
				// this falls through to the failure result.
				if(!GroupInfoActivity.this.isOwner() && user != null)
				{
					// 构建成员列表数据
					ArrayList data = new ArrayList<ArrayList>();
					// One row per member to remove, holding group id, uid and nickname in group;
					// here the only row is the local user.
					ArrayList memberRow = new ArrayList<String>();
					memberRow.add(GroupInfoActivity.this.groupEntity.getG_id());
					memberRow.add(user.getUser_uid());
					memberRow.add(GroupUtils.getMyNickNameInGroup(activityContext,
							GroupInfoActivity.this.groupEntity.getG_id()));
					data.add(memberRow);

					return HttpRestHelper.deleteGroupMembers(
							user.getUser_uid(),
							GroupUtils.getMyNickNameInGroup(activityContext,
									GroupInfoActivity.this.groupEntity.getG_id()),
							GroupInfoActivity.this.groupEntity.getG_id(), data);
				}
			}
			// 群主发起解散本群
			else if(this.action == 4 && GroupInfoActivity.this.isOwner())
			{
				// 注意，只有在自己是群主的情况下才有资格主动解散之
				return HttpRestHelper.quitGroup((String) this.args[1],
						(String) this.args[2], (String) this.args[3]);
			}

			// 明显错误
			DataFromServer dfs = new DataFromServer();
			// An unmatched action, or a failed owner or user check, returns an unsuccessful
			// DataFromServer instead of making a request.
			dfs.setSuccess(false);
			return dfs;
		}
	}
}
