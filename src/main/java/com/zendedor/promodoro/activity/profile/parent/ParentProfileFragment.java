/*
 * Shows the parent's profile tab as a list of table rows, each of which opens another screen: an
 * introduction, a product tour, help pages in HelpWebViewActivity, external reference articles,
 * and the parent settings. onCreate saves the host activity as context, and every click listener
 * set up in onCreateView captures it. The product tour and the settings are started for a result.
 * onActivityResult turns a logout result from settings into finishing the host activity with that
 * same code. Each time the fragment detaches, the current parent's info is sent through
 * RestUpdateParentInfo.
 */
package com.zendedor.promodoro.activity.profile.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestUpdateParentInfo;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.help.HelpWebViewActivity;
import com.zendedor.promodoro.activity.help.IntroductionActivity;
import com.zendedor.promodoro.activity.producttour.ProductTourActivity;
import com.zendedor.promodoro.activity.setting.parent.ParentSettingActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class ParentProfileFragment extends Fragment {

    private static final String TAG = ParentProfileFragment.class.getSimpleName();
    private LayoutInflater inflater;
    private View rootView;
    Interface.CurrentDate currentDateInterface;
    /**
     * This is set in onCreate from the host activity and used by the click listeners and by
     * onDetach.
     */
    private Context context;

    private TableRow tableRowPromdoroIntroduction;
    private TableRow tableRowHowToUse;
    private TableRow tableRowCommonQuestion;
    private TableRow tableRowPromodoroReward;
    private TableRow tableRowStatHowTo;

    private TableRow tableRowBaiduPromodoro;
    private TableRow tableRowBaiduTimeManagement;
    private TableRow tableRowBaidu2080;
    private TableRow tableRowBaiduFourRules;

    private TableRow tableRowSetting;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so context is already set when the listeners below
        // are created.
        inflater = getActivity().getLayoutInflater();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_parent_profile, container, false);

        // ///////////////////////////////////
        // promodoro introduction
        /////////////////////////////////////
        tableRowPromdoroIntroduction = (TableRow) rootView.findViewById(R.id.tableRowPromdoroIntroduction);
        tableRowPromdoroIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored context is used to build the intent rather than a fresh getActivity()
                // lookup.
                Intent myIntent = new Intent(context, IntroductionActivity.class);
                startActivity(myIntent);
            }
        });

        // customized product tour
        tableRowHowToUse = (TableRow) rootView.findViewById(R.id.tableRowHowToUse);
        tableRowHowToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This result is tagged with Constant.PRODUCT_TOUR, which onActivityResult does
                // not handle, so it falls through to the default case.
                startActivityForResult(new Intent(getActivity(), ProductTourActivity.class), Constant.PRODUCT_TOUR);
            }
        });

        tableRowCommonQuestion = (TableRow) rootView.findViewById(R.id.tableRowCommonQuestion);
        tableRowCommonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, HelpWebViewActivity.class);
                // HelpWebViewActivity takes the page address under "urlPath" and the title under
                // "title".
                myIntent.putExtra("urlPath", "https://help.example/help/common.htm");
                // The title is passed as an int string resource id, not as resolved text.
                myIntent.putExtra("title", R.string.promodoro_common_question);
                startActivity(myIntent);
            }
        });

        tableRowStatHowTo = (TableRow) rootView.findViewById(R.id.tableRowStatHowTo);
        tableRowStatHowTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, HelpWebViewActivity.class);
                myIntent.putExtra("urlPath", "https://help.example/help/stat-how-to.htm");
                myIntent.putExtra("title", R.string.stat_how_to);
                startActivity(myIntent);
            }
        });

        tableRowPromodoroReward = (TableRow) rootView.findViewById(R.id.tableRowPromodoroReward);
        tableRowPromodoroReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, HelpWebViewActivity.class);
                myIntent.putExtra("title", R.string.promodoro_reward);
                // This page comes from the app's packaged assets, not from a remote server.
                myIntent.putExtra("urlPath", "file:///android_asset/reward.html");
                startActivity(myIntent);
            }
        });

        /////////////////////////////////////////////////////
        // baidu promodoro
        tableRowBaiduPromodoro = (TableRow) rootView.findViewById(R.id.tableRowBaiduPromodoro);
        // This row and the three after it open external reference articles in the same web view
        // activity, each with its own title resource.
        tableRowBaiduPromodoro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, HelpWebViewActivity.class);
                myIntent.putExtra("urlPath", "http://baike.baidu.com/view/5259318.htm");
                myIntent.putExtra("title", R.string.baidu_promodoro);
                startActivity(myIntent);
            }
        });

        // baidu time management
        tableRowBaiduTimeManagement = (TableRow) rootView.findViewById(R.id.tableRowBaiduTimeManagement);
        tableRowBaiduTimeManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, HelpWebViewActivity.class);
                myIntent.putExtra("urlPath", "http://baike.baidu.com/view/102959.htm");
                myIntent.putExtra("title", R.string.baidu_time_management);
                startActivity(myIntent);
            }
        });

        // baidu 20/80
        tableRowBaidu2080 = (TableRow) rootView.findViewById(R.id.tableRowBaidu2080);
        tableRowBaidu2080.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, HelpWebViewActivity.class);
                myIntent.putExtra("urlPath", "http://baike.baidu.com/view/40591.htm");
                myIntent.putExtra("title", R.string.baidu_20_80);
                startActivity(myIntent);
            }
        });

        // baidu four rules
        tableRowBaiduFourRules = (TableRow) rootView.findViewById(R.id.tableRowBaiduFourRules);
        tableRowBaiduFourRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, HelpWebViewActivity.class);
                myIntent.putExtra("urlPath", "http://baike.baidu.com/view/6303330.htm");
                myIntent.putExtra("title", R.string.baidu_four_rules);
                startActivity(myIntent);
            }
        });

        /////////////////////////////////////////////////////
        // Settings
        tableRowSetting = (TableRow) rootView.findViewById(R.id.tableRowSetting);
        tableRowSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ParentSettingActivity.class);
                // The settings screen is started for a result so that a logout there can be
                // handled in onActivityResult.
                startActivityForResult(intent, Constant.PARENT_SETTING_ACTIVITY);

            }
        });

        return rootView;
    }

    private void updateView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The stored context and MainActivity.currentParent are passed, so whatever parent state
        // is current at detach time is what gets sent.
        new RestUpdateParentInfo(context, MainActivity.currentParent).execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is a cancelled result; 100 from the settings means logout
        if (resultCode != Activity.RESULT_CANCELED) {
            // Only requests started from this fragment with startActivityForResult are delivered
            // here, keyed by the request codes used above.
            switch (requestCode) {
                case Constant.PARENT_SETTING_ACTIVITY:
                    // A logout from settings sets the same result code on the host activity and
                    // finishes it, so the logout reaches the screen that started the host
                    // activity.
                    if (resultCode == Constant.RESULT_LOGOUT) {
                        getActivity().setResult(Constant.RESULT_LOGOUT);
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }
        // super is called for every result, including cancelled ones and unknown request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
        this.currentDateInterface = currentDateInterface;
    }
}
