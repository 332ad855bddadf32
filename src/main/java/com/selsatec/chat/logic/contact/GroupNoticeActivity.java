/*
 * Shows the local user's group invite requests in a list and lets the user agree to or reject
 * pending ones after a confirmation dialog. queryData fetches by the user's uid. refreshToView
 * parses the response into the rows list that the activity and GroupInviteAdapter share, then
 * updates the empty view and the contact group-notice unread count. A tap on agree or reject goes
 * through confirmReview, which asks for confirmation, and then submitReview, which sends the
 * decision in an AsyncRequest. initViews must run before refreshToView, because refreshToView uses
 * adapter, emptyView and recyclerView.
 */
package com.selsatec.chat.logic.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.widget.AsyncRequest;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.model.GroupInviteRequestRow;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

/**
 * 群通知：展示入群邀请请求列表，支持同意或拒绝。
 */
public class GroupNoticeActivity extends DataLoadableActivity {

	private RecyclerView recyclerView;
	private LinearLayout emptyView;
	private GroupInviteAdapter adapter;
	/**
	 * The adapter holds this same list instance. It is cleared and refilled in place and never
	 * replaced, so the adapter sees each change after notifyDataSetChanged.
	 */
	private final ArrayList<GroupInviteRequestRow> rows = new ArrayList<GroupInviteRequestRow>();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		titleBarResId = R.id.group_notice_title_bar;
		setContentView(R.layout.activity_group_notice);
		setTitle(R.string.contact_header_group_notice);

		recyclerView = (RecyclerView) findViewById(R.id.group_notice_recycler);
		emptyView = (LinearLayout) findViewById(R.id.group_notice_empty);

