/*
 * Shows a static introduction layout under its own title, with an Up arrow that closes the screen.
 */
package com.zendedor.promodoro.activity.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zendedor.promodoro.R;

/**
 * A plain page introducing the tomato method.
 */
public class IntroductionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        setTitle(R.string.promodoro_introduction);
        // The action bar is absent under a theme without one, hence the null check.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow; finishing returns to whichever screen opened this
        // one, and true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
