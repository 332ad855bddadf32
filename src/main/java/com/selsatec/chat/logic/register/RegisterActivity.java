package com.selsatec.chat.logic.register;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class RegisterActivity extends android.app.Activity {
}
