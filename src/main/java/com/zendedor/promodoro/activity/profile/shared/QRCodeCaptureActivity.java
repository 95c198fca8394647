package com.zendedor.promodoro.activity.profile.shared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendedor.promodoro.R;

/**
 * Stands in for the camera QR-code scanner, which needs a device camera. Instead of scanning, the
 * screen takes the code's text (typed, or given in the String extra "result") and returns it
 * with RESULT_OK in the extra "result". With no text it returns the fixed text "no camera".
 */
public class QRCodeCaptureActivity extends AppCompatActivity {

    public static final String EXTRA_RESULT = "result";
    public static final String NO_CAMERA = "no camera";

    private EditText editTextQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture);
        setTitle(R.string.qrcode_capture);

        editTextQRCode = (EditText) findViewById(R.id.editTextQRCode);
        String given = getIntent().getStringExtra(EXTRA_RESULT);
        if (given != null)
            editTextQRCode.setText(given);

        Button buttonQRCodeDone = (Button) findViewById(R.id.buttonQRCodeDone);
        buttonQRCodeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editTextQRCode.getText().toString().trim();
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, text.length() == 0 ? NO_CAMERA : text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
