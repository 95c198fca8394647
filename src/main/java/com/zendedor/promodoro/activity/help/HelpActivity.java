/*
 * Shows a help menu whose rows each open another screen: one opens IntroductionActivity, one
 * starts ProductTourActivity for a result, and the rest open HelpWebViewActivity with a page
 * address and a title. Each listener is set up once in onCreate and starts its target when tapped.
 * The only state shared between the listeners is the context field, set before any listener is
 * attached. The options menu is suppressed, so the Up arrow is the only action-bar control, and
 * tapping it closes this screen.
 */
package com.zendedor.promodoro.activity.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.producttour.ProductTourActivity;

public class HelpActivity extends AppCompatActivity{

    /**
     * Holds this activity so the anonymous click listeners can build intents with it; it is
     * assigned in onCreate before any listener exists.
     */
    Context context;
    private TableRow tableRowCommonQuestion;
    private TableRow tableRowPromodoroReward;
    private TableRow tableRowPromdoroIntroduction;
    private TableRow tableRowStatHowTo;
    private TableRow tableRowBaiduPromodoro;
    private TableRow tableRowBaiduTimeManagement;
    private TableRow tableRowBaidu2080;
    private TableRow tableRowBaiduFourRules;
    private TableRow tableRowHowToUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_help);

        // Shows the Up arrow; its press arrives in onOptionsItemSelected as android.R.id.home,
        // which finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tableRowPromdoroIntroduction = (TableRow)findViewById(R.id.tableRowPromdoroIntroduction);
        tableRowPromdoroIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IntroductionActivity.class);
                startActivity(intent);
            }
        });
        tableRowHowToUse = (TableRow)findViewById(R.id.tableRowHowToUse);
        tableRowHowToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivityForResult under Constant.PRODUCT_TOUR instead of
                // startActivity, so the tour returns a result tagged with that request code.
                Intent intent = new Intent(HelpActivity.this, ProductTourActivity.class);
                startActivityForResult(intent, Constant.PRODUCT_TOUR);
            }
        });

        tableRowCommonQuestion = (TableRow) findViewById(R.id.tableRowCommonQuestion);
        tableRowCommonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every web-page row sends two extras: "urlPath" as a String and "title" as an int
                // string-resource id, not resolved text, so the receiver must read the title as an
                // int.
                Intent intent = new Intent(context, HelpWebViewActivity.class);
                intent.putExtra("urlPath", "https://app.tomato-helper.example/help/common.htm");
                intent.putExtra("title", R.string.promodoro_common_question);
                startActivity(intent);
            }
        });
        tableRowStatHowTo = (TableRow)findViewById(R.id.tableRowStatHowTo);
        tableRowStatHowTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpWebViewActivity.class);
                intent.putExtra("urlPath", "https://app.tomato-helper.example/help/stat-how-to.htm");
                intent.putExtra("title", R.string.stat_how_to);
                startActivity(intent);
            }
        });

        tableRowPromodoroReward = (TableRow)findViewById(R.id.tableRowPromodoroReward);
        tableRowPromodoroReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpWebViewActivity.class);
                // The extras are put in the opposite order here, which makes no difference because
                // they are looked up by key.
                intent.putExtra("title", R.string.promodoro_reward);
                intent.putExtra("urlPath", "https://app.tomato-helper.example/help/reward.htm");
                startActivity(intent);
            }
        });
        tableRowBaiduPromodoro = (TableRow)findViewById(R.id.tableRowBaiduPromodoro);
        tableRowBaiduPromodoro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpWebViewActivity.class);
                intent.putExtra("urlPath", "http://baike.baidu.com/view/5259318.htm");
                intent.putExtra("title", R.string.baidu_promodoro);
                startActivity(intent);
            };
        });
        tableRowBaiduTimeManagement =(TableRow)findViewById(R.id.tableRowBaiduTimeManagement);
        tableRowBaiduTimeManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpWebViewActivity.class);
                intent.putExtra("urlPath", "http://baike.baidu.com/view/102959.htm");
                intent.putExtra("title", R.string.baidu_time_management);
                startActivity(intent);
            }
        });
        tableRowBaidu2080 =(TableRow)findViewById(R.id.tableRowBaidu2080);
        tableRowBaidu2080.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpWebViewActivity.class);
                intent.putExtra("urlPath", "http://baike.baidu.com/view/40591.htm");
                intent.putExtra("title", R.string.baidu_20_80);
                startActivity(intent);
            }
        });
        tableRowBaiduFourRules =(TableRow)findViewById(R.id.tableRowBaiduFourRules);
        tableRowBaiduFourRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpWebViewActivity.class);
                intent.putExtra("urlPath", "http://baike.baidu.com/view/6303330.htm");
                intent.putExtra("title", R.string.baidu_four_rules);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so the settings and home cases report the item as consumed; only the
        // default branch asks the superclass.
        boolean result = true;
        int id = item.getItemId();

        switch(id) {
            case R.id.action_settings:
                // The settings item is consumed without doing anything.
                break;
            case android.R.id.home:
                // Closing the activity returns the user to whatever screen opened the help menu.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
