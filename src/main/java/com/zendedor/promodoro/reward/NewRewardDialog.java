/*
 * Collects a reward's name, gold amount and detail in a dialog and checks them. On confirm it
 * builds a RewardPlan stamped with the current time, marked not synced and owned by
 * MainActivity.currentParent. It saves the plan locally, hands it to the registered listener and
 * closes. The plan is saved whether or not a listener is set. The listener has to be set before
 * the confirm tap for the caller to learn of the new plan.
 */
package com.zendedor.promodoro.reward;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.RewardPlan;

public class NewRewardDialog extends DialogFragment {
    EditText editTextRewardName, editTextRewardGold, editTextRewardDetail;
    Button buttonConfirm, buttonCancel;
    NewRewardDialogListener newRewardDialogListener;
    /**
     * The callback receives the plan after it has already been saved.
     */
    public interface NewRewardDialogListener{
        void OnOK(RewardPlan rewardPlan);
    }
    public void setNewRewardDialogListener(NewRewardDialogListener newRewardDialogListener){
        this.newRewardDialogListener = newRewardDialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_new_reward, container);
        editTextRewardName = (EditText)view.findViewById(R.id.editTextRewardName);
        editTextRewardGold = (EditText)view.findViewById(R.id.editTextRewardGold);
        editTextRewardDetail = (EditText)view.findViewById(R.id.editTextRewardDetail);
        buttonConfirm = (Button)view.findViewById(R.id.buttonConfirm);
        buttonCancel = (Button)view.findViewById(R.id.buttonCancel);
        buttonConfirm.setOnClickListener(btnListener);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // title
        getDialog().setTitle(R.string.add_new_reward);
        return view;
    }

    /**
     * If validate() fails, nothing is built or saved and the dialog stays open with the field
     * errors showing.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validate()){
                RewardPlan rewardPlan = new RewardPlan();
                rewardPlan.setName(editTextRewardName.getText().toString());
                rewardPlan.setStartTime(DateHelper.now());
                rewardPlan.setDetail(editTextRewardDetail.getText().toString());
                // validate() has checked that gold parses as an int.
                rewardPlan.setGold(Integer.valueOf(editTextRewardGold.getText().toString()));
                rewardPlan.setSyncStatus(Constant.ITEM_NOT_SYNCED);
                // The owner is read from a static field on MainActivity at the moment of the tap,
                // not when the dialog is created.
                rewardPlan.setParent(MainActivity.currentParent);
                rewardPlan.save();

                // The callback runs before dismiss(), so the listener can reload its list while
                // the dialog is still attached.
                if (newRewardDialogListener != null){
                    newRewardDialogListener.OnOK(rewardPlan);
                }

                dismiss();
            }

        }
    };

    /**
     * Checks every field without stopping at the first failure, so all errors appear at once; the
     * detail field is never checked and may be empty. Example: name "" and gold "abc" mark both
     * fields and return false.
     */
    public boolean validate() {
        boolean valid = true;

        String rewardName = editTextRewardName.getText().toString();
        if (rewardName.isEmpty() ) {
            editTextRewardName.setError(getResources().getString(R.string.empty_name));
            valid = false;
        } else {
            editTextRewardName.setError(null);
        }

        String gold = editTextRewardGold.getText().toString();
        if (gold.isEmpty() ) {
            editTextRewardGold.setError(getResources().getString(R.string.empty_name));
            valid = false;
        } else {
            try {
                // The parsed value is thrown away; this only tests that the text parses. Negative
                // input such as "-5" passes.
                Integer.valueOf(gold);
                editTextRewardGold.setError(null);
            } catch (NumberFormatException e) {
                // Too large for an int.
                editTextRewardGold.setError(getResources().getString(R.string.invalid_gold));
                valid = false;
            }
        }

        return valid;
    }
}
