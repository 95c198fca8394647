/*
 * Inflates activity_wechat_public, titles the screen with wechat_public and closes on the up
 * arrow. Nothing else is loaded.
 */
package com.zendedor.promodoro.activity.setting.parent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zendedor.promodoro.R;

/**
 * A plain page about the app's WeChat public account.
 */
public class WechatPublicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_public);
        setTitle(R.string.wechat_public);
        // The action bar is null under a theme without one, so the up arrow is enabled only when
        // the bar exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen and returns to whichever screen started it. Every other item
        // goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
