/*
 * Builds the Intent that opens each screen of the chat app and reads its launch arguments back, so
 * that sender and receiver use one set of extra keys. Each screen pairs one or more static create
 * methods, which attach values under the public key constants, with read methods that fetch them
 * back in a fixed order into an ArrayList<Object>. The receiving screen must index into that list
 * and cast each entry. Several keys are shared across screens, such as the group entity key on
 * every group-management screen and the owner keys on both the photo and voice viewers, so one
 * reader serves each of them. A few builders set FLAG_ACTIVITY_CLEAR_TOP, read the local user, or
 * clear the login session as a side effect, and three delegate to IntentFactory.build with
 * positional arguments.
 */
package app.intents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import launch.IntentFactory;

import storage.StorageDirs;

import com.selsatec.android.shortvideo.ShortVideoRecordActivity;
import com.selsatec.android.widget.CommonWebActivity2;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.chat_friend.gift.GiftsHistoryActivity;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallComeActivity;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallOutActivity;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.chat_guest.TempChattingActivity;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.selsatec.chat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.selsatec.chat.logic.chat_root.sendlocation.GetLocationActivity;
import com.selsatec.chat.logic.chat_root.sendlocation.ViewLocationActivity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetChooseActivity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Friend;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Group;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4GroupMember;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4LatestChatting;
import com.selsatec.chat.logic.contact.GroupNoticeActivity;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.profile.photo.PhotosViewActivity;
import com.selsatec.chat.logic.profile.photo.PreviewAndUploadActivity;
import com.selsatec.chat.logic.profile.photo.ViewPhotoActivity;
import com.selsatec.chat.logic.profile.voice.PVoiceViewActivity;
import com.selsatec.chat.logic.qrcode.QRCodeGenerateActivity;
import com.selsatec.chat.logic.qrcode.QRCodeScanActivity;
import com.selsatec.chat.logic.register.ForgetPassWordActivity;
import com.selsatec.chat.logic.register.RegisterActivity;
import com.selsatec.chat.logic.register.RegisterSuccessActivity;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.logic.sns_friend.FindFriendFormActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.logic.sns_friend.FriendRemarkEditActivity;
import com.selsatec.chat.logic.sns_friend.FriendReqProcessActivity;
import com.selsatec.chat.logic.sns_friend.FriendsReqListActivity;
import com.selsatec.chat.logic.sns_friend.InviteFriendActivity;
import com.selsatec.chat.logic.sns_group.GroupAdminManageActivity;
import com.selsatec.chat.logic.sns_group.GroupAdminPickMemberActivity;
import com.selsatec.chat.logic.sns_group.GroupInfoActivity;
import com.selsatec.chat.logic.sns_group.GroupJoinModeActivity;
import com.selsatec.chat.logic.sns_group.GroupManageActivity;
import com.selsatec.chat.logic.sns_group.GroupMemberActivity;
import com.selsatec.chat.logic.sns_group.GroupMuteActivity;
import com.selsatec.chat.logic.sns_group.GroupMuteMemberListActivity;
import com.selsatec.chat.logic.sns_group.GroupsActivity;
import com.selsatec.chat.logic.sns_group.JoinGroupActivity;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.chat.http.logic.dto.UserRegisterDTO;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * 各界面Intent的创建及其附加参数的读取
 *
 */
public abstract class ActivityIntents
{
/** =============================================其他逻辑=========================================================================*/
	// === [系统级用法]Activity：LoginActivity           ===
	public static Intent createLoginAfterLogoutIntent(Context context)
	{
		// 顺便也把Session中的用户信息也清理一下
		MyApplication.getInstance().getClientManager().clearLogin();
		
		// The session's login data is cleared before the Intent is even built, so calling this
		// method logs the client out whether or not the returned Intent is ever started.
		Intent intent = new Intent(context, LoginActivity.class);
		return intent;
	}
	
