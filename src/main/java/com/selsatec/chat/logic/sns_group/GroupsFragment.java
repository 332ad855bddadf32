/*
 * Lists the user's groups in a RecyclerView fed by an activity-scoped GroupsViewModel. A reload is
 * requested on every resume, whenever the page becomes visible, and when group creation returns
 * RESULT_OK. Each LiveData emission replaces the adapter data, refreshes the list and hides the
 * loading indicator. With no groups, a create-group layout replaces the list, and tapping it opens
 * the member picker with request code 1016. Tapping a row opens that group's chat.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableFragment;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupUtils;
import com.selsatec.chat.logic.sns_group.viewmodel.GroupsViewModel;
import com.evaserver.chat.http.logic.dto.GroupEntity;

import config.AppConstants;

import app.intents.ActivityIntents;
import app.intents.GroupMembership;

/**
 * 「群聊」列表页面的Fragment.
 */
public class GroupsFragment extends DataLoadableFragment {
    private final static String TAG = "GroupsFragment";

    private ViewGroup addGroupLayout = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager  = null;
    private GroupsAdapter adapter = null;

    /**
     * Obtained with the activity as owner, so fragments in the same activity share one instance;
     * observeGroups and every loadGroups call dereference it.
     */
    private GroupsViewModel viewModel;

    /**
     * 获得群头像的下载URL，本地用户信息不存在时返回null.
     *
     * @param groupAvatarFileName 群头像文件名
     */
    public static String getAvatarUrl(String groupAvatarFileName) {
        // The URL joins FILE_SERVER_URL with the action, the local uid and the name plus ".jpg"; a
        // file name "g1" ends the URL with "&file_name=g1.jpg". Without local user info there is
        // no uid, so the method returns null.
        if(MyApplication.getInstance().getClientManager().getLocalUserInfo() != null){
            return (AppConstants.FILE_SERVER_URL
                    +"?action=gavartar_d"
                    +"&user_uid="+MyApplication.getInstance().getClientManager().getLocalUserInfo().getUser_uid()
                    +"&file_name="+groupAvatarFileName+".jpg");
        }
        return null;
    }

    /**
     * 打开选人页创建群聊，结果以requestCode 1016返回.
     */
    public static void startCreateGroup(Activity pContext, String pDefaultSelectedUid) {
        // The request is started on the given activity, so the 1016 result goes to that activity's
        // onActivityResult, not to this fragment's.
        pContext.startActivityForResult(
                ActivityIntents.createGroupMemberIntent(pContext,
                        0,
                        null,
                        true,
                        pDefaultSelectedUid),
                1016);
    }

