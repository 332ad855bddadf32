/*
 * Shows the contact list. initViews builds a FriendListAdapter with four fixed headers and one
 * footer, and observeViewModels connects three activity-scoped view models to that adapter. The
 * friend list and the header badge counts arrive through LiveData. onResume, and the fragment
 * becoming visible, ask the view models to reload. initViewModels must run before the content view
 * is created, because addHeaders reads counts from the view models. When the letter index bar is
 * enabled, choosing a letter scrolls to the first matching friend.
 */
package com.selsatec.chat.logic.contact;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import contactitem.FooterItemData;
import contactitem.FriendListItem;
import contactitem.FriendReqHeaderData;
import contactitem.GroupNoticeHeaderData;
import contactitem.HeaderItemData;

import com.selsatec.android.widget.DataLoadableFragment;
import com.selsatec.android.widget.LetterIndexBar;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.GiftPresenter;
import com.selsatec.chat.logic.contact.viewholder.foot.FriendCountItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.AddFriendItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.FriendRequestItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.GroupItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.GroupNoticeItemViewHolder;
import com.selsatec.chat.logic.contact.viewmodel.FriendsReqViewModel;
import com.selsatec.chat.logic.contact.viewmodel.FriendsViewModel;
import com.selsatec.chat.logic.contact.viewmodel.GroupNoticePendingViewModel;

import java.util.List;
import java.util.Observer;

import observer.FriendsListObserver;

import app.intents.ActivityIntents;
import profile.UserProfileLauncher;

/**
 * 好友列表（通讯录）界面的实现类。
 */
public class FriendListFragment extends DataLoadableFragment implements LetterIndexBar.OnLetterIndexSelectionListener, FriendListAdapter.ItemClickListener {
    private final static String LOG_TAG = FriendListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LetterIndexBar letterIndexBar;
    private TextView indexLetterTextView;
    private GiftPresenter giftPresenter = null;
    /**
     * Registered with the shared friends list provider in initViews and removed from it in
     * onDestroyView.
     */
    private Observer observer = null;

    private FriendListAdapter adapter;
    /**
     * Stored so that initViews can apply it when setShowIndexBar is called before the views exist.
     */
    private boolean showIndexBar;
    private FriendsViewModel friendsViewModel;
    private FriendsReqViewModel friendsReqViewModel;
    private GroupNoticePendingViewModel groupNoticeViewModel;

