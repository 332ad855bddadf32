/*
 * One group invite record, mapped from JSON keys through Gson's SerializedName. Every field is a
 * String, so numeric values such as id and status stay as text until a consumer parses them.
 */
package com.selsatec.chat.logic.contact.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 入群申请/邀请记录。
 */
public class GroupInviteRequestRow implements Serializable {

	@SerializedName("id")
	public String id;

	@SerializedName("g_id")
	public String g_id;

	@SerializedName("g_name")
	public String g_name;

	@SerializedName("invite_uid")
	public String invite_uid;

	@SerializedName("invite_nickname")
	public String invite_nickname;

	@SerializedName("be_invite_uid")
	public String be_invite_uid;

	@SerializedName("be_invite_nickname")
	public String be_invite_nickname;

	@SerializedName("be_invite_avatar")
	public String be_invite_avatar;

	/**
	 * The notice list treats the trimmed value "0" as pending.
	 */
	@SerializedName("status")
	public String status;

	@SerializedName("create_time")
	public String create_time;
}