		recyclerView.setHasFixedSize(true);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
				this, LinearLayoutManager.VERTICAL
		);
		dividerItemDecoration.setDrawable(
				ContextCompat.getDrawable(this, R.drawable.group_notice_recycler_divider)
		);
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// The lambda routes row button taps to confirmReview: agree is true for the agree button
		// and false for the reject button.
		adapter = new GroupInviteAdapter(this, rows, (row, agree) -> confirmReview(row, agree));
		recyclerView.setAdapter(adapter);

		// rows is still empty here, so the empty placeholder shows until data arrives.
		updateEmptyState();
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected DataFromServer queryData(String... params) {
		UserEntity user = getLocalUser();
		// Without a local user or a non-blank uid, no request is made and the default failed
		// result is returned.
		if (user == null || StringUtils.isEmpty(user.getUser_uid(), true)) {
			return DataFromServer.createDefaultFailed();
		}
		return HttpRestHelper.queryGroupInviteRequests(user.getUser_uid());
	}

	@Override
	protected void refreshFromCache(Object cacheData) {
	}

	@Override
	protected void refreshToView(Object serverData) {
		// The list is cleared first, so every branch below, failures included, leaves it empty
		// unless parsing fills it.
		rows.clear();
		if (serverData == null) {
			adapter.notifyDataSetChanged();
			updateEmptyState();
			// A null result resets the group-notice unread count to 0.
			MyApplication.getInstance().getClientManager().getContactUnreadHelper().setGroupNoticeCount(0, true);
			return;
		}
		String json = null;
		if (serverData instanceof String) {
			json = (String) serverData;
		} else if (serverData instanceof DataFromServer) {
			DataFromServer dfs = (DataFromServer) serverData;
			// A failed response leaves the list empty and shows a warning, but unlike the null
			// case it leaves the unread count unchanged.
			if (!dfs.isSuccess()) {
				adapter.notifyDataSetChanged();
				updateEmptyState();
				WidgetUtils.showToast(
						this,
						getResString(R.string.general_faild),
						WidgetUtils.ToastType.WARN);
				return;
			}
			Object rv = dfs.getReturnValue();
			// A null return value becomes an empty string before parsing.
			json = rv == null ? "" : String.valueOf(rv);
		} else {
			// Any other type is parsed from its String.valueOf text.
			json = String.valueOf(serverData);
		}

		List<GroupInviteRequestRow> parsed = HttpRestHelper.parseGroupInviteRequests(json);
		rows.addAll(parsed);
		adapter.notifyDataSetChanged();
		updateEmptyState();

		// The unread count is the number of parsed rows, whatever their status; for example, 3
		// rows with only one pending still set it to 3.
		int n = rows.size();
		MyApplication.getInstance().getClientManager().getContactUnreadHelper().setGroupNoticeCount(n, true);
	}

	/**
	 * Shows either the empty placeholder or the list, never both.
	 */
	private void updateEmptyState() {
		boolean empty = rows.isEmpty();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private void confirmReview(final GroupInviteRequestRow row, final boolean agree) {
		// A null row, a blank id, a missing local user or an id that is not an integer each end
		// here silently, with no dialog.
		if (row == null || StringUtils.isEmpty(row.id, true)) {
			return;
		}

		final UserEntity user = getLocalUser();
		if (user == null) {
			return;
		}

		final int requestId;
		try {
			// The id is trimmed before parsing, so " 42 " becomes 42.
			requestId = Integer.parseInt(row.id.trim());
		} catch (NumberFormatException e) {
			return;
		}

		// The dialog labels prefer the trimmed nickname or group name and fall back to the trimmed
		// uid or group id, which may be empty.
		String inviteeLabel = StringUtils.isEmpty(row.be_invite_nickname, true)
				? trimOrEmpty(row.be_invite_uid)
				: row.be_invite_nickname.trim();
		String groupLabel = StringUtils.isEmpty(row.g_name, true)
				? trimOrEmpty(row.g_id)
				: row.g_name.trim();

		String msg;
		if (agree) {
			msg = MessageFormat.format(getResString(R.string.group_notice_confirm_agree_message),
					inviteeLabel, groupLabel);
		} else {
			msg = MessageFormat.format(getResString(R.string.group_notice_confirm_reject_message),
					inviteeLabel, groupLabel);
		}

		// Only the positive button submits; cancel just dismisses the dialog. requestId, user and
		// agree are captured from the checks above.
		new AlertDialogs.AlertDialogBuilder(this)
				.setTitle(getResString(R.string.general_are_u_sure))
				.setMessage(msg)
				.setPositiveButton(getResString(R.string.general_ok),
						(d, w) -> submitReview(requestId, user, agree))
				.setNegativeButton(getResString(R.string.general_cancel), null)
				.show();
	}

	private void submitReview(final int requestId, final UserEntity user, final boolean agree) {
		// 1：同意，2：拒绝
		final int status = agree ? 1 : 2;
		new AsyncRequest(this, getResString(R.string.general_submitting)) {
			@Override
			protected DataFromServer doRequest(Object... obj) {
				return HttpRestHelper.handleGroupRequest(requestId, user.getUser_uid(), status);
			}

			@Override
			protected void onResult(Object returnValue) {
				// The code is compared as text, so a numeric 1 and the string "1" both match, and
				// null becomes "" and gets the generic failure toast. 1 means success, 2 no
				// permission and 3 already handled; only 1 and 3 call loadData(true).
				String code = returnValue == null ? "" : String.valueOf(returnValue);
				if ("1".equals(code)) {
					WidgetUtils.showToast(GroupNoticeActivity.this,
							GroupNoticeActivity.this.getResString(R.string.user_info_update_success),
							WidgetUtils.ToastType.OK);
					GroupNoticeActivity.this.loadData(true);
				} else if ("2".equals(code)) {
					WidgetUtils.showToast(GroupNoticeActivity.this,
							GroupNoticeActivity.this.getResString(R.string.group_notice_review_no_permission),
							WidgetUtils.ToastType.WARN);
				} else if ("3".equals(code)) {
					WidgetUtils.showToast(GroupNoticeActivity.this,
							GroupNoticeActivity.this.getResString(R.string.group_notice_review_already_done),
							WidgetUtils.ToastType.WARN);
					GroupNoticeActivity.this.loadData(true);
				} else {
					WidgetUtils.showToast(GroupNoticeActivity.this,
							GroupNoticeActivity.this.getResString(R.string.general_faild),
							WidgetUtils.ToastType.WARN);
				}
			}

			@Override
			protected void onFailure(Object returnValue) {
				WidgetUtils.showToast(GroupNoticeActivity.this,
						GroupNoticeActivity.this.getResString(R.string.general_faild),
						WidgetUtils.ToastType.WARN);
			}
		}.start();
	}

	/**
	 * Returns "" when StringUtils.isEmpty(s, true) reports s empty; otherwise returns s with
	 * surrounding whitespace removed.
	 */
	static String trimOrEmpty(String s) {
		if (StringUtils.isEmpty(s, true)) {
			return "";
		}
		return s.trim();
	}

	/**
	 * The adapter calls back to the activity through this; approve is true for agree and false for
	 * reject.
	 */
	private interface RowActionListener {
		void onAction(GroupInviteRequestRow row, boolean approve);
	}

	/**
	 * Binds rows straight from the activity's shared list and keeps the activity only to resolve
	 * strings for the row title.
	 */
	private static final class GroupInviteAdapter extends RecyclerView.Adapter<GroupInviteAdapter.RowViewHolder> {

		private final GroupNoticeActivity activity;
		private final List<GroupInviteRequestRow> rows;
		private final RowActionListener listener;

		GroupInviteAdapter(
				GroupNoticeActivity activity,
				List<GroupInviteRequestRow> rows,
				RowActionListener listener) {
			this.activity = activity;
			this.rows = rows;
			this.listener = listener;
		}

		@Override
		public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_notice_list_item, parent, false);
			return new RowViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RowViewHolder holder, int position) {
			final GroupInviteRequestRow row = rows.get(position);
			holder.titleView.setText(formatRowTitle(activity, row));
			holder.subtitleView.setText(formatCreateTime(row));

			// 状态为 "0" 时表示待处理，仅此时可操作
			boolean pending = "0".equals(trimOrEmpty(row.status));
			// Disabled buttons are also dimmed to 45% opacity. For example, status " 0 " trims to
			// "0" and stays active, while "1" disables both buttons.
			holder.agreeButton.setEnabled(pending);
			holder.rejectButton.setEnabled(pending);
			holder.agreeButton.setAlpha(pending ? 1f : 0.45f);
			holder.rejectButton.setAlpha(pending ? 1f : 0.45f);

			// Listeners are set on every bind because holders are recycled. pending is captured at
			// bind time and checked again on click, and a null listener makes clicks do nothing.
			holder.agreeButton.setOnClickListener(v -> {
				if (pending && listener != null) {
					listener.onAction(row, true);
				}
			});
			holder.rejectButton.setOnClickListener(v -> {
				if (pending && listener != null) {
					listener.onAction(row, false);
				}
			});
		}

		@Override
		public int getItemCount() {
			return rows.size();
		}

		/**
		 * Caches the four views of group_notice_list_item so that binding does no view lookups.
		 */
		static final class RowViewHolder extends RecyclerView.ViewHolder {
			final TextView titleView;
			final TextView subtitleView;
			final TextView agreeButton;
			final TextView rejectButton;

			RowViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.group_notice_item_title);
				subtitleView = (TextView) itemView.findViewById(R.id.group_notice_item_subtitle);
				agreeButton = (TextView) itemView.findViewById(R.id.group_notice_item_btn_agree);
				rejectButton = (TextView) itemView.findViewById(R.id.group_notice_item_btn_reject);
			}
		}
	}

	/**
	 * Fills group_notice_row_title_pattern with the inviter nickname, invitee nickname and group
	 * name as arguments 0, 1 and 2, each trimmed or empty.
	 */
	static String formatRowTitle(GroupNoticeActivity activity, GroupInviteRequestRow row) {
		return MessageFormat.format(
				activity.getResString(R.string.group_notice_row_title_pattern),
				trimOrEmpty(row.invite_nickname),
				trimOrEmpty(row.be_invite_nickname),
				trimOrEmpty(row.g_name)
		);
	}

	/**
	 * The creation time is shown as trimmed raw text, with no parsing or reformatting.
	 */
	static String formatCreateTime(GroupInviteRequestRow row) {
		return trimOrEmpty(row.create_time);
	}
}
