package com.selsatec.chat.logic.sns_group;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class JoinGroupActivity extends android.app.Activity {
}
