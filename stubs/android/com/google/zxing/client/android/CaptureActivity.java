// Stand-in for the ZXing barcode scanner's CaptureActivity: the camera scanner is a device, so
// this screen only says that scanning needs a camera.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫一扫需要摄像头，本设备无法扫描");
        setContentView(text);
    }
}
