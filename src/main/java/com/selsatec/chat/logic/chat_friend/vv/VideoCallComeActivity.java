package com.selsatec.chat.logic.chat_friend.vv;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class VideoCallComeActivity extends android.app.Activity {
}
