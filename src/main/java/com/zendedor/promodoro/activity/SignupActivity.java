/*
 * Login screen for a student or a parent, using a phone number and an SMS code. On creation it
 * clears the current user and the saved login ids, and prefills the phone from whichever role
 * logged in last. The code button checks the phone, starts a one-minute countdown and sends a
 * RestRequestSmsCode for the ticked role. The login button checks both fields and the network,
 * shows a blocking progress dialog, and sends the hashed code through RestParentLogin or
 * RestStudentLogin. Results come back as handler messages: a success closes the screen with
 * RESULT_OK, and a failure shows the bundled "message" and re-enables login.
 */
package com.zendedor.promodoro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.GenericHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestParentLogin;
import com.zendedor.promodoro.RestAPI.RestRequestSmsCode;
import com.zendedor.promodoro.RestAPI.RestStudentLogin;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.util.NetworkUtil;

public class SignupActivity extends AppCompatActivity {
    private static String TAG = SignupActivity.class.getSimpleName();

    /**
     * These are the what values that handler switches on. They share one int space, so each must
     * stay distinct for messages to reach the right case.
     */
    public static final int STUDENT_SIGNUP_SUCCESS = 0;
    public static final int STUDENT_SIGNUP_FAILURE = 1;
    public static final int REQUEST_SMS_SUCCESS = 2;
    public static final int REQUEST_SMS_FAILURE = 3;
    public static final int STUDENT_LOGIN_SUCCESS = 4;
    public static final int STUDENT_LOGIN_FAILURE = 5;
    @InjectView(R.id.input_phone) EditText _phoneText;
    @InjectView(R.id.input_sms_code) EditText _smsCodeText;
    @InjectView(R.id.btn_signup)
    Button buttonSignup;
    @InjectView(R.id.button_get_sms_code)
    Button buttonGetSmsCode;
    @InjectView(R.id.checkBoxIsParent) CheckBox checkBoxIsParent;

    /**
     * Created only in signup; the login result cases in handler dismiss it, so those messages rely
     * on signup having run first.
     */
    ProgressDialog ringProgressDialog;
    /**
     * Held so onDestroy can cancel the countdown; replaced on each code request.
     */
    CountDownTimer smsTimer;
    private Context context;
    /**
     * Built while the activity is constructed, so messages are handled on the main thread, where
     * the views and the dialog may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message  msg) {
            super.handleMessage(msg);
            // Only the failure cases read the bundle's "message" string.
            Bundle bundle = msg.getData();
            switch(msg.what) {
                // Signup success and login success both close the dialog and finish with
                // RESULT_OK, returning control to the activity that started this one.
                case STUDENT_SIGNUP_SUCCESS:
                    ringProgressDialog.dismiss();
                    SignupActivity.this.setResult(Activity.RESULT_OK);
                    SignupActivity.this.finish();
                    break;
                case STUDENT_SIGNUP_FAILURE:
                    ringProgressDialog.dismiss();
                    // Re-enables the button that signup disabled, so the user can try again.
                    buttonSignup.setEnabled(true);
                    Toast.makeText(context, bundle.getString("message"), Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_SMS_SUCCESS:
                    Toast.makeText(context, "输入收到的短信验证码，然后登录", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_SMS_FAILURE:
                    Toast.makeText(context, bundle.getString("message"), Toast.LENGTH_SHORT).show();
                    break;
                case STUDENT_LOGIN_SUCCESS:
                    ringProgressDialog.dismiss();
                    SignupActivity.this.setResult(Activity.RESULT_OK);
                    SignupActivity.this.finish();
                    break;
                case STUDENT_LOGIN_FAILURE:
                    ringProgressDialog.dismiss();
                    buttonSignup.setEnabled(true);
                    Toast.makeText(context, bundle.getString("message"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        context = this;
        // init and the listeners below use the injected fields, so binding must happen first.
        ButterKnife.inject(this);

        init();

        buttonSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        buttonGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
    }

    /**
     * The saved ids are read before they are nulled below; doing the puts first would leave the
     * lookups with nothing to find.
     */
    private void init() {
        MainActivity.currentStudent = null; // force relogin
        MainActivity.currentParent = null; //假设起始时, 还没有登录!
        boolean lastLoginAsParent = MainActivity.settings.getBoolean("is_parent", false);
        if (lastLoginAsParent) {
            checkBoxIsParent.setChecked(true);
            // When no record matches the stored id, the lookup returns null and the phone box
            // stays empty.
            Parent parent = Parent.findByRemoteId(MainActivity.settings.getString("parent", "0"));
            if (parent != null) {
                _phoneText.setText(parent.getPhone());
            }
        } else {
            checkBoxIsParent.setChecked(false);
            Student student = Student.findByRemoteId(MainActivity.settings.getString("student", "0"));
            if (student != null) {
                _phoneText.setText(student.getPhone());
            }
        }
        // Each edit is committed synchronously. Afterwards the stored student and parent ids are
        // gone and info_collected is false, whatever the prefill above found.
        MainActivity.settings.edit().putString("last_update_time", "1970-01-01 00:00:01").commit();
        MainActivity.settings.edit().putString("student", null).commit();
        MainActivity.settings.edit().putString("parent", null).commit();
        MainActivity.settings.edit().putBoolean("info_collected", false).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep this finished screen and its button alive.
        if (smsTimer != null)
            smsTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so a back press sends the
        // starting activity no result.
        moveTaskToBack(true);
    }

