package com.selsatec.chat.logic.qrcode;

// A screen outside this part of the app: it exists only so that it can be started and declared.
public class QRCodeGenerateActivity extends android.app.Activity {
}
