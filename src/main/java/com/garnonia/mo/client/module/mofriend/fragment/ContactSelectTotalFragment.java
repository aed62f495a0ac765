/*
 * Hosts a drill-down contact picker for a department hierarchy, showing each level as a
 * ContactSelectFragment in one container, tagged with its department id. beanList holds the path
 * from the root to the current level: addContactCard pushes onto it or cuts it back,
 * removeContactCard pops one level, and both rebuild the child fragment from that path. The
 * selection list and the select mode, group list and person-card flag from the arguments go to
 * every child. Children report navigation back through the Callback methods, which replace the
 * selection list, and getSelectList turns the last reported selection into FriendsContact objects.
 * The root level loads once from onActivityCreated, after the view exists.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.bean.HeadLevelBean;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人目录的总的入口--带搜索
 */
@Instrumented
public class ContactSelectTotalFragment extends BaseProgressFragment implements View.OnClickListener, ContactSelectFragment.Callback {
    /**
     * Department id of the level on screen; onContactChange updates it and refeashSearchView uses
     * it as the fragment tag to look up.
     */
    protected String enterpriseId;
    private String enterpriseName;

    protected ViewGroup totalContainer;
    protected TextView errorView;
    protected LinearLayout contact_total_error_layout;

    private boolean isFallback;
    private boolean dataLoaded;
    private String titleName;
    private boolean isPersonCard;
    /**
     * Path from the root department to the current one: index 0 is the root and the last entry is
     * the level on screen.
     */
    private ArrayList<HeadLevelBean> beanList = new ArrayList<HeadLevelBean>();
    /**
     * Selection handed to each child fragment; replaced as a whole by the list a child passes to
     * onContactChange.
     */
    private ArrayList<EnterpriseInfo> selectList = new ArrayList<EnterpriseInfo>();
    private boolean cardMode;
    private String type;
    /**
     * Group data passed unchanged to each child; onCreate overwrites it with the argument, which
     * leaves it null if that argument was not supplied.
     */
    protected ArrayList<String> mMSelectGroupDataListForChild = new ArrayList<String>();



    public static ContactSelectTotalFragment newInstance() {
        return new ContactSelectTotalFragment();
    }

