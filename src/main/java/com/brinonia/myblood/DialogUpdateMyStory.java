/*
 * Asks the user whether to update their story data or to continue scanning, and returns the choice
 * to the caller as RESULT_OK with a boolean extra. The continue option is hidden unless the
 * current Parse user's profile holds all required values, leaving update as the only choice.
 */
package com.brinonia.myblood;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.utils.Utils;
import com.parse.ParseUser;

public class DialogUpdateMyStory extends AppCompatActivity {
    /* Widgets */
    @BindView(R.id.tvDialogMessage) TextView tvDialogMessage;
    @BindView(R.id.mrlDialogContinue) MaterialRippleLayout mrlDialogContinue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_info);
        ButterKnife.bind(this);
        /* Methods */
        changeViewsFont();
        init();
    }

    @OnClick(R.id.mrlDialogUpdate)
    void update(){
        doFunction(true);
    }

    @OnClick(R.id.mrlDialogContinue)
    void continueScan(){
        doFunction(false);
    }

    /* Methods */
    private void changeViewsFont(){
        /* Text Views */
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDialogMessage);
        // These labels are not bound fields, so they are looked up directly for the font change.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvDialogUpdate));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvDialogContinue));
    }

    private void init(){
        /* Texts */
        tvDialogMessage.setText(getResources().getString(R.string.my_story_update_info_msg)
                + " " + getResources().getString(R.string.my_story_update_info_msg2));

        // Hidden with GONE so the continue view also takes no space in the layout.
        if(!checkDataIfComplete())
            mrlDialogContinue.setVisibility(View.GONE);
    }

    private void doFunction(boolean isToUpdate){
        Intent intent = new Intent();
        // True for update, false for continue; the caller reads it under this literal key.
        intent.putExtra("EXTRAS_IS_TO_UPDATE", isToUpdate);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * False when there is no current user or any value is missing or not positive; for example a
     * weight of 0.0 alone makes it false.
     */
    private boolean checkDataIfComplete(){
        User user = (User)ParseUser.getCurrentUser();
        return user != null && user.getBirthDate() != null && !Utils.isNullOrEmpty(user.getGender()) && user.getBpSystolic() > 0
                && user.getBpDiastolic() > 0 && user.getHeightFeet() > 0 && user.getWeightPounds() > 0.0;
    }
}