    @Override
    public void initViewModels() {
        viewModel = new ViewModelProvider(getActivity()).get(GroupsViewModel.class);
    }
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parentGroup) {
        View v = super.onCreateContentView(inflater, parentGroup);

        // The create-group layout must be found before initListeners and onListDataChanged use it.
        this.addGroupLayout = (ViewGroup)v.findViewById(R.id.groupchat_groups_list_view_addGroupLL);

        // The list and adapter are set up before observing, because the observer writes into the
        // adapter.
        initGroupList(v);
        // 显示/处理数据 start
        observeGroups();
        // 显示/处理数据 end

        return v;
    }

    private void observeGroups() {
        // 加载数据列表
        viewModel.getGroupsLiveData().observe(getViewLifecycleOwner(), groupList ->{
            if (groupList != null){
                adapter.setListData(groupList);
            }

            adapter.notifyDataSetChanged();// 通知RecyclerView更新UI界面，否则列表数据变化后UI将无法正常显示
            GroupsFragment.this.hideLoading();// 数据加载完成收起进度条
            Log.i(TAG, "@@@@2【GroupsFragment】收到reload完成的postValue！");
        });
    }

    private void initGroupList(View v) {
        this.recyclerView = (RecyclerView) v.findViewById(R.id.groupchat_groups_list_listView);
        // A fixed size is safe here because the list's bounds come from its layout, not from its
        // items.
        this.recyclerView.setHasFixedSize(true);// 重要：提高列表滚动效率

        // 创建并设置分隔线divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.groupchat_groups_listview_divider));
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        this.layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        adapter = new GroupsAdapter(getActivity(), new ARecyclerViewAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                // Rows are matched to groups by adapter position.
                GroupEntity ge = (GroupEntity) adapter.getListData().get(position);
                if(ge != null) {
                    // The chat title is the name followed by the count in brackets: a group "Team"
                    // with 5 members gives "Team(5)".
                    String title =  ge.getG_name()+"("+ge.getG_member_count()+")";
                    GroupsFragment.this.startActivity(ActivityIntents
                            .createGroupChattingIntent(GroupsFragment.this.getActivity(), ge.getG_id(), title));
                }
            }
        });
        this.recyclerView.setAdapter(adapter);
    }

    // 继承 RecyclerView.Adapter 的目的是用来显示列表项视图
    private class GroupsAdapter extends ARecyclerViewAdapter {

        public GroupsAdapter(Activity context, ARecyclerViewAdapter.OnItemClickListener listener) {
            super(context, R.layout.groupchat_groups_fragment_list_item, listener);
        }
        @Override
        protected void onListDataChanged() {
            // 判断有无群聊，来执行相应的展现逻辑
            boolean exist = (getListData().size() > 0);
            GroupsFragment.this.addGroupLayout.setVisibility(exist?View.GONE:View.VISIBLE);
            GroupsFragment.this.recyclerView.setVisibility(exist?View.VISIBLE:View.GONE);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            GroupViewHolder itemHolder = (GroupViewHolder) holder;
            GroupEntity ge = (GroupEntity) listData.get(position);

            // 群聊名称
            itemHolder.nameView.setText(ge.getG_name());

            // 群成员数量
            itemHolder.memberCountView.setText("("+ge.getG_member_count()+"人)");

            // 群主
            itemHolder.ownerView.setVisibility(GroupUtils.isLocalUser(ge.getG_owner_user_uid())?View.VISIBLE:View.INVISIBLE);

            // 创建时间
            itemHolder.createTimeView.setText("创建于：" + ge.getCreate_time());

            // 免打扰
            // 重新初始化群免打扰状态
            if (GroupMembership.isMsgPromptEnabled(GroupsFragment.this.getActivity(), ge.getG_id())) {
                itemHolder.silentView.setVisibility(View.GONE);
            } else {
                itemHolder.silentView.setVisibility(View.VISIBLE);
            }

            // 清除之前的旧图片显示
            Glide.with(context).clear(itemHolder.avatarView);
            // 设置默认群聊头像
            itemHolder.avatarView.setImageResource(R.drawable.groupchat_groups_icon_default);

            // 群头像显示
            if(ge.getG_id() != null) {
                // The group avatar is loaded only when the group has an id; otherwise the default
                // icon set above remains.
                AvatarLoader.loadGroupAvatar(
                        Glide.with(getContext()),
                        ge.getG_id(),
                        itemHolder.avatarView, 7, false, -1);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // itemLayoutId is the row layout passed to the base constructor.
            View itemView = layoutInflater.inflate(itemLayoutId, parent, false);
            return new GroupsFragment.GroupViewHolder(itemView);
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder{
        ViewGroup contentLayout = null;
        TextView nameView = null;
        TextView createTimeView = null;
        TextView memberCountView = null;
        ImageView avatarView = null;
        ImageView ownerView = null;
        ImageView silentView = null;

        public GroupViewHolder(View itemView) {
            super(itemView);

            // contentLayout is looked up here but not used by this adapter.
            this.contentLayout = (ViewGroup) itemView.findViewById(R.id.groupchat_groups_list_item_contentLL);
            this.nameView = (TextView) itemView.findViewById(R.id.groupchat_groups_list_item_nameView);
            this.memberCountView = (TextView) itemView.findViewById(R.id.groupchat_groups_list_item_membernumView);
            this.avatarView = (ImageView) itemView.findViewById(R.id.groupchat_groups_list_item_imageView);
            this.ownerView = (ImageView) itemView.findViewById(R.id.groupchat_groups_list_item_ownerView);
            this.createTimeView = (TextView) itemView.findViewById(R.id.groupchat_groups_list_item_createTimeView);
            this.silentView = (ImageView) itemView.findViewById(R.id.groupchat_groups_list_item_silentIconView);
        }
    }

    /**
     * 点击“创建群聊”：进入选人页.
     */
    @Override
    protected void initListeners() {
        this.addGroupLayout.setOnClickListener(v -> {
            // Started from the fragment, so the 1016 result comes back to onActivityResult here.
            startActivityForResult(ActivityIntents.createGroupMemberIntent(getActivity(), 0, null, true, null), 1016);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the picker triggers a reload; a cancelled picker leaves the list
        // as it is.
        if(requestCode == 1016) {// 选人页
            if (resultCode == Activity.RESULT_OK) {
                viewModel.loadGroups();
            }
        }else {
            Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "@@@@2 AA-onResume已被调用，马上开始 loadGroupsData... "+System.currentTimeMillis());
        // Reloads on every resume, so changes made on other pages appear when the user comes back.
        viewModel.loadGroups();
    }

    /**
     * 每当此页面对用户可见时，重新加载群聊列表.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls that arrive before the view, and thus the adapter, exist are skipped. A reload
        // here can follow the onResume reload for the same display.
        if(adapter != null && isVisibleToUser) {
            Log.i(TAG, "@@@@2 AA-setUserVisibleHint已被调用，马上开始 loadGroupsData... "+System.currentTimeMillis());
            viewModel.loadGroups();
        }
    }

    @Override
    protected int getLayoutResId() {
        // The base fragment inflates this layout in onCreateContentView.
        return R.layout.groupchat_groups_fragment;
    }
}
