/*
 * Search screen for enterprise contact selection, started for result under request code 7. It
 * reads its title, search text, enterprise list, select model and preselected user names from a
 * Bundle and passes them to an EnterpriseSelectTotalFragment. Confirm behaves differently by
 * select model: "2" and "6" return the fragment's list as JSON under "persion_json_list" and
 * finish. Any other model posts a sticky AddFriendsContactEvent that the picker consumes, and sets
 * a "persion_json" result. Cancel and close post a sticky SearchCloseEvent, so the picker closes
 * too. checkVCard returns a single contact to the caller.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.mofriend.bean.AddFriendsContactEvent;
import com.garnonia.mo.client.module.mofriend.bean.ClearSelectSearchActivityEvent;
import com.garnonia.mo.client.module.mofriend.bean.SearchCloseEvent;
import com.garnonia.mo.client.module.mofriend.fragment.EnterpriseSearchSelectChildFragment;
import com.garnonia.mo.client.module.mofriend.fragment.EnterpriseSelectTotalFragment;
import com.garnonia.mo.client.module.momycenter.activity.EnterpriseInfoActivity;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义企业选人的搜索页面
 */
@Instrumented
public class EnterpriseSelectSearchActivity extends BackActivity implements UiUtilities.FragmentInstallable {
    private List<FriendsContact> selectList = new ArrayList<>();
    private ArrayMap<String, FriendsContact> persionMap = new ArrayMap<>();
    private String jsonDatas;
    private EnterpriseSelectTotalFragment totalFragment;