    /**
     * The observers are bound to the view's lifecycle, so they detach when the view is destroyed
     * and are added again when it is rebuilt.
     */
    private void observeViewModels() {
        // 监听“好友列表”等数据列表变动
        friendsViewModel.getFriendsDataReloadLiveData().observe(getViewLifecycleOwner(), userInfos -> {
            // A null list is only logged. The adapter keeps its previous data and the loading
            // indicator stays as it is.
            if (userInfos != null) {
                hideLoading();
                adapter.setData(userInfos);
            } else {
                Log.w(LOG_TAG, "【TODO Fix】FriendListFragment.viewModel4Friends.getFriendsDataReloadLiveData().observe()方法中收到的userInfos==null!");
            }

            Log.i(LOG_TAG, "@@@@【FriendListFragment】收到reload完成的postValue！");
        });
        friendsViewModel.getFriendsDataChangedLiveData().observe(getViewLifecycleOwner(), dataChanged -> {
            // A data-changed signal redraws the visible rows without replacing the adapter's list.
            refreshVisibleItems(layoutManager, adapter);

            Log.i(LOG_TAG, "@@@@【FriendListFragment】收到dataChanged完成的postValue！");
        });

        // 监听“新好友申请”等未读数量变动
        friendsReqViewModel.getUnreadReqCountLiveData().observe(getViewLifecycleOwner(), unreadreqCount -> {
            // Header 0 is the friend-request row, added first in addHeaders. This index and the
            // add order must stay in step.
            adapter.updateHeader(0, new FriendReqHeaderData(unreadreqCount));
            adapter.notifyItemChanged(0);

            Log.i(LOG_TAG, "@@@@【FriendListFragment】收到unreadreqCount变动的postValue！");
        });

        // 监听“群通知”待处理数变动
        groupNoticeViewModel.getPendingCountLiveData().observe(getViewLifecycleOwner(), groupNoticesCount -> {
            // A null count is shown as 0. Header 1 is the group-notice row, added second in
            // addHeaders.
            int finalGroupNoticesCount = groupNoticesCount==null?0:groupNoticesCount;
            adapter.updateHeader(1, new GroupNoticeHeaderData(finalGroupNoticesCount));
            adapter.notifyItemChanged(1);

            Log.i(LOG_TAG, "@@@@【FriendListFragment】群通知待处理数变动 postValue="+finalGroupNoticesCount);
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.usersRecyclerView);
        letterIndexBar = (LetterIndexBar) rootView.findViewById(R.id.quickIndexBar);
        indexLetterTextView = (TextView) rootView.findViewById(R.id.indexLetterTextView);

        adapter = createAdapter();
        adapter.setItemClickListener(this);

        // Headers are added before the adapter is attached. Their order fixes the indexes used by
        // onHeaderClick and by the header updates in observeViewModels.
        addHeaders();
        addFooters();

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if (showIndexBar) {
            letterIndexBar.setVisibility(View.VISIBLE);
            letterIndexBar.setOnLetterIndexSelectionListener(this);
        } else {
            letterIndexBar.setVisibility(View.GONE);
        }

        // Each view creation registers a new observer, replacing whatever observer the provider
        // held before.
        observer = new FriendsListObserver(getActivity());
        MyApplication application = MyApplication.getInstance();
        application.getClientManager().getFriendsListProvider().setFriendsListChangeObserver(observer);

        if (this.giftPresenter != null) {
            this.giftPresenter.init();
        }
    }

    protected void addFooter(Class viewHolderClass, int layoutId, FooterItemData extraData) {
        adapter.addFooter(viewHolderClass, layoutId, extraData);
    }

    protected void addHeader(Class viewHolderClass, int layoutId, HeaderItemData extraData) {
        adapter.addHeader(viewHolderClass, layoutId, extraData);
    }

    public void hideIndexLetter() {
        indexLetterTextView.setVisibility(View.GONE);
        letterIndexBar.clearSelection();
    }

    public void addFooters() {
        addFooter(FriendCountItemViewHolder.class, R.layout.contact_item_footer, new FooterItemData());
    }

    public void addHeaders() {
        addHeader(FriendRequestItemViewHolder.class, R.layout.contact_item_header_friendreq, new FriendReqHeaderData(friendsReqViewModel.getUnreadReqCount()));
        addHeader(GroupNoticeItemViewHolder.class, R.layout.contact_item_header_group_notice, new GroupNoticeHeaderData(groupNoticeViewModel.getPendingCount()));
        addHeader(AddFriendItemViewHolder.class, R.layout.contact_item_header_addfriend, new HeaderItemData());
        addHeader(GroupItemViewHolder.class, R.layout.contact_item_header_groups, new HeaderItemData());
    }

    protected FriendListAdapter createAdapter() {
        return new FriendListAdapter(this);
    }

    public FriendListFragment setShowIndexBar(boolean show) {
        this.showIndexBar = show;

        // If the views already exist, the change applies at once. Otherwise initViews applies the
        // stored flag later.
        if (letterIndexBar != null) {
            letterIndexBar.setVisibility(show ? View.VISIBLE : View.GONE);
            letterIndexBar.setOnLetterIndexSelectionListener(this);
            letterIndexBar.invalidate();
        }

        return this;
    }

    @Override
    public void onHeaderClick(int index) {
        Log.i(LOG_TAG, "点击了头item，index=" + index+ "!!!!!!!");
        // Header indexes follow the add order in addHeaders: 0 friend requests, 1 group notices, 2
        // add friend, 3 groups. Any other index does nothing.
        if (index == 0) {// 好友验证
            startActivity(ActivityIntents.createFriendsReqListIntent(getActivity()));
        } else if (index == 1)// 群通知
        {
            startActivity(ActivityIntents.createGroupNoticeIntent(getActivity()));
        } else if (index == 2)// 加好友
        {
            startActivity(ActivityIntents.createFindFriendIntent(getActivity()));
        } else if (index == 3)// 群聊
        {
            startActivity(ActivityIntents.createGroupsIntent(getContext(), false));
    }

    }

    @Override
    public void onFooterClick(int index) {
    }

    @Override
    public void onLetterSelected(String s) {
        indexLetterTextView.setVisibility(View.VISIBLE);
        indexLetterTextView.setText(s);

        int headerCount = adapter.getHeaderCount();

        List data = adapter.getData();

        // The letter preview is shown even when there is no data to scroll through.
        if (data == null || data.isEmpty()) {
            return;
        }

        // ↑ jumps to the top, including the headers. ☆ jumps to the first friend row, just after
        // the headers.
        if ("↑".equalsIgnoreCase(s)) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        } else if ("☆".equalsIgnoreCase(s)) {
            layoutManager.scrollToPositionWithOffset(headerCount, 0);
        } else if ("#".equalsIgnoreCase(s)) {
            // # scrolls to the first friend whose index letter is exactly #. If there is none, the
            // list stays where it is.
            for (int i = 0; i < data.size(); i++) {
                String letter = ((FriendListItem) data.get(i)).getIndexLetter();
                if (letter.equals("#")) {
                    layoutManager.scrollToPositionWithOffset(headerCount + i, 0);
                    return;
                }
            }
        } else {
            // Any other letter scrolls to the first friend whose index letter sorts at or after
            // the chosen one. For example, with friends under A, C and D, choosing B lands on the
            // first C. This relies on the data being sorted by index letter, and the header count
            // is added to get the adapter position.
            for (int i = 0; i < data.size(); i++) {
                String letter = ((FriendListItem) data.get(i)).getIndexLetter();
                if (letter.compareTo(s) >= 0) {
                    layoutManager.scrollToPositionWithOffset(headerCount + i, 0);
                    return;
                }
            }
        }
    }

