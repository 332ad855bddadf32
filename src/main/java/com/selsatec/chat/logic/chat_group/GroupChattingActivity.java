package com.selsatec.chat.logic.chat_group;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class GroupChattingActivity extends android.app.Activity {
}
