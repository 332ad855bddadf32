package com.selsatec.chat.logic.sns_friend;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class FriendReqProcessActivity extends android.app.Activity {
}
