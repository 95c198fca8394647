/*
 * Binds the five view fields of a SignupActivity to the views with the matching resource ids and
 * clears them again. inject must run after the activity's layout is set, because each id is looked
 * up in the given source. Each quoted field name only labels the error ButterKnife raises when a
 * required view is missing.
 */
package com.zendedor.promodoro.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zendedor.promodoro.R;

public class SignupActivity$$ViewInjector<T extends SignupActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: look up the view, then cast it to the field's type. Both steps
   * pass the same id and label, so a missing view and a wrong widget type are both reported
   * against the same field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_phone, "field '_phoneText'");
    target._phoneText = finder.castView(view, R.id.input_phone, "field '_phoneText'");
    view = finder.findRequiredView(source, R.id.input_sms_code, "field '_smsCodeText'");
    target._smsCodeText = finder.castView(view, R.id.input_sms_code, "field '_smsCodeText'");
    view = finder.findRequiredView(source, R.id.btn_signup, "field 'buttonSignup'");
    target.buttonSignup = finder.castView(view, R.id.btn_signup, "field 'buttonSignup'");
    view = finder.findRequiredView(source, R.id.button_get_sms_code, "field 'buttonGetSmsCode'");
    target.buttonGetSmsCode = finder.castView(view, R.id.button_get_sms_code, "field 'buttonGetSmsCode'");
    view = finder.findRequiredView(source, R.id.checkBoxIsParent, "field 'checkBoxIsParent'");
    target.checkBoxIsParent = finder.castView(view, R.id.checkBoxIsParent, "field 'checkBoxIsParent'");
  }

  /**
   * Nulls every field that inject set, so the activity stops holding references to its views after
   * it is unbound.
   */
  @Override public void reset(T target) {
    target._phoneText = null;
    target._smsCodeText = null;
    target.buttonSignup = null;
    target.buttonGetSmsCode = null;
    target.checkBoxIsParent = null;
  }
}
