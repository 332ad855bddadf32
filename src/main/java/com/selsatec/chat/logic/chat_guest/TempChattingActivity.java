package com.selsatec.chat.logic.chat_guest;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class TempChattingActivity extends android.app.Activity {
}