    @Override
    public void onLetterSelectionEnd() {
        // hide indexText
        indexLetterTextView.setVisibility(View.GONE);
    }

    @Override
    public void onFriendClick(FriendListItem item) {
        UserProfileLauncher.showUserInfo(getActivity(), item.getFriend().getUser_uid(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result only triggers a gift refresh for request code 1003, and only when a gift
        // presenter is set.
        if (requestCode == 1003) {
            if (this.giftPresenter != null) {
                this.giftPresenter.refresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication application = MyApplication.getInstance();
        // Sets the provider's observer back to null, so the provider no longer holds the observer
        // registered in initViews.
        application.getClientManager().getFriendsListProvider().setFriendsListChangeObserver(null);

        if (this.giftPresenter != null) {
            this.giftPresenter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(LOG_TAG, "@@@@ AA-onResume已被调用，马上开始 reloadFriendsData()、reloadUnreadCountData()... "+System.currentTimeMillis());

        // Every resume reloads the friend list and both badge counts. The results reach the
        // adapter through the LiveData observers.
        friendsViewModel.reloadFriendsData();
        friendsReqViewModel.reloadUnreadCountData();
        if (groupNoticeViewModel != null)
            groupNoticeViewModel.reloadPendingCount();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The base content view is created first. initViews then builds the adapter, which
        // observeViewModels needs.
        View retView = super.onCreateContentView(inflater, container);

        initViews();
        observeViewModels();

        return retView;
    }

    @Override
    public void initViewModels() {
        // The view models come from the hosting activity, so they are shared with anything else
        // scoped to that activity and survive when the view is recreated.
        friendsViewModel = ViewModelProviders.of(getActivity()).get(FriendsViewModel.class);
        friendsReqViewModel = ViewModelProviders.of(getActivity()).get(FriendsReqViewModel.class);
        groupNoticeViewModel = ViewModelProviders.of(getActivity()).get(GroupNoticePendingViewModel.class);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A non-null adapter means initViews has already run, so these reloads only happen once
        // the views and observers exist.
        if (adapter != null && isVisibleToUser) {
            Log.i(LOG_TAG, "@@@@ AA-setUserVisibleHint已被调用，马上开始 reloadFriendsData()、reloadUnreadCountData()... "+System.currentTimeMillis());

            friendsViewModel.reloadFriendsData();
            friendsReqViewModel.reloadUnreadCountData();
            if (groupNoticeViewModel != null)
                groupNoticeViewModel.reloadPendingCount();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_list_fragment;
    }
}
