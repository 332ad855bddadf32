package com.selsatec.chat.logic.main;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class LoginActivity extends android.app.Activity {
}
