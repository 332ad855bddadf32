package com.selsatec.chat.logic.chat_friend;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class FriendChattingActivity extends android.app.Activity {
}