	// === Activity：MainActivity ===
	public static Intent createMainIntent(Context context)
	{
		Intent intent = new Intent(context, MainActivity.class);
		// 确保App的首页时，【当前必须最多只有此这一个】首页在栈中
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	// === Activity：GroupNoticeActivity ===
	public static Intent createGroupNoticeIntent(Context context)
	{
		// No extras are attached, so there is nothing for this screen to read back through this
		// class.
		return new Intent(context, GroupNoticeActivity.class);
	}

	// === Activity：FriendReqProcessActivity ===
	public static final String __friendInfo = "__friendInfo__";
	/**
	 * Uses the same __friendInfo key as the FriendInfoActivity builders, so both
	 * readFriendInfoOnlyExtras and readFriendInfoExtras can read the entity from this Intent.
	 */
	public static Intent createFriendReqProcessIntent(Context context, UserEntity friendInfo)
	{
		Intent intent = new Intent(context, FriendReqProcessActivity.class);
		intent.putExtra(__friendInfo, friendInfo);
		// With CLEAR_TOP, if a FriendReqProcessActivity is already in the task, the screens above
		// it are closed instead of a second copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	// 特殊辅助方法
	public static ArrayList<Object> readFriendInfoOnlyExtras(Intent intent)
	{
		// Index 0 holds the friend entity, or null when the key was never set; the caller casts it
		// to UserEntity.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__friendInfo));
		return extraList;
	}

	// === Activity：FriendInfoActivity ===
		public static final String __fromFindFriend = "__fromFindFriend__";
		public static Intent createFriendInfoIntent(Context context, UserEntity friendInfo)
		{
			// Passes false, so the profile screen reads index 1 of readFriendInfoExtras as false,
			// the same value a missing flag gives.
			return createFriendInfoFromFindIntent(context, friendInfo, false);
		}
		// 从【查找好友】界面跳过来的朋友信息界面：
		public static Intent createFriendInfoFromFindIntent(Context context, UserEntity friendInfo, Boolean fromFindFriend)
		{
			Intent intent = new Intent(context, FriendInfoActivity.class);
	        intent.putExtra(__friendInfo, friendInfo);
	        // fromFindFriend is a boxed Boolean, so Java picks the Serializable overload of
	        // putExtra; a null argument is stored as null and reads back as false through
	        // getBooleanExtra's default.
	        intent.putExtra(__fromFindFriend, fromFindFriend);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
	        return intent;
		}

		// 特殊辅助方法
		public static ArrayList<Object> readFriendInfoExtras(Intent intent)
		{
			// Layout: index 0 is the friend entity (null if missing), and index 1 is the boxed
			// from-search flag, false if missing.
			ArrayList<Object> extraList = new ArrayList<Object>();
			extraList.add(intent.getSerializableExtra(__friendInfo));
			extraList.add(intent.getBooleanExtra(__fromFindFriend, false));
			return extraList;
		}

		public static final String __onlineStatus = "__onlineStatus__";
		public static final String __male = "__male__";

		// 特殊辅助方法
		public static ArrayList<Object> readOnlineStatusExtras(Intent intent)
		{
			// Index 0 is the online status and index 1 the male value, each read as a raw
			// Serializable and null when absent; the caller casts them to whatever type was
			// stored.
			ArrayList<Object> extraList = new ArrayList<Object>();
			extraList.add(intent.getSerializableExtra(__onlineStatus));
			extraList.add(intent.getSerializableExtra(__male));
			return extraList;
		}
		
	// === Activity：FriendRemarkEditActivity ===
		public static final String __friend_uid = "__friend_uid__";
		public static Intent createFriendRemarkEditIntent(Context context, String friendUid)
		{
			// Only the friend's uid string is passed; readFriendUidExtra reads it back from the
			// same __friend_uid key.
			Intent intent = new Intent(context, FriendRemarkEditActivity.class);
	        intent.putExtra(__friend_uid, friendUid);
	        
	        return intent;
		}
	
	// === Activity：InviteFriendActivity ===
		public static final String __sendToMail = "__sendToMail__";
		public static Intent createInviteFriendByMailIntent(Activity from, String sendToMail)
		{
			// The mail address goes under __sendToMail; readSendToMail returns it, or null when
			// the screen was opened through createInviteFriendIntent, which sets no extras.
			Intent intent = new Intent(from, InviteFriendActivity.class);
	        intent.putExtra(__sendToMail, sendToMail);
	        
	        return intent;
		}
		public static Intent createInviteFriendIntent(Activity from)
		{
			return new Intent(from, InviteFriendActivity.class);
		}
		public static String readSendToMail(Intent intent)
		{
			// Returns null both when no mail was attached and when null was passed in, so the
			// receiver cannot tell the two apart.
			return intent.getStringExtra(__sendToMail);
		}
		
	// === Activity：FriendsReqListActivity ===
	public static Intent createFriendsReqListIntent(Context context)
	{
		return new Intent(context, FriendsReqListActivity.class);
	}

	// === Activity：GiftsHistoryActivity ===
		public static final String __local_uid = "__local_uid__";
		public static final String __gift_ident = "__gift_ident__";
		public static Intent createGiftsHistoryIntent(Activity from, String refferID, String historyIdent)
		{
			// refferID is stored under __local_uid and historyIdent under __gift_ident;
			// readGiftsHistoryExtras returns them at index 0 and 1, each null when missing.
			Intent intent = new Intent(from, GiftsHistoryActivity.class);
			intent.putExtra(__local_uid, refferID);
			intent.putExtra(__gift_ident, historyIdent);
	        
	        return intent;
		}

		// 特殊辅助方法
		public static ArrayList<Object> readGiftsHistoryExtras(Intent intent)
		{
			ArrayList<Object> extraList = new ArrayList<Object>();
			extraList.add(intent.getStringExtra(__local_uid));
			extraList.add(intent.getStringExtra(__gift_ident));
			return extraList;
		}
		
	// === Activity：ForgetPassWordActivity ===
		public static Intent createForgetPasswordIntent(Context context)
		{
			return new Intent(context, ForgetPassWordActivity.class);
		}
		
	// === Activity：RegisterActivity ===
		public static Intent createRegisterIntent(Activity from)
		{
			return new Intent(from, RegisterActivity.class);
		}

	// === Activity：JoinGroupActivity ===
	public static final String __qrv = "__qrv__";
	public static final String __join_by = "__join_by__";
	/**
	 * joinBy is stored as an int extra; readJoinGroupExtras reads a missing value as 0, which is
	 * the same as an explicit 0.
	 */
	public static Intent createJoinGroupIntent(Context context, String qrv , int joinBy) {
		Intent intent = new Intent(context, JoinGroupActivity.class);
		intent.putExtra(__qrv, qrv);
		intent.putExtra(__join_by, joinBy);
		return intent;
	}

	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readJoinGroupExtras(Intent intent)
	{
		// Index 0 is the qrv string (null when absent), and index 1 is the boxed join mode.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getStringExtra(__qrv));
		extraList.add(intent.getIntExtra(__join_by, 0));
		return extraList;
	}

	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readFinishActionExtras(Intent intent) {
		// These keys are literal strings rather than constants of this class. Index 0 is
		// finish_action, -1 when missing, and index 1 is isJiaocheng, false when missing.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getIntExtra("finish_action", -1));
		extraList.add(intent.getBooleanExtra("isJiaocheng", false));
		return extraList;
	}

	// === Activity：ViewPhotoActivity ===
	public static Intent createViewPhotoIntent(Context context, final int usedFor,
											   final String fileUrl, final String savedPath,
											   final boolean allowSave, final String coverUrl, final String businessId) {
		// IntentFactory.build takes positional arguments, and savedPath, the save flag, coverUrl
		// and businessId are all Strings. A swapped order would still compile, so the order here
		// must match build's parameter list. allowSave becomes the string "1" for true or "0" for
		// false.
		return IntentFactory.build(context,
				usedFor,
				fileUrl,
				ViewPhotoActivity.class,
				-1,
				-1,
				savedPath,
				allowSave?"1":"0",
				coverUrl,
				businessId,
				null,
				null);
	}

	// === Activity：PreviewAndUploadActivity ===
		public static Intent createPreviewAndUploadIntent(Context context, final int usedFor, final String previewImgUri,
			final String targetDir)
		{
			// Same positional call shape as createViewPhotoIntent, with targetDir where savedPath
			// went there and every later slot null.
			return IntentFactory.build(context,
					usedFor,
					previewImgUri,
					PreviewAndUploadActivity.class,
					-1,
					-1,
					targetDir,
					null,
					null,
					null,
					null,
					null);
		}
	
	// === Activity：PreviewAndSendActivity ===
		// 准备打开 拍照后预览页面
		public static Intent createPreviewAndSendIntent(Context context, final int usedFor, final String previewImgUri,
				final String targetDir, int uiType) {
			// uiType is turned into text with uiType + "", so a uiType of 2 arrives as the string
			// "2" in the slot that carries the save flag in createViewPhotoIntent; the receiver
			// must parse it back.
			return IntentFactory.build(context,
					usedFor,
					previewImgUri,
					PreviewAndSendActivity.class,
					-1,
					-1,
					targetDir,
					uiType + "",
					null,
					null,
					null,
					null);
		}

	// === Activity：QRCodeGenerateActivity ===
		public static final String __scheme = "__scheme__";
		public static final String __id = "__id__";
		
		public static Intent createGroupQrCodeIntent(Context context, String groupId)
		{
			// The scheme prefix and the group id travel as separate extras; the generator screen
			// gets both from readQrCodeGenerateExtras.
			return createQrCodeGenerateIntent(context, "example_chat://join_group/", groupId);
		}

		public static Intent createMyQrCodeIntent(Context context) {
			UserEntity ui = MyApplication.getInstance().getClientManager().getLocalUserInfo();
			// Returns null when no local user is loaded, so callers must check the result before
			// starting it.
			if (ui != null)
				return createQrCodeGenerateIntent(context, "example_chat://add_user/", ui.getUser_uid());
			else
				return null;
		}

		public static Intent createQrCodeGenerateIntent(Context context, String scheme, String uuid)
		{
			Intent intent = new Intent(context, QRCodeGenerateActivity.class);
	        intent.putExtra(__scheme, scheme);
	        intent.putExtra(__id, uuid);
	        // The scheme and the id are stored under separate keys rather than joined. CLEAR_TOP
	        // reuses an existing generator screen already in the task by closing whatever sits
	        // above it.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        return intent;
		}

		// 特殊辅助方法
		public static ArrayList<Object> readQrCodeGenerateExtras(Intent intent)
		{
			// Index 0 is the scheme prefix and index 1 the id, both null when missing.
			ArrayList<Object> extraList = new ArrayList<Object>();
			extraList.add(intent.getStringExtra(__scheme));
			extraList.add(intent.getStringExtra(__id));
			return extraList;
		}

		// === Activity：QRCodeScanActivity ===
		public static Intent createQrCodeScanIntent(Context context) {
			Intent intent = new Intent(context, QRCodeScanActivity.class);
			// CLEAR_TOP keeps a single scanner on the back stack by closing anything above an
			// existing one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return intent;
		}

	// === Activity：RegisterSuccessActivity ===
		public static final String __UserRegisterDTO = "__UserRegisterDTO__";
		public static Intent createRegisterSuccessIntent(Activity from, UserRegisterDTO loginInfo)
		{
			Intent intent = new Intent(from, RegisterSuccessActivity.class);
			intent.putExtra(__UserRegisterDTO, loginInfo);
			
			return intent;
		}

		public static UserRegisterDTO readUserRegisterDTO(Intent intent)
		{
			// The cast throws ClassCastException if anything other than a UserRegisterDTO was
			// stored under this key; a missing key gives null.
			return (UserRegisterDTO) intent.getSerializableExtra(__UserRegisterDTO);
		}

	// === Activity：ShortVideoRecordActivity ===
		public static final String __saveDir = "__saveDir__";
		public static Intent createShortVideoRecordIntent(Context context)
		{
			Intent intent = new Intent(context, ShortVideoRecordActivity.class);
			// The save directory is taken from StorageDirs when the Intent is built, not when the
			// recorder starts.
			intent.putExtra(__saveDir, StorageDirs.getSaveDir());

			return intent;
		}
	
	// === Activity：TargetChooseActivity ===
	public static final String __usedFor = "__usedFor__";
		/**
		 * __gid has the same string value as __gid$spec further down, so the group chat builder
		 * and the gid slots of readTargetChooseExtras and readGroupMemberSelectExtras all use one
		 * key.
		 */
		public static final String __gid = "__gid__";
		public static final String __isGroupOwner = "__isGroupOwner__";
		public static final String __fileDir = "__fileDir__";
		public static final String __fileName = "__fileName__";
		public static final String __fileLength = "__fileLength__";
		public static final String __fileMd5 = "__fileMd5__";
		public static final String __canDownload = "__canDownload__";
		public static final String __extraObj = "__extraObj__";
		public static final String __supportedTargetSource = "__supportedTargetSource__";
		public static final String __targetSourceFilterLatestChatting = "__targetSourceFilterLatestChatting__";
		public static final String __targetSourceFilterFriend = "__targetSourceFilterFriend__";
		public static final String __targetSourceFilterGroup = "__targetSourceFilterGroup__";
		public static final String __targetSourceFilterGroupMembers = "__targetSourceFilterGroupMembers__";

		public static Intent createTargetChooseIntent(Context context,
													  int supportedTargetSource,
													  TargetSourceFilter4LatestChatting targetSourceFilter4LatestChatting,
													  TargetSourceFilter4Friend targetSourceFilter4Friend,
													  TargetSourceFilter4Group targetSourceFilter4Group,
													  TargetSourceFilter4GroupMember targetSourceFilter4GroupMember,
													  Serializable extraObj,
													  String gid
		)
		{
			Intent it = new Intent(context, TargetChooseActivity.class);
			// supportedTargetSource is always written, so the reader's -1 default only appears for
			// an Intent that did not come from this builder.
			it.putExtra(__supportedTargetSource, supportedTargetSource);
			
			// Each filter, extraObj and gid are attached only when non-null, so on the receiving
			// side a missing key means the caller passed null, and the reader returns null at that
			// index.
			if (targetSourceFilter4LatestChatting != null)
				it.putExtra(__targetSourceFilterLatestChatting, targetSourceFilter4LatestChatting);

			if (targetSourceFilter4Friend != null)
				it.putExtra(__targetSourceFilterFriend, targetSourceFilter4Friend);
			
			if (targetSourceFilter4Group != null)
				it.putExtra(__targetSourceFilterGroup, targetSourceFilter4Group);

			if (targetSourceFilter4GroupMember != null)
				it.putExtra(__targetSourceFilterGroupMembers, targetSourceFilter4GroupMember);

			if (extraObj != null)
				it.putExtra(__extraObj, extraObj);

			if (gid != null)
				it.putExtra(__gid, gid);

			return it;
		}

	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readTargetChooseExtras(Intent intent)
	{
		// Fixed layout the receiver must index by: 0 is the supported source (int, -1 if missing),
		// 1 the latest-chatting filter, 2 the friend filter, 3 the group filter, 4 the
		// group-member filter, 5 extraObj and 6 gid. Indexes 1 to 6 are null when the builder
		// skipped them.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getIntExtra(__supportedTargetSource, -1));
		extraList.add(intent.getSerializableExtra(__targetSourceFilterLatestChatting));
		extraList.add(intent.getSerializableExtra(__targetSourceFilterFriend));
		extraList.add(intent.getSerializableExtra(__targetSourceFilterGroup));
		extraList.add(intent.getSerializableExtra(__targetSourceFilterGroupMembers));
		extraList.add(intent.getSerializableExtra(__extraObj));
		// gid was put as a String, and reading it as a Serializable still yields a String, so the
		// caller casts it to String.
		extraList.add(intent.getSerializableExtra(__gid));
		return extraList;
	}

	// === Activity：TempChattingActivity ===
	public static final String __fromUserUid = "__fromUserUid__";
	public static final String __fromUserNickName = "__fromUserNickName__";
	public static final String __maxFriend = "__maxFriend__";
	public static Intent createTempChattingIntent(Context context, String fromUserUid, String fromUserNickName, int maxFriend) {
		// CLEAR_TOP reuses an existing temporary chat screen in the task rather than pushing
		// another on top.
		Intent intent = new Intent(context, TempChattingActivity.class);
		intent.putExtra(__fromUserUid, fromUserUid);
		intent.putExtra(__fromUserNickName, fromUserNickName);
		intent.putExtra(__maxFriend, maxFriend);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	public static Intent createTempChattingIntent(Context context, String fromUserUid, String fromUserNickName){
		// Passes 0 for maxFriend, which reads back the same as an Intent with no maxFriend extra
		// at all.
		return createTempChattingIntent(context, fromUserUid, fromUserNickName,0);
	}
	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readChatFromUserExtras(Intent intent)
	{
		// Index 0 (uid) and index 1 (nickname) come back as Serializable and need a String cast;
		// index 2 is the boxed maxFriend, 0 when missing.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__fromUserUid));
		extraList.add(intent.getSerializableExtra(__fromUserNickName));
		extraList.add(intent.getIntExtra(__maxFriend, 0));
		return extraList;
	}

	// === Activity：VideoCallComeActivity ===
		public static Intent createVideoCallComeIntent(Context context, String friendUID)
		{
			Intent intent = new Intent(context, VideoCallComeActivity.class);
			// The uid is attached only when non-null. The key constant is declared further down,
			// which Java allows for a static field used inside a method body. Both video-call
			// builders share this key.
			if(friendUID != null)
		        intent.putExtra(__friendUIDForInit, friendUID);
			
			return intent;
		}

	// === Activity：VideoCallOutActivity ===
		public static final String __friendUIDForInit = "__friendUIDForInit__";
		public static Intent createVideoCallOutIntent(Context context, String friendUID)
		{
			Intent intent = new Intent(context, VideoCallOutActivity.class);
			if(friendUID != null)
		        intent.putExtra(__friendUIDForInit, friendUID);

			return intent;
		}
	public static String getFriendUidForInitOut(Intent intent) {
		// Returns null when friendUID was null at build time, because the extra was then never
		// written.
		return intent.getStringExtra(__friendUIDForInit);
	}

	// === Activity：ViewLocationActivity ===
	public static final String __locationMeta = "__locationMeta__";
	public static Intent createViewLocationIntent(Context context, LocationMeta locationMeta) {
		Intent intent = new Intent(context, ViewLocationActivity.class);
		// readLocationMetaExtras returns this object at index 0, or null when it is missing.
		intent.putExtra(__locationMeta, locationMeta);

		return intent;
	}

	// 特殊辅助方法
	public static ArrayList<Object> readLocationMetaExtras(Intent intent) {
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__locationMeta));
		return extraList;
	}

	// === Activity：GetLocationActivity ===
	public static Intent createGetLocationIntent(Activity context) {
		return new Intent(context, GetLocationActivity.class);
	}

	// === Activity：BigFileViewerActivity ===
	public static Intent createBigFileViewerIntent(Context context, String fileName, String fileDir,
												   String fileMd5, long fileLength, boolean canDownload)
	{
		Intent intent = new Intent(context, BigFileViewerActivity.class);
		intent.putExtra(__fileName, fileName);
		intent.putExtra(__fileDir, fileDir);
		intent.putExtra(__fileMd5, fileMd5);
		// fileLength is stored as a long, and the reader falls back to 0, so a missing length
		// reads the same as a zero-byte file.
		intent.putExtra(__fileLength, fileLength);
		intent.putExtra(__canDownload, canDownload);

		return intent;
	}

	// 特殊辅助方法
	public static ArrayList<Object> readBigFileExtras(Intent intent) {
		// Layout: index 0 is the file name, 1 the directory and 2 the md5, each a String read as
		// Serializable and null if missing. Index 3 is the boxed Long length and index 4 the boxed
		// Boolean canDownload, false if missing.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__fileName));
		extraList.add(intent.getSerializableExtra(__fileDir));
		extraList.add(intent.getSerializableExtra(__fileMd5));
		extraList.add(intent.getLongExtra(__fileLength, 0));
		extraList.add(intent.getBooleanExtra(__canDownload, false));
		return extraList;
	}

	
/** =============================================聊天界面=========================================================================*/	
	// === Activity：FriendChattingActivity ===
		public static final String __selected$friend = "__selected$friend__";
		public static final String __startupRealTimeVoiceBeCallingForInit = "__startupRealTimeVoiceBeCallingForInit__";
		public static final String __startupRealTimeVoiceBeCallingTimeForInit = "__startupRealTimeVoiceBeCallingTimeForInit__";
		public static Intent createFriendChattingIntent(Context context, String followUserUid)
		{
			// Passes false and 0, so the chat screen reads the same voice values it would get from
			// an Intent with no voice extras.
			return createFriendChattingIntentFull(context, followUserUid, false, 0);
		}
		
		// 特殊辅助方法
		@SuppressWarnings("unchecked")
		public static ArrayList<Object> readRealTimeVoiceExtras(Intent intent)
		{
			// Index 0 is the friend uid written under __selected$friend, index 1 the real-time
			// voice init flag (false if missing), and index 2 the millisecond time (0 if missing).
			ArrayList<Object> extraList = new ArrayList<Object>();
			extraList.add(intent.getSerializableExtra(__selected$friend));
			extraList.add(intent.getBooleanExtra(__startupRealTimeVoiceBeCallingForInit, false));
			extraList.add(intent.getLongExtra(__startupRealTimeVoiceBeCallingTimeForInit, 0));
			return extraList;
		}
		
		/**
		 * 打开与指定好友的聊天界面，并可附带实时语音的初始化参数.
		 * 
		 * @param context
		 * @param friendUID 要跟哪个好友聊天
		 * @param startupRealTimeVoiceBeCallingForInit 实时语音初始化标识
		 * @param startupRealTimeVoiceBeCallingTimeForInit 毫秒时间.
		 * @return
		 */
		public static Intent createFriendChattingIntentFull(Context context, String friendUID, boolean startupRealTimeVoiceBeCallingForInit, long startupRealTimeVoiceBeCallingTimeForInit)
		{
			Intent intent = new Intent(context, FriendChattingActivity.class);
			intent.putExtra(__selected$friend, friendUID);
			intent.putExtra(__startupRealTimeVoiceBeCallingForInit, startupRealTimeVoiceBeCallingForInit);
			intent.putExtra(__startupRealTimeVoiceBeCallingTimeForInit, startupRealTimeVoiceBeCallingTimeForInit);

			// CLEAR_TOP means that reopening a chat while a FriendChattingActivity is already in
			// the task closes the screens above it instead of stacking another chat.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			return intent;
		}

		public static String getFriendUidForInit(Intent intent)
		{
            // Reads the same __friendUIDForInit key as getFriendUidForInitOut, so the two return
            // the same value for any Intent; the uid written by createFriendChattingIntentFull is
            // read through readRealTimeVoiceExtras.
            return intent.getStringExtra(__friendUIDForInit);

		}

	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readFriendUidExtra(Intent intent)
	{
		// Reads the __friend_uid key written by createFriendRemarkEditIntent; index 0 is the uid,
		// or null if the key is missing.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__friend_uid));
		return extraList;
	}
	
/** =============================================群组聊天界面=========================================================================*/	
	// === Activity：GroupChattingActivity ===
	public static final String __gid$spec = "__gid__";
	public static final String __gname$spec = "__gname__";
	public static Intent createGroupChattingIntent(Context context, String gid, String gname)
	{
    	// 跳转到群组聊天界面
    	Intent intentGroupChatting = new Intent(context, GroupChattingActivity.class);
		// This key string equals __gid, so the group id written here could also be read by the gid
		// slot of readTargetChooseExtras or readGroupMemberSelectExtras.
		intentGroupChatting.putExtra(__gid$spec, gid);
		intentGroupChatting.putExtra(__gname$spec, gname);
		// CLEAR_TOP reuses a group chat screen already in the task, closing everything above it.
		intentGroupChatting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return intentGroupChatting;
	}
	
	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readGroupChattingExtras(Intent intent)
	{
		// Index 0 is the group id and index 1 the group name, both Strings returned as
		// Serializable and null when missing.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__gid$spec));
		extraList.add(intent.getSerializableExtra(__gname$spec));
		return extraList;
	}
		
	// === Activity：GroupsActivity ===
		public static final String __goHomeOnBackPressed = "__goHomeOnBackPressed__";
		public static Intent createGroupsIntent(Context context, boolean goHomeOnBackPressed)
		{
			Intent intent = new Intent(context, GroupsActivity.class);
			intent.putExtra(__goHomeOnBackPressed, goHomeOnBackPressed);
			
			return intent;
		}

		// 特殊辅助方法
		@SuppressWarnings("unchecked")
		public static ArrayList<Object> readGoHomeOnBackPressed(Intent intent)
		{
			ArrayList<Object> extraList = new ArrayList<Object>();
			// Unlike the other boolean reads in this class, the default is true, so an Intent
			// without the key reads as though goHomeOnBackPressed were set.
			extraList.add(intent.getBooleanExtra(__goHomeOnBackPressed, true));
			return extraList;
		}
		
	// === Activity：LoginActivity ===
		public static final String __loginUidOrEmail = "__loginUidOrEmail__";
		public static final String __loginPassword = "__loginPassword__";
		public static Intent createLoginIntent(Activity from, String nicknameOrEmail, String pwd)
		{
			Intent intent = new Intent(from, LoginActivity.class);
			// The nicknameOrEmail argument is stored under __loginUidOrEmail, and the password is
			// carried as a plain string extra.
			intent.putExtra(__loginUidOrEmail, nicknameOrEmail);
			intent.putExtra(__loginPassword, pwd);

			return intent;
		}

	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readLoginExtras(Intent intent)
	{
		// Index 0 is the uid or email and index 1 the password, each null when missing and each
		// needing a String cast.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__loginUidOrEmail));
		extraList.add(intent.getSerializableExtra(__loginPassword));
		return extraList;
	}

	// === Activity：ChatInfoActivity ===
	public static final String __uid = "__uid__";
	public static final String __nickname = "__nickname__";
	public static Intent createChatInfoIntent(Context context, String uid, String nickname)
	{
		Intent intent = new Intent(context, ChatInfoActivity.class);
		intent.putExtra(__uid, uid);
		intent.putExtra(__nickname, nickname);

		return intent;
	}

	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readUidAndNicknameExtras(Intent intent)
	{
		ArrayList<Object> extraList = new ArrayList<Object>();
		// Unlike most readers here, this one uses getStringExtra, so both entries are already
		// typed as String (or null).
		extraList.add(intent.getStringExtra(__uid));
		extraList.add(intent.getStringExtra(__nickname));
		return extraList;
	}

	// === Activity：CommonWebActivity2 ===
	public static final String __url = "__url__";
	public static final String __title = "__title__";
	public static final String __for_safe = "__for_safe__";
	public static Intent createCommonWebIntent(Activity from, String url, String title, boolean for_safe)
	{
		Intent intent = new Intent(from, CommonWebActivity2.class);
		intent.putExtra(__url, url);
		intent.putExtra(__title, title);
		intent.putExtra(__for_safe, for_safe);

		return intent;
	}
	
	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readWebExtras(Intent intent)
	{
		// __for_safe was put as a boolean but is read back as a Serializable, so index 2 is a
		// Boolean object, or null rather than false when the key is missing; callers must handle
		// null before unboxing.
		ArrayList<Object> extraList = new ArrayList<Object>();
		extraList.add(intent.getSerializableExtra(__url));
		extraList.add(intent.getSerializableExtra(__title));
		extraList.add(intent.getSerializableExtra(__for_safe));
		return extraList;
	}
	
/** =============================================发现好友界面=========================================================================*/
	// === Activity：FindFriendFormActivity ===
		public static Intent createFindFriendIntent(Activity from)
		{
			return new Intent(from, FindFriendFormActivity.class);
		}
		
/** =============================================群组管理界面=========================================================================*/
	// === Activity：GroupInfoActivity ===
		public static final String __groupInfo = "__groupInfo__";
		public static Intent createGroupInfoIntent(Context context, GroupEntity groupInfo)
		{
			Intent i = new Intent(context, GroupInfoActivity.class);
			// Every group-management builder below writes the same __groupInfo key, so
			// readGroupInfo serves all of those screens.
			i.putExtra(__groupInfo, groupInfo);
			
			return i;
		}
		
		// 特殊辅助方法
		@SuppressWarnings("unchecked")
		public static ArrayList<Object> readGroupInfoExtras(Intent intent)
		{
			ArrayList<Object> extraList = new ArrayList<Object>();
			// Index 0 is the GroupEntity or null; readGroupInfo returns the same value already
			// cast.
			extraList.add(intent.getSerializableExtra(__groupInfo));
			return extraList;
		}
		public static GroupEntity readGroupInfo(Intent i){
			// The cast throws ClassCastException if a different type was stored under __groupInfo;
			// a missing key gives null.
			return (GroupEntity) i.getSerializableExtra(__groupInfo);
		}


	// === Activity：GroupAdminPickMemberActivity ===
	public static Intent createGroupAdminPickMemberIntent(Context context, GroupEntity groupInfo)
	{
		Intent i = new Intent(context, GroupAdminPickMemberActivity.class);
		i.putExtra(__groupInfo, groupInfo);

		return i;
	}

	// === Activity：GroupAdminManageActivity ===
	public static Intent createGroupAdminManageIntent(Context context, GroupEntity groupInfo){
		Intent i = new Intent(context, GroupAdminManageActivity.class);
		i.putExtra(__groupInfo, groupInfo);

		return i;
	}



	// === Activity：GroupJoinModeActivity ===
	public static final String __canSubmitJoinMode = "__canSubmitJoinMode__";
	public static Intent createGroupJoinModeIntent(Context context, GroupEntity groupInfo, boolean canSubmitJoinMode)
	{
		Intent i = new Intent(context, GroupJoinModeActivity.class);
		i.putExtra(__groupInfo, groupInfo);
		// canSubmitJoinMode is written as a plain boolean, and no read helper in this class
		// returns it, so the receiver reads it only through the __canSubmitJoinMode key.
		i.putExtra(__canSubmitJoinMode, canSubmitJoinMode);
		
		return i;
	}

	// === Activity：GroupMemberActivity ===
	public static final String __defaultSelectedUid = "__defaultSelectedUid__";
	public static Intent createGroupMemberIntent(Context context, final int usedFor, final String gid, final boolean isGroupOwner, final String defaultSelectedUid)
	{
		Intent i = new Intent(context, GroupMemberActivity.class);
		// usedFor, gid and isGroupOwner reuse the TargetChooseActivity key constants;
		// readGroupMemberSelectExtras returns them at indexes 0 to 2, with defaultSelectedUid at
		// index 3.
		i.putExtra(__usedFor, usedFor);
		i.putExtra(__gid, gid);
		i.putExtra(__isGroupOwner, isGroupOwner);
		i.putExtra(__defaultSelectedUid, defaultSelectedUid);

		return i;
	}
	
	// 特殊辅助方法
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readGroupMemberSelectExtras(Intent intent)
	{
		ArrayList<Object> extraList = new ArrayList<Object>();
		// -1 marks a missing usedFor. Index 2 is isGroupOwner, which falls back to false.
		extraList.add(intent.getIntExtra(__usedFor, -1));
		extraList.add(intent.getStringExtra(__gid));
		extraList.add(intent.getBooleanExtra(__isGroupOwner, false));
		// defaultSelectedUid is null both when the key is absent and when the caller passed null.
		extraList.add(intent.getStringExtra(__defaultSelectedUid));
		return extraList;
	}
	
	// === Activity：GroupManageActivity ===
		public static Intent createGroupManageIntent(Context context, GroupEntity groupInfo)
		{
			Intent i = new Intent(context, GroupManageActivity.class);
			i.putExtra(__groupInfo, groupInfo);

			return i;
		}
		
	// === Activity：GroupMuteActivity ===
		public static final String __canEditMuteSettings = "__canEditMuteSettings__";
		public static Intent createGroupMuteIntent(Context context, GroupEntity groupInfo, boolean canEditMuteSettings)
		{
			Intent i = new Intent(context, GroupMuteActivity.class);
			i.putExtra(__groupInfo, groupInfo);
			// canEditMuteSettings, like the other per-screen booleans in this section, has no read
			// helper here; only the group entity is covered by readGroupInfo.
			i.putExtra(__canEditMuteSettings, canEditMuteSettings);

			return i;
		}

		// === Activity：GroupMuteMemberListActivity ===
		public static final String __canManageMuteMembers = "__canManageMuteMembers__";
		public static Intent createGroupMuteMemberListIntent(Context context, GroupEntity groupInfo, boolean canManageMuteMembers)
		{
			Intent i = new Intent(context, GroupMuteMemberListActivity.class);
			i.putExtra(__groupInfo, groupInfo);
			// The group entity goes under the shared __groupInfo key, and the permission flag
			// under its own __canManageMuteMembers key.
			i.putExtra(__canManageMuteMembers, canManageMuteMembers);

			return i;
		}
		
/** =============================================共享图片=========================================================================*/
	// === Activity：PhotosViewActivity / PVoiceViewActivity ===
		// 启动本Activity时的Intent附加参数：查看的哪个用户的内容
		public static final String __photoOfUid = "__photoOfUid__";
		// 启动本Activity时的Intent附加参数：是否具有管理权限
		public static final String __canMgr = "__canMgr__";
		public static Intent createPhotosViewIntent(Context context, String photoOfUid, boolean canMgr)
		{
			Intent intentPhotosView = new Intent(context, PhotosViewActivity.class);
			
			// The photo and voice viewers write the same two keys, so either reader below works
			// for both screens.
			intentPhotosView.putExtra(__photoOfUid, photoOfUid);
			intentPhotosView.putExtra(__canMgr, canMgr);

			return intentPhotosView;
		}
		public static Intent createPVoiceViewIntent(Context context, String photoOfUid, boolean canMgr)
		{
			// Uses exactly the same keys as createPhotosViewIntent and differs only in the target
			// class.
			Intent intentPhotosView = new Intent(context, PVoiceViewActivity.class);

			intentPhotosView.putExtra(__photoOfUid, photoOfUid);
			intentPhotosView.putExtra(__canMgr, canMgr);

			return intentPhotosView;
		}
		
		// 特殊辅助方法
		@SuppressWarnings("unchecked")
		public static ArrayList<Object> readPhotoOfUidExtras(Intent intent)
		{
			// Index 0 is the owner uid (null if missing), and index 1 the boxed manage flag (false
			// if missing).
			ArrayList<Object> extraList = new ArrayList<Object>();
			extraList.add(intent.getStringExtra(__photoOfUid));
			extraList.add(intent.getBooleanExtra(__canMgr, false));
			return extraList;
		}
		
		// 特殊辅助方法
		public static ArrayList<Object> readPhotoOwnerExtras(Intent intent) {
			// Same keys, defaults and order as readPhotoOfUidExtras, so the two return equal lists
			// for any Intent.
			ArrayList<Object> extraList = new ArrayList<Object>();
			extraList.add(intent.getStringExtra(__photoOfUid));
			extraList.add(intent.getBooleanExtra(__canMgr, false));
			return extraList;
		}
}
