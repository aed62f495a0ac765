/*
 * Shows a business card for a FriendsContact passed in the launching intent and returns it to the
 * caller with the user's edits. The name, title, company, mobile, email and address views are
 * filled from the contact. The done button copies the mobile, email and address back and finishes
 * with RESULT_OK. On each open, a tip dialog appears until the user picks the option that turns it
 * off in Preferences.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.commons.share.CardShareDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

/**
 * 编辑名片
 * 
 */
@Instrumented
public class BusinessCardEditActivity extends BackActivity {

    /**
     * Key used both for the contact passed in by actionForResult and for the contact returned in
     * the result intent.
     */
    public static String PARAM_FRIEND_CONTACT = "friend_contact";

    private TextView nameView;
    private TextView companyView;
    private TextView orgView;
    private EditText telphoneView;
    private EditText faxView;
    private TextView switchboardView;
    private EditText moblieView;
    private EditText emailView;
    private EditText zipCodeView;
    private EditText addressView;
    private EditText ipTel;
    private TextView titleView;

    private FriendsContact friendsContact;

    /**
     * Opens the editor for a result; the caller receives it under requestCode, with the contact
     * stored under PARAM_FRIEND_CONTACT.
     */
    public static void actionForResult(Activity activity, int requestCode, FriendsContact friendsContact) {
        Intent intent = new Intent(activity, BusinessCardEditActivity.class);
        intent.putExtra(PARAM_FRIEND_CONTACT, friendsContact);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card_edit);
        setRightTextVisibility(View.VISIBLE);
        setRightText(R.string.action_done);

        setLeftVisibility(View.VISIBLE);
        setLeftIcon(0);
        setLeftText(R.string.cp_cancel);

        // The contact is read as a Serializable extra and is null if the caller put none; initData
        // and onClickRight both check for null. It must be read before initData runs, and initView
        // must run before initData because initData writes into the bound views.
        friendsContact = (FriendsContact) getIntent().getSerializableExtra(PARAM_FRIEND_CONTACT);
        initView();
        initData();

        showAlert();

        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    private void initData() {
        if (friendsContact != null) {
            // Both the name and the title view show the nickname; company shows the department
            // name and address shows the region.
            nameView.setText(friendsContact.getNickname());
            titleView.setText(friendsContact.getNickname());
            companyView.setText(friendsContact.getDeptName());
            moblieView.setText(friendsContact.getMobilePhone());
            emailView.setText(friendsContact.getEmail());
            addressView.setText(friendsContact.getRegion());
        }
    }

    private void initView() {
        nameView = (TextView) findViewById(R.id.card_user_name);
        titleView = (TextView) findViewById(R.id.card_user_title);

        companyView = (TextView) findViewById(R.id.card_user_company);
        orgView = (TextView) findViewById(R.id.card_org);
        switchboardView = (TextView) findViewById(R.id.card_switchboard);

        zipCodeView = (EditText) findViewById(R.id.card_zip_code_edit);
        moblieView = (EditText) findViewById(R.id.card_moblie_edit);
        telphoneView = (EditText) findViewById(R.id.card_telphone_edit);
        faxView = (EditText) findViewById(R.id.card_fax_edit);
        emailView = (EditText) findViewById(R.id.card_email_edit);
        addressView = (EditText) findViewById(R.id.card_address_edit);
        ipTel = (EditText) findViewById(R.id.card_switch_phone_edit);
    }

    @Override
    public void onClickRight(View v) {
        // The result carries the contact read from the intent with the edited mobile, email and
        // address copied back into it.
        if (friendsContact != null) {
            friendsContact.setMobilePhone(moblieView.getText().toString());
            friendsContact.setEmail(emailView.getText().toString());
            friendsContact.setRegion(addressView.getText().toString());
        }
        // With no contact in the intent, RESULT_OK is still returned, with a null extra under the
        // same key.
        setResult(RESULT_OK, new Intent().putExtra(PARAM_FRIEND_CONTACT, friendsContact));
        finish();
    }

    private void showAlert() {
        // 判断是否显示名片编辑提示
        if (Preferences.Factory.getInstance(BusinessCardEditActivity.this).isShowBusinessCardEditPopup()) {
            CardShareDialog dialog = new CardShareDialog(this);
            dialog.setRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, BusinessCardEditActivity.class);
                    MoTCAgent.onEvent(BusinessCardEditActivity.this,
                            getString(R.string.event_user_center_detail),
                            getString(R.string.label_user_personal_mycard_confirm));
                }
            });
            dialog.setLeftListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, BusinessCardEditActivity.class);
                    MoTCAgent.onEvent(BusinessCardEditActivity.this,
                            getString(R.string.event_user_center_detail),
                            getString(R.string.label_user_personal_mycard_no_remind));
                    // 不再显示名片编辑提示
                    Preferences.Factory.getInstance(BusinessCardEditActivity.this).setShowBusinessCardEditPopup(false);
                }
            });
            dialog.show();
            // Touches outside the dialog no longer cancel it; this is set after show().
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