    /**
     * Packs every setting into the arguments Bundle so they survive re-creation; the keys must
     * match those read in onCreate. The group list is stored with putSerializable and read back
     * with getStringArrayList.
     */
    public static ContactSelectTotalFragment newInstance(String enterpriseId, String enterpriseName, String titleName, boolean isFallback, String type, ArrayList<String> data,boolean personList) {
        ContactSelectTotalFragment fragment = new ContactSelectTotalFragment();
        Bundle args = new Bundle();
        args.putString("arg_dept_id", enterpriseId);
        args.putString("arg_dept_name", enterpriseName);
        args.putBoolean("arg_fallback", isFallback);
        args.putString("arg_title_name", titleName);
        args.putString("arg_select_model", type);
        args.putSerializable("arg_group_list", data);
        args.putBoolean("add_person_card",personList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enterpriseId = getArguments().getString("arg_dept_id");
            enterpriseName = getArguments().getString("arg_dept_name");
            isFallback = getArguments().getBoolean("arg_fallback");
            titleName = getArguments().getString("arg_title_name");
            type = getArguments().getString("arg_select_model");
            isPersonCard = getArguments().getBoolean("add_person_card",false);
            // Falls back to a "type" argument when "arg_select_model" is missing or empty.
            if(type == null || TextUtils.isEmpty(type)){
                type = getArguments().getString("type");
            }


            mMSelectGroupDataListForChild =getArguments().getStringArrayList("arg_group_list");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot true, so the returned view is the passed container with the
        // layout added to it.
        View view = inflater.inflate(R.layout.fragment_contact_total, container, true);
        totalContainer = (ViewGroup) view.findViewById(R.id.contact_total_container);
        errorView = (TextView) view.findViewById(R.id.contact_total_error_panel);
        contact_total_error_layout = (LinearLayout) view.findViewById(R.id.contact_total_error_layout);

        //设置顶部statusbar的颜色
        CommStatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.color_353535));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDefaultData();
    }

    /**
     * dataLoaded keeps the root level from being pushed a second time if this runs again on the
     * same instance.
     */
    protected void loadDefaultData() {
        setContentShown(true);
        if (!dataLoaded) {
            addContactCard(enterpriseId, enterpriseName, titleName,selectList,type);
            dataLoaded = true;
        }
    }


    /**
     * Commits an empty transaction, so no fragment is added or removed.
     */
    public void clear() {
        getFragmentManager().beginTransaction().commitAllowingStateLoss();
    }

    /**
     * Returns early without a view or activity, because the container and fragment manager are
     * needed. isRebuilt is computed before addBeanToList changes the path: it is true when the
     * department is already on the path, as when going back to an ancestor or reopening the
     * current level.
     */
    private void addContactCard(String enterpriseId, String enterpriseName, String titleName,ArrayList<EnterpriseInfo> selectList,String type) {
        if (getView() == null || getActivity() == null) {
            return;
        }

        HeadLevelBean bean = new HeadLevelBean();
        bean.setDeptId(enterpriseId);
        bean.setDeptName(enterpriseName);
        boolean isRebuilt = beanList.indexOf(bean) != -1;
        addBeanToList(beanList, bean);

        ContactSelectFragment newFragment = createContactFragment(enterpriseId, enterpriseName, beanList, isRebuilt, selectList,type, mMSelectGroupDataListForChild, isPersonCard);
        addContactCard(newFragment, enterpriseId, enterpriseName, titleName);
    }

    /**
     * Copies each EnterpriseInfo field by field onto a new FriendsContact; returns an empty list
     * when selectList is null or empty.
     */
    public List<FriendsContact> getSelectList() {
        List<FriendsContact> friendsContacts = new ArrayList<FriendsContact>();
        if (selectList != null) {
            for (int i = 0; i < selectList.size(); i++) {
                FriendsContact friendsContact = new FriendsContact();
                EnterpriseInfo enterpriseInfo = selectList.get(i);
                friendsContact.setUsername(enterpriseInfo.username);
                friendsContact.setNickname(enterpriseInfo.nickname);
                friendsContact.setImagePath(enterpriseInfo.imgUrl);
                friendsContact.setDeptName(enterpriseInfo.orgName);
                friendsContact.setCompanyName(enterpriseInfo.companyName);
                friendsContact.setJob(enterpriseInfo.job);
                friendsContacts.add(friendsContact);
            }
        }
        return friendsContacts;
    }

    /**
     * Pops one level: with path [A, B, C] the parent is B, C is removed to leave [A, B], and a
     * rebuilt fragment for B replaces the container content. Returns false and changes nothing at
     * the root (fewer than two entries) or when detached, so the caller can handle back itself.
     */
    public boolean removeContactCard() {
        if (getView() == null || getActivity() == null || beanList == null || beanList.size() < 2) {
            return false;
        }

        HeadLevelBean parentBean = beanList.get(beanList.size() - 2);
        beanList.remove(beanList.size() - 1);
        ContactSelectFragment newFragment = createContactFragment(parentBean.getDeptId(), parentBean.getDeptName(), beanList, true, selectList,type, mMSelectGroupDataListForChild, isPersonCard);
        addContactCard(newFragment, parentBean.getDeptId(), parentBean.getDeptName(), titleName);
        return true;
    }

    /**
     * A detached fragment counts as being at the root, as does a path of zero or one entries.
     */
    public boolean getLevelIsRoot() {
        if (getView() == null || getActivity() == null || beanList == null || beanList.size() <= 1) {
            return true;
        }
        return false;
    }

    /**
     * If the bean is already on the path (by equals), every entry after it is removed; otherwise
     * it is appended. Example: [A, B, C] with B gives [A, B], and with D gives [A, B, C, D].
     * indexOf is evaluated again on each loop pass but stays the same, because only later entries
     * are removed.
     */
    private List<HeadLevelBean> addBeanToList(List<HeadLevelBean> beanList, HeadLevelBean bean) {
        if (beanList.indexOf(bean) != -1) {
            for (int i = beanList.size() - 1; i >= beanList.indexOf(bean) + 1; i--) {
                beanList.remove(i);
            }
        } else {
            beanList.add(bean);
        }

        return beanList;
    }


    /**
     * Overridable factory; it hands the caller's beanList and selectList objects to newInstance.
     */
    protected ContactSelectFragment createContactFragment(String enterpriseId, String enterpriseName,
                                                          ArrayList<HeadLevelBean> beanList,
                                                          boolean isRebuilt,
                                                          ArrayList<EnterpriseInfo> selectList,
                                                          String type, ArrayList<String> data,boolean personList) {
        return ContactSelectFragment.newInstance(enterpriseId, enterpriseName, beanList, isRebuilt, selectList,type, data,personList);
    }


    /**
     * Sets the title only when no fragment with this tag was already present, going by
     * addFragment's return value.
     */
    protected void addContactCard(Fragment fragment, String enterpriseId, String extraArg, String titleName) {
        if (addFragment(R.id.contact_total_container, fragment, enterpriseId)) {
            getActivity().setTitle(titleName);
        }
    }

    /**
     * Removes any fragment already holding the tag, then replaces the container content with the
     * new fragment under that tag, so at most one fragment added here carries a given department
     * id. commitAllowingStateLoss lets this run after state is saved, though the change may then
     * be lost on restore. Returns true only when no fragment had the tag.
     */
    protected boolean addFragment(int containerViewId, Fragment fragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment newFragment = getFragmentManager().findFragmentByTag(tag);

        if (newFragment != null) {
            ft.remove(newFragment);
        }
        ft.replace(containerViewId, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        return newFragment == null;
    }

    /**
     * Both methods only read the fragment's activity and change nothing.
     */
    private void setTarget(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
    }

    private void setResult(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
    }

    /**
     * Removes the fragment with the given tag, optionally with a slide-out-to-right animation;
     * does nothing if no fragment has that tag.
     */
    private void removeFragment(String tag, boolean withCustomAnimation) {
        Fragment f = getFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (withCustomAnimation) {
                ft.setCustomAnimations(android.R.anim.slide_in_left, R.anim.slide_out_to_right);
            }
            ft.remove(f);
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * 点击进入子部门
     *
     * @param id
     * @param name
     */
    @Override
    public void onContactChange(String id, String name, ArrayList<EnterpriseInfo> selectList) {

        // Stores the child's selection and the new department id before pushing, so the next child
        // gets the updated list and refeashSearchView can find it by tag.
        this.selectList = selectList;
        this.enterpriseId = id;
        addContactCard(id, name,titleName,selectList,type);
    }


    /**
     * 点击进入个人详情页
     *
     * @param id
     * @param name
     */
    @Override
    public void onContactDetailChange(String id, String name, ArrayList<EnterpriseInfo> selectList) {
        // Passes true as an extra flag to the person page.
        PersonInfoActivity.actionStart(getActivity(), id,true);
    }

    /**
     * 父类的方法, 处理返回事件
     */
    @Override
    public boolean onBackPressed() {
        // isCardMode returns false here, so back is not consumed and the caller handles it.
        boolean retValue = true;
        if (isCardMode()) {
            change2ListMode(true);
        } else {
            retValue = false;
        }
        return retValue;
    }

    public boolean isCardMode() {
        return false;

    }

    private void updateCurrentFragmentState() {
    }


    /**
     * Forwards the refresh only when a fragment tagged with the current enterpriseId exists and
     * this fragment's view is present.
     */
    public void refeashSearchView() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        EnterpriseSearchSelectChildFragment fragment = (EnterpriseSearchSelectChildFragment) getFragmentManager().findFragmentByTag(enterpriseId);
        if (fragment != null && getView() != null) {
            fragment.refeashSearchView();
        }

    }

    /**
     * 实现了点击事件的处理
     */
    @Override
    public void onClick(final View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ContactSelectTotalFragment.class);
        final int id = v.getId();
            // Only the first click in list mode does anything: it sets cardMode and logs an
            // address-book analytics event. Later clicks do nothing until change2ListMode clears
            // the flag.
            if(!cardMode){
            cardMode = true;
            change2CardMode();
            ArrayMap<String, Object> umData = new ArrayMap<>();
            umData.put(getString(R.string.label_address_book_click_into), MoTCAgent.getUmValue());
            MoTCAgent.onEvent(getActivity(), getString(R.string.event_address_book), getString(R.string.label_address_book_click_into), umData);
        }
    }


    /**
     * With animation, cardMode stays true until the fade-out on the container ends, so clicks
     * during the fade still see card mode; without animation it is cleared at once.
     */
    public void change2ListMode(boolean withAnimation) {
        final FragmentActivity context = getActivity();

        if (withAnimation) {
            Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateCurrentFragmentState();
                    cardMode = false;
                }
            });
            totalContainer.startAnimation(fadeOut);
        } else {
            updateCurrentFragmentState();
            cardMode = false;
        }
    }




    private void change2CardMode() {
    }

    public void clear2top() {
    }

    public void addFragment2(String tag, String arg) {
    }


    /**
     * Shows a progress dialog before the background work, then dismisses it and shows a failure
     * toast when the result is null.
     */
    private static class FetchJidTask extends AsyncTask<Void, Void, ArrayList<String>> {

        private CommonProgressDialog dialog;
        private Activity activity;
        private List<String> uids;

        public FetchJidTask(Activity activity, List<String> uids) {
            this.activity = activity;
            this.uids = uids;
        }

        @Override
        protected void onPreExecute() {
            // 准备创建
            dialog = new CommonProgressDialog(activity);
            dialog.setMessage(R.string.quick_create_group_pre_tip);
            dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Joins the ids with ';' and trims the trailing separator, so ["a", "b"] becomes
            // "a;b".
            long start = SystemClock.uptimeMillis();
            StringBuilder jids1 = new StringBuilder();
            for (String uid : uids) {
                jids1.append(uid).append(";");
            }
            jids1.delete(jids1.length() - 1, jids1.length());
            long end = SystemClock.uptimeMillis();
            // 至少操作2s
            long time = 2000 - (end - start);
            time = Math.max(0, time);
            if (time > 0) {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                }
            }
            // A null result takes the failure branch in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> jids) {
            UiUtilities.dismissDialog(dialog);
            if (jids == null) {
                Toast.makeText(activity, R.string.quick_create_group_pre_failed, Toast.LENGTH_LONG).show();
            }
        }

    }


    public boolean isShowCreateGroupMenu() {
        return false;

    }

    public void onCreateGroup() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels timer only when it is set.
        if(timer != null){
            timer.cancel();
        }

    }

}
