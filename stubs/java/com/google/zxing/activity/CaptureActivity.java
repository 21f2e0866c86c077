package com.google.zxing.activity;

import android.app.Activity;

/**
 * Stand-in for the zxing camera scanner activity, which no registry serves. The camera is a
 * device: a run or a test answers for it with RESULT_OK and the scanned text in the extra
 * "result".
 */
public class CaptureActivity extends Activity {
}
