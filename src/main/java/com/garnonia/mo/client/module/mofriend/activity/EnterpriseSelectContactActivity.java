/*
 * Enterprise address-book contact picker. onCreate takes the first root organization from
 * EnterprisePresenter, sets up a header whose confirm button starts disabled, and shows a
 * ContactSelectTotalFragment that handles browsing and selection. A selection reaches selectList
 * in one of three ways: the fragment's list on confirm, a sticky AddFriendsContactEvent from the
 * search screen, or a request-7 result. After onCreate, each one rebuilds mselectMember through
 * initClickData and then calls the confirmContact hook. A sticky SearchCloseEvent closes the
 * screen, and onDestroy drops all sticky events and clears the selection.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mofriend.bean.AddFriendsContactEvent;
import com.garnonia.mo.client.module.mofriend.bean.SearchCloseEvent;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.module.mofriend.fragment.ContactSelectFragment;
import com.garnonia.mo.client.module.mofriend.fragment.ContactSelectTotalFragment;
import com.garnonia.mo.client.module.momycenter.activity.EnterpriseInfoActivity;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 企业通讯录 自定义选择联系人界面
 */
@Instrumented
public class EnterpriseSelectContactActivity extends BackActivity
        implements UiUtilities.FragmentInstallable {
    protected CommonProgressDialog progressDialog;

    /**
     * The current selection. It is replaced as a whole on confirm, by the sticky
     * AddFriendsContactEvent, or by a list result, and each replacement is followed by
     * initClickData.
     */
    protected List<FriendsContact> selectList = new ArrayList<>();
    private ArrayMap<String, FriendsContact> persionMap = new ArrayMap<>();
    private String jsonDatas;
    /**
     * Starts as NOT_LIMIT. onCreate changes it only when the select model equals one of the two
     * known constants, so any other model keeps this default.
     */
    protected String chatType = SelectContactCreateChatNewActivity.NOT_LIMIT;
    private ContactSelectTotalFragment totalFragment;
    protected String type = "";
    protected ArrayList<UiSelectContactData> mUiContact;
    protected ArrayList<UiSelectContactData> mselectMember = new ArrayList<>();
    /**
     * User names that are already selected, read from the "arg_group_list" extra in onCreate and
     * passed to the fragment. If that extra is absent, the read gives null.
     */
    protected ArrayList<String> mMSelectGroupDataListForChild = new ArrayList<>();
    private static Activity activity;
    protected boolean isPersonCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Without root organization data, no fragment is shown and no EventBus registration
        // happens. totalFragment then stays null, so back, left and confirm either just finish or
        // do nothing.
        if (EnterprisePresenter.getInstance().getEnterpriseAddressRootData() != null && EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body.size() > 0) {
            EnterpriseInfo e = EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body.get(0);
            String deptId = e.orgId;
            String deptName = e.orgName;
            String titleName = getIntent().getStringExtra("arg_title_name");
            type = getIntent().getStringExtra("arg_select_model");
            boolean fallback = getIntent().getBooleanExtra("arg_fallback", false);
            mMSelectGroupDataListForChild = getIntent().getStringArrayListExtra("arg_group_list");

            initHeader();
            initBusinessDatas();
            // Only an exact match with NOT_LIMIT or CHAT_LIMIT changes chatType. A null or unknown
            // model leaves it as it was.
            if (!TextUtils.isEmpty(type) && SelectContactCreateChatNewActivity.NOT_LIMIT.equals(type)) {
                chatType = SelectContactCreateChatNewActivity.NOT_LIMIT;
            } else if (!TextUtils.isEmpty(type) && SelectContactCreateChatNewActivity.CHAT_LIMIT.equals(type)) {
                chatType = SelectContactCreateChatNewActivity.CHAT_LIMIT;
            }

            // A title extra always wins. Without one, NOT_LIMIT gives email_groupchat_im,
            // CHAT_LIMIT gives chat_secret_title, and a null or other model falls through to
            // chat_enterprise_select.
            if (TextUtils.isEmpty(titleName)) {
                if (!TextUtils.isEmpty(type) && SelectContactCreateChatNewActivity.NOT_LIMIT.equals(type)) {
                    titleName = getResources().getString(R.string.email_groupchat_im);

                } else if (!TextUtils.isEmpty(type) && SelectContactCreateChatNewActivity.CHAT_LIMIT.equals(type)) {
                    titleName = getResources().getString(R.string.chat_secret_title);

                } else {
                    titleName = getResources().getString(R.string.chat_enterprise_select);
                }
            }
            // After the activity is recreated, the fragment manager restores the earlier fragment
            // into this container, so that one is reused rather than a second one being created.
            totalFragment = (ContactSelectTotalFragment) getSupportFragmentManager()
                    .findFragmentById(getContentId());
            if (totalFragment == null) {
                totalFragment = ContactSelectTotalFragment.newInstance(deptId, deptName, titleName,
                        fallback, type, mMSelectGroupDataListForChild, isPersonCard);
            }
            showFragment(getContentId(), totalFragment);
            // Registering twice would make EventBus throw, so registration is checked first.
            // Registering here is what delivers any pending sticky AddFriendsContactEvent or
            // SearchCloseEvent at once.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            ActivityInfo.endTraceActivity(getClass().getName());
        } else {
            ActivityInfo.endTraceActivity(getClass().getName());
        }
    }

    /**
     * Sends no extras, so onCreate uses the default enterprise title and keeps chatType at
     * NOT_LIMIT. REORDER_TO_FRONT brings an existing instance forward, which then gets onNewIntent
     * instead of onCreate.
     */
    public static void actionStart(final Context context) {
        Intent intent = new Intent(context, EnterpriseSelectContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * 选人页面跳入
     */
    //    titleName : 标题内容
    //    selectModel : 2 : 单选 ; 6:多选;
    public static void actionStart(final Activity activity, final String deptId, final String deptName,
                                   final String titleName, boolean fallback, String selectModel, ArrayList<UiSelectContactData> selectList) {
        // The department id and name are put into the intent, but onCreate starts from the first
        // root organization; only onNewIntent reads them.
        Intent intent = new Intent(activity, EnterpriseSelectContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        EnterpriseSelectContactActivity.activity = activity;
        intent.putExtra("arg_dept_id", deptId);
        intent.putExtra("arg_dept_name", deptName);
        intent.putExtra("arg_fallback", fallback);
        intent.putExtra("arg_title_name", titleName);
        intent.putExtra("arg_select_model", selectModel);

        Bundle arg = new Bundle();
        // The user names of this list go in under the same key that onCreate reads with
        // getStringArrayListExtra.
        ArrayList<String> userNames = null;
        // A null selectList leaves userNames null, so onCreate reads a null group list.
        if (selectList != null) {
            userNames = new ArrayList<>();
            for (UiSelectContactData data : selectList) {
                userNames.add(data.fc.getUserName());
            }
        }
        arg.putStringArrayList("arg_group_list", userNames);
        intent.putExtras(arg);

        // The caller gets this screen's result under request code 7.
        activity.startActivityForResult(intent, 7);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newer intent rather than the one from
        // onCreate.
        setIntent(intent);
        String deptId = intent.getStringExtra("arg_dept_id");
        String deptName = intent.getStringExtra("arg_dept_name");
        if (totalFragment != null) {
            // Both values are needed. With an id and a name, the fragment's level stack is cleared
            // to the top and that department is pushed; if either is null, the current view stays
            // as it is.
            if (deptId != null && deptName != null) {
                totalFragment.clear2top();
                totalFragment.addFragment2(deptId, deptName);

            }
        }
    }

    /**
     * Shows cancel and a grey, disabled "sure" text on the right. The left button and the right
     * image are hidden.
     */
    private void initHeader() {
        this.setCancleVisibility(View.VISIBLE);
        this.setLeftVisibility(View.GONE);
        this.setRightImage(R.drawable.contacts_enterprise_details);
        this.setRightImageVisibility(View.GONE);
        this.setRightText(getResources().getString(R.string.sure));
        this.setRightTextVisibility(View.VISIBLE);
        this.setRightTextColor(getResources().getColor(R.color.color_cccccc));
        this.setRightTextEnabled(false);
        this.onRightTextClick(false);

        this.setFavoriteUnReadSignVisibility(View.GONE);

    }

    /**
     * Empty hook that onCreate calls after the header is set up and before the fragment is
     * created.
     */
    public void initBusinessDatas() {

    }

    /**
     * Keyed by user name, so two contacts with the same user name keep only the later one. The map
     * is rebuilt from selectList on each call, so it holds only the current selection.
     */
    public ArrayMap<String, FriendsContact> getPersions() {
        persionMap.clear();
        for (FriendsContact friendsContact : selectList) {
            persionMap.put(friendsContact.getUserName(), friendsContact);
        }
        return persionMap;
    }

    /**
     * Serializes the current selectList with Gson; an empty list gives "[]".
     */
    public String getSelectedJsonDatas() {
        Gson gson = new Gson();
        String selecetdJson = gson.toJson(selectList);
        return selecetdJson;
    }

    public void addPersion(FriendsContact friendsContact) {
        // No duplicate check here; getPersions later collapses entries that share a user name.
        selectList.add(friendsContact);
    }

    public void removePersion(FriendsContact friendsContact) {
        // List.remove drops only the first element equal to the argument.
        selectList.remove(friendsContact);
    }

    @Override
    public void onClickRightImage(View view) {
        // Opens the enterprise info screen. initHeader keeps the right image hidden.
        EnterpriseInfoActivity.action(this);
    }

    @Override
    public void onClickRight(View view) {
        // Nothing happens until the fragment exists. The fragment's list becomes selectList,
        // mselectMember is rebuilt, and the confirmContact hook runs before the result JSON is set
        // under "persion_json". The screen is not finished here.
        if (totalFragment != null) {
            selectList = totalFragment.getSelectList();
            initClickData();
            confirmContact();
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

    protected void refeashSearchView() {
        // Needs totalFragment, which is only created when root organization data was present.
        totalFragment.refeashSearchView();
    }

    @Override
    public void onClickLeft(View v) {
        if (totalFragment != null) {
            // At the root level, finish. Deeper, removeContactCard runs first, and the screen
            // finishes only if it returns false.
            if (totalFragment.getLevelIsRoot()) {
                finish();
            } else {
                if (!totalFragment.removeContactCard())
                    finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Rebuilds mselectMember from selectList on each call, so it reflects only the current
     * selection. Whether duplicates are skipped depends on UiSelectContactData.equals.
     */
    protected void initClickData() {
        mselectMember.clear();
        JidManipulator manipulator = JidManipulator.Factory.create();
        for (int i = 0; i < selectList.size(); i++) {
            FriendsContact friendsContact = selectList.get(i);
            UiSelectContactData data = new UiSelectContactData();
            // The jid field gets only the user-name part that JidManipulator takes from the
            // contact's full user name.
            data.jid = manipulator.getUsername(friendsContact.getUserName());
            data.display = friendsContact.getNickname();
            data.headImageUrl = friendsContact.getImagePath();
            data.fc = friendsContact;
            data.fc.setSex(friendsContact.getSex());
            if (!mselectMember.contains(data)) {
                mselectMember.add(data);
            }
        }
    }

    /**
     * Empty hook run after mselectMember is rebuilt, in each selection path.
     */
    protected void confirmContact() {

    }

    /**
     * 初始化顶部私密提示view
     */
    private void initShowNoticeView() {
        // A ViewStub can be inflated only once; after that, its id no longer finds it, so the null
        // check lets this run again without inflating twice.
        if ("5".equals(chatType)) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.select_contact_private_notice);
            if (viewStub != null) {
                viewStub.inflate();
            }
            TextView tv = (TextView) findViewById(R.id.contact_private_notice);
            tv.setText(ChatUtil.getChatLimitNotify(R.string.contact_secrct_noticetxt));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void ononMoonStickyEvent(AddFriendsContactEvent addFriendsContactEvent) {
        this.selectList = addFriendsContactEvent.getSelectList();
        selectList = getSelectList();
        initClickData();
        confirmContact();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void ononCloseStickyEvent(SearchCloseEvent searchCloseEvent) {
        // The screen finishes whatever value the event carries.
        searchCloseEvent.isClose();
        finish();
    }

    public List<FriendsContact> getSelectList() {
        return selectList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onBackPressed() {
        if (totalFragment != null) {
            // The fragment handles back first, for example to step up a level. The activity's
            // default back runs only when the fragment returns false.
            if (!totalFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInstallFragment(Fragment fragment) {
        // Each child ContactSelectFragment reports to totalFragment. onUninstallFragment clears
        // that link when the child is removed.
        if (fragment instanceof ContactSelectFragment) {
            ((ContactSelectFragment) fragment).setCallback(totalFragment);
        }
    }

    @Override
    public void onUninstallFragment(Fragment fragment) {
        if (fragment instanceof ContactSelectFragment) {
            ((ContactSelectFragment) fragment).setCallback(null);
        }
    }

    protected int getCreateGroupChatTips() {
        // Picks loading_create_secrctgroup_tip only when chatType equals "5", otherwise
        // group_detail_joining. It differs from the next method only in that default.
        return "5".equals(chatType)
                ? R.string.loading_create_secrctgroup_tip : R.string.group_detail_joining;
    }

    //获取创建群组的菊花框提示语，普通群聊及其他是loading_create_group_tip，私密群组为loading_create_secrctgroup_tip
    protected int getCurrentCreateGroupProgressTips() {
        return "5".equals(chatType)
                ? R.string.loading_create_secrctgroup_tip : R.string.loading_create_group_tip;
    }

    @Override
    public void onClickClose(View view) {
        finish();
    }

    /**
     * Hook that onActivityResult calls with a single contact from the search screen. Here it takes
     * no action and returns false.
     */
    public boolean checkVCard(UiSelectContactData data) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 matches the code EnterpriseSelectSearchActivity.actionStart uses.
        if (requestCode == 7) {
            if (resultCode == RESULT_OK && data != null) {
                // A single contact comes back as a Serializable under "persion_json", which the
                // search screen's checkVCard sets.
                UiSelectContactData persionJson = (UiSelectContactData) data
                        .getSerializableExtra("persion_json");
                if (persionJson != null) {
                    checkVCard(persionJson);
                } else {
                    // Otherwise a JSON array under "persion_json_list", set by the search screen
                    // for select models "2" and "6", replaces the whole selection.
                    String jsonDatas = data.getStringExtra("persion_json_list");
                    Gson gp = new Gson();
                    selectList = gp.fromJson(jsonDatas, new TypeToken<List<FriendsContact>>() {
                    }.getType());
                    selectList = getSelectList();
                    initClickData();
                    confirmContact();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes sticky events of every type from the default bus, so a later instance does not
        // get a stale AddFriendsContactEvent or SearchCloseEvent on register and finish at once.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        if (selectList != null) {
            selectList.clear();
        }
        if (persionMap != null) {
            persionMap.clear();
        }
        // Clears the static reference that the actionStart overload with extras set.
        activity = null;
    }
}
