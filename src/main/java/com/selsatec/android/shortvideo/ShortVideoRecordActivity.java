package com.selsatec.android.shortvideo;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class ShortVideoRecordActivity extends android.app.Activity {
}
