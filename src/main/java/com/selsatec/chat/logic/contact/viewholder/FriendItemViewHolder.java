/*
 * Binds one friend row in the contact list: an optional category header, the nickname with remark,
 * an online or offline badge, and the avatar. The holder is reused across items, so onBind resets
 * each view it manages before filling it.
 */
package com.selsatec.chat.logic.contact.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import contactitem.FriendListItem;

import com.bumptech.glide.Glide;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.contact.FriendListAdapter;

import util.StringUtils;

public class FriendItemViewHolder extends RecyclerView.ViewHolder {

	// 头像、昵称、分类、在线状态标识等View对象
	private ImageView ivAvatar = null;
	private TextView tvNickname = null;
	private TextView tvCatlog = null;
	private TextView tvOnlineFlag = null;
	private TextView tvOfflineFlag = null;

	private Fragment fragment;
	private FriendListAdapter adapter;

	public FriendItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
		super(itemView);
		this.fragment = fragment;
		this.adapter = adapter;
		this.ivAvatar = itemView.findViewById(R.id.contact_item_avatarView);
		this.tvNickname = itemView.findViewById(R.id.contact_item_nameView);
		this.tvCatlog = itemView.findViewById(R.id.contact_item_categoryTextView);
		this.tvOnlineFlag = itemView.findViewById(R.id.contact_item_friend_statusOnlineFlagView);
		this.tvOfflineFlag = itemView.findViewById(R.id.contact_item_friend_statusOfflineFlagView);
	}

	public void onBind(FriendListItem item) {
		// The header shows only when the item asks for it and is hidden otherwise, so a recycled
		// row does not keep an old header.
		if (item.isShowCategory()) {
			tvCatlog.setVisibility(View.VISIBLE);
			tvCatlog.setText(item.getCategory());
		} else {
			tvCatlog.setVisibility(View.GONE);
		}

		// Only live status 0 or 1 changes the badges; any other value leaves both badges as the
		// previous binding set them.
		tvNickname.setText(item.getFriend().getNickNameWithRemark());
		// 0：离线，1：在线
		if (item.getFriend().getLiveStatus() == 0) {
			tvOnlineFlag.setVisibility(View.GONE);
			tvOfflineFlag.setVisibility(View.VISIBLE);
		} else if (1 == item.getFriend().getLiveStatus()) {
			tvOnlineFlag.setVisibility(View.VISIBLE);
			tvOfflineFlag.setVisibility(View.GONE);
		}

		// 取消此 View 上之前的图片加载，先显示默认头像
		Glide.with(fragment)
			.clear(ivAvatar);
		// Clearing the earlier Glide request stops a load started for this view's previous friend
		// from landing on it after reuse. The default avatar then shows until a new load replaces
		// it.
		ivAvatar.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);

		String f = item.getFriend().getUserAvatarFileName();
		// A blank avatar file name keeps the default image. Otherwise AvatarLoader loads by the
		// friend's uid and file name into ivAvatar, with the same default drawable passed in.
		if (!StringUtils.isEmpty(f, true)) {
			AvatarLoader.loadAvatar(fragment,
					item.getFriend().getUser_uid(), f, ivAvatar,
					7,
					R.drawable.default_avatar_for_contact_40dp_21pxround, false, false);
		}
	}
}
