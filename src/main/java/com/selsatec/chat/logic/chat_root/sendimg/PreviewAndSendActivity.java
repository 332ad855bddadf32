package com.selsatec.chat.logic.chat_root.sendimg;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class PreviewAndSendActivity extends android.app.Activity {
}
