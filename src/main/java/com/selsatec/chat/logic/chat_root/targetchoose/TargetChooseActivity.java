package com.selsatec.chat.logic.chat_root.targetchoose;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class TargetChooseActivity extends android.app.Activity {
}