    private OnClickQueryCancel clickQueryCancel;
    public boolean isPersonCard = false;
    protected ArrayList<String> mMSelectGroupDataListForChild = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // Every argument comes from the extras Bundle that the actionStart overload with arguments
        // builds.
        String titleName = getIntent().getExtras().getString("arg_title_name");
        String type = getIntent().getExtras().getString("arg_select_model");
        ArrayList<EnterpriseInfo> enterpriseInfos = (ArrayList<EnterpriseInfo>) getIntent().getExtras().getSerializable("arg_select_list");
        String scratchContent = getIntent().getExtras().getString("arg_sratch_content");
        isPersonCard = getIntent().getExtras().getBoolean("add_person_card", false);
        // getStringArrayListExtra reads the same Bundle entry, because putExtras merges the Bundle
        // into the intent's extras.
        mMSelectGroupDataListForChild = getIntent().getStringArrayListExtra("arg_group_list");
        // actionStart never puts "arg_fallback", so this is false unless the caller adds it.
        boolean fallback = getIntent().getBooleanExtra("arg_fallback", false);
        setRightImage(R.drawable.contacts_enterprise_details_select);
        setLeftText(R.string.cancel);
        setleftImageVisibility(View.GONE);
        setLeftVisibility(View.VISIBLE);
        this.setRightImageVisibility(View.GONE);
        this.setRightText(getResources().getString(R.string.sure));
        this.setRightTextVisibility(View.VISIBLE);
        this.setRightTextColor(getResources().getColor(R.color.color_cccccc));
        this.setRightTextEnabled(false);
        this.onRightTextClick(false);
        this.setFavoriteUnReadSignVisibility(View.GONE);
        this.setCancleVisibility(View.VISIBLE);
        // This later call overrides the VISIBLE set above, so the left area ends up hidden and
        // only cancel and the disabled "sure" text are shown.
        this.setLeftVisibility(View.GONE);
        if (totalFragment == null) {
            // The field starts null, so each new instance builds the fragment from these intent
            // values.
            totalFragment = EnterpriseSelectTotalFragment.newInstance(titleName, scratchContent, enterpriseInfos, type, mMSelectGroupDataListForChild);
        }
        showFragment(getContentId(), totalFragment);
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    /**
     * Sends no extras.
     */
    public static void actionStart(final Context context) {
        Intent intent = new Intent(context, EnterpriseSelectSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * @param titleName 标题内容
     * @param content 搜索内容
     * @param list 企业列表
     * @param type 选择模式
     * @param mMSelectGroupDataListForChild 已选群组列表
     * @param isPersionConfirm 是否添加名片
     */
    public static void actionStart(final Activity activity, final String titleName, final String content,
                                   final ArrayList<EnterpriseInfo> list, String type, ArrayList<String> mMSelectGroupDataListForChild, boolean isPersionConfirm) {
        Intent intent = new Intent(activity, EnterpriseSelectSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle arg = new Bundle();
        arg.putString("arg_title_name", titleName);
        arg.putString("arg_select_model", type);
        arg.putSerializable("arg_select_list", list);
        arg.putString("arg_sratch_content", content);
        arg.putStringArrayList("arg_group_list", mMSelectGroupDataListForChild);
        arg.putBoolean("add_person_card", isPersionConfirm);
        intent.putExtras(arg);
        // The Bundle keys written here are the ones onCreate reads. The 7 is the request code the
        // picker's onActivityResult checks.
        activity.startActivityForResult(intent, 7);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent. The fragment is not rebuilt, so new arguments take
        // effect only in code that reads getIntent later, such as the type read in onClickRight.
        setIntent(intent);
    }

    public void checkVCard(UiSelectContactData data) {
        // The contact is stored as a Serializable under "persion_json". The picker tells it apart
        // from a list result because getSerializableExtra returns non-null for it.
        Intent intent = new Intent();
        intent.putExtra("persion_json", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    public ArrayMap<String, FriendsContact> getPersions() {
        persionMap.clear();
        // Later entries with the same user name replace earlier ones. The map holds only the
        // current list.
        for (FriendsContact friendsContact : selectList) {
            persionMap.put(friendsContact.getUserName(), friendsContact);
        }
        return persionMap;
    }

    public String getSelectedJsonDatas() {
        Gson gson = new Gson();
        // Serializes the current selectList with Gson; an empty list gives "[]".
        String selecetdJson = gson.toJson(selectList);
        return selecetdJson;
    }

    public void addPersion(FriendsContact friendsContact) {
        selectList.add(friendsContact);
    }

    public void removePersion(FriendsContact friendsContact) {
        selectList.remove(friendsContact);
    }

    @Override
    public void onClickRightImage(View view) {
        EnterpriseInfoActivity.action(this);
    }

    @Override
    public void onClickRight(View view) {
        // Posted sticky, so a subscriber that registers after this point still receives it.
        EventBus.getDefault().postSticky(new ClearSelectSearchActivityEvent(this));
        String type = getIntent().getExtras().getString("arg_select_model");
        // Model "2" is single selection and "6" is multiple, as in the picker's actionStart. Both
        // return the fragment's list as a JSON array and finish this screen.
        if (type.equals("2") || type.equals("6")) {
            if (totalFragment != null) {
                List<FriendsContact> selectList = totalFragment.getSelectList();
                String jsonDatas = new Gson().toJson(selectList);
                Intent intent = new Intent();
                intent.putExtra("persion_json_list", jsonDatas);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            if (totalFragment != null) {
                List<FriendsContact> selectList = totalFragment.getSelectList();
                // The picker subscribes to this sticky event and, when it arrives, replaces its
                // selection, runs confirmContact and finishes. The result set below is still
                // returned to this screen's caller.
                EventBus.getDefault().postSticky(new AddFriendsContactEvent(selectList));
                if (selectList.size() > 0) {
                    String jsonDatas = new Gson().toJson(selectList);
                    Intent intent = new Intent();
                    intent.putExtra("persion_json", jsonDatas);
                    setResult(RESULT_OK, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("persion_json", jsonDatas);
                    setResult(RESULT_OK, intent);
                }
            }
        }
    }

    @Override
    public void onClickLeft(View v) {
        // The sticky SearchCloseEvent finishes the picker as well as this screen.
        EventBus.getDefault().postSticky(new SearchCloseEvent(false));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onBackPressed() {
        if (totalFragment != null) {
            // The fragment handles back first. The default back runs only when it returns false.
            if (!totalFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInstallFragment(Fragment fragment) {
        if (fragment instanceof EnterpriseSearchSelectChildFragment) {
            EnterpriseSearchSelectChildFragment f = ((EnterpriseSearchSelectChildFragment) fragment);
        }
    }

    @Override
    public void onUninstallFragment(Fragment fragment) {
        // Removing a child fragment clears its callback.
        if (fragment instanceof EnterpriseSearchSelectChildFragment) {
            ((EnterpriseSearchSelectChildFragment) fragment).setCallback(null);
        }
    }

    @Override
    public void onClickClose(View view) {
        // Same as onClickLeft: the picker is closed through the sticky event.
        EventBus.getDefault().postSticky(new SearchCloseEvent(false));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        // This activity only posts events and never registers, so no unregister is needed here.
        super.onDestroy();
        if (selectList != null) {
            selectList.clear();
        }
        if (persionMap != null) {
            persionMap.clear();
        }
    }

    /**
     * 将多选框需要注册互动
     */
    public interface OnClickQueryCancel {
        void OnClick(ArrayList<EnterpriseInfo> contactSelectFragment);
    }

    /**
     * Passes the list to the registered listener, and does nothing when setListener was never
     * called or was given null.
     */
    public void postSelectToParent(ArrayList<EnterpriseInfo> contactSelectFragment) {
        if (clickQueryCancel != null) {
            clickQueryCancel.OnClick(contactSelectFragment);
        }
    }

    public void setListener(OnClickQueryCancel clickQueryCancel) {
        // Only one listener is kept; a new call replaces the previous one.
        this.clickQueryCancel = clickQueryCancel;
    }
}
