package com.selsatec.chat.logic.profile.photo;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class PhotosViewActivity extends android.app.Activity {
}
