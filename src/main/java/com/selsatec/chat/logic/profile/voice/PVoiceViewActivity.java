package com.selsatec.chat.logic.profile.voice;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class PVoiceViewActivity extends android.app.Activity {
}
