package com.selsatec.android.widget;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class CommonWebActivity2 extends android.app.Activity {
}