    /**
     * Only the phone is checked here, not the code box. An invalid phone shows the generic failure
     * toast, and nothing is sent.
     */
    private void requestSmsCode() {
        if (!validatePhone()) {
            onSignupFailed();
            return;
        }
        // The button stays disabled for the whole countdown, whether or not the request succeeds;
        // only onFinish re-enables it.
        buttonGetSmsCode.setEnabled(false);
        buttonGetSmsCode.setAlpha(0.5f);
        buttonGetSmsCode.setTextColor(getResources().getColor(R.color.white));
        String input_phone = _phoneText.getText().toString();

        // 0: for students,  1: for is_parent(optional)
        smsTimer =  new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second, so 59 400 ms left shows as 59.
                buttonGetSmsCode.setText("倒计时 " + millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                buttonGetSmsCode.setText(R.string.get_sms_code);
                buttonGetSmsCode.setEnabled(true);
                buttonGetSmsCode.setAlpha(1.0f);
            }
        };
        // The timer starts before the request is sent, so the countdown runs even if the request
        // fails.
        smsTimer.start();
        // The checkbox is read when the request is sent; ticking it afterwards does not change the
        // role the code was requested for.
        if (checkBoxIsParent.isChecked()) { //login as a parent
            new RestRequestSmsCode(context, handler, input_phone, 1).execute();
        } else { //login as a student
            new RestRequestSmsCode(context, handler, input_phone, 0).execute();
        }
    }

    /**
     * If there is no network it shows a toast and returns with the button still enabled. Otherwise
     * the button stays disabled until handler gets a failure message.
     */
    public void signup() {
        Log.d(TAG, "Signup");
        
        if (!validate()) {
            onSignupFailed();
            return;
        }
        if (!NetworkUtil.checkInternetConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        buttonSignup.setEnabled(false);

        String phone = _phoneText.getText().toString();
        String password = _smsCodeText.getText().toString();
        ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
                getResources().getString(R.string.signing_up), true);
        // Not cancelable, so the user stays blocked until a handler result dismisses the dialog.
        ringProgressDialog.setCancelable(false);
        // The SMS code is sent hashed by GenericHelper.SHA1, not as typed.
        String sha1Hex = GenericHelper.SHA1(password);
        if (checkBoxIsParent.isChecked()) { //login as a parent
            new RestParentLogin(this, handler, phone, sha1Hex).execute();
        }else {
            new RestStudentLogin(this, handler, phone, sha1Hex).execute();
        }
    }

    public void onSignupSuccess() {
        buttonSignup.setEnabled(true);
        setResult(RESULT_OK, null);
        finish();
    }

    public void onSignupFailed() {
        // Re-enabling the button only matters when an earlier signup disabled it.
        Toast.makeText(this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
        buttonSignup.setEnabled(true);
    }

    /**
     * Checks both fields without stopping at the first error, so each bad field shows its own
     * error in one pass. The code must be at least 4 characters. The phone must be exactly
     * Constant.PHONE_NUMBER_LENGTH characters and also match Patterns.PHONE, so a string of the
     * right length that contains letters still fails.
     */
    public boolean validate() {
        boolean valid = true;
        Resources resource = getResources();
        String password = _smsCodeText.getText().toString();
        String phone = _phoneText.getText().toString();
        // checking password
        if (password.isEmpty() || password.length() < 4 ) {
            _smsCodeText.setError(resource.getString(R.string.incorrect_length_password));
            valid = false;
        } else {
            _smsCodeText.setError(null);
        }
        // checking phone
        if ((phone.length() != Constant.PHONE_NUMBER_LENGTH) || !Patterns.PHONE.matcher(phone).matches()) {
            valid = false;
            _phoneText.setError(resource.getString(R.string.invalid_phone));
        } else {
            _phoneText.setError(null);
        }
        return valid;
    }

    /**
     * Uses the same phone rule as validate but leaves the code field's error alone, so asking for
     * a code does not flag an empty code box.
     */
    public boolean validatePhone() {
        boolean valid = true;
        Resources resource = getResources();
        String phone = _phoneText.getText().toString();
        // checking phone
        if ((phone.length() != Constant.PHONE_NUMBER_LENGTH) || !Patterns.PHONE.matcher(phone).matches()) {
            valid = false;
            _phoneText.setError(resource.getString(R.string.invalid_phone));
        } else {
            _phoneText.setError(null);
        }
        return valid;
    }
}
