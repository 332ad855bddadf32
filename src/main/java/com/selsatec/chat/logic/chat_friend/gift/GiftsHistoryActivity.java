package com.selsatec.chat.logic.chat_friend.gift;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class GiftsHistoryActivity extends android.app.Activity {
}
