package com.selsatec.chat.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.chat.logic.sns_group.GroupsFragment;

import config.AppConstants;
import util.StringUtils;

/**
 * 用户头像、群头像的加载（Glide，圆角）。
 * The two trailing booleans of loadAvatar and the boolean of loadGroupAvatar are false at every
 * caller and change nothing.
 */
public abstract class AvatarLoader {

    public static void loadAvatar(Fragment fragment, String uid, String fileName, ImageView imageView,
                                  int radius, int defaultResId, boolean flag1, boolean flag2) {
        load(Glide.with(fragment), uid, fileName, imageView, radius, defaultResId);
    }

    public static void loadAvatar(Context context, String uid, String fileName, ImageView imageView,
                                  int radius, int defaultResId, boolean flag1, boolean flag2) {
        load(Glide.with(context), uid, fileName, imageView, radius, defaultResId);
    }

    /**
     * Loads the group's avatar (the file "<gid>.jpg"). A defaultResId of -1 means no default: the
     * caller has already set one. Nothing is loaded when nobody is signed in.
     */
    public static void loadGroupAvatar(RequestManager requestManager, String gid, ImageView imageView,
                                       int radius, boolean flag, int defaultResId) {
        String url = GroupsFragment.getAvatarUrl(gid);
        if (url == null) {
            return;
        }
        into(requestManager.load(url), imageView, radius, defaultResId);
    }

    // A blank file name keeps the default image and starts no load.
    private static void load(RequestManager requestManager, String uid, String fileName, ImageView imageView,
                             int radius, int defaultResId) {
        if (StringUtils.isEmpty(fileName, true)) {
            if (defaultResId > 0) {
                imageView.setImageResource(defaultResId);
            }
            return;
        }
        String url = AppConstants.FILE_SERVER_URL
                + "?action=uavartar_d"
                + "&user_uid=" + uid
                + "&file_name=" + fileName;
        into(requestManager.load(url), imageView, radius, defaultResId);
    }

    private static void into(RequestBuilder<Drawable> request, ImageView imageView, int radius, int defaultResId) {
        if (defaultResId > 0) {
            // Given as a Drawable: Glide's own resource-id path needs appcompat, which the app
            // does not have.
            Drawable defaultImage = ContextCompat.getDrawable(imageView.getContext(), defaultResId);
            request = request.placeholder(defaultImage).error(defaultImage);
        }
        if (radius > 0) {
            request = request.transform(new RoundedCorners(radius));
        }
        request.into(imageView);
    }
}
