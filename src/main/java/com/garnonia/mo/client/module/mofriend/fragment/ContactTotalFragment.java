/*
 * Hosts a drill-down browser for a department hierarchy, showing each level as a ContactFragment
 * in one container, tagged with its department id. beanList keeps the path from the root to the
 * current level. When a child reports a department through onContactChange, addContactCard pushes
 * it onto the path or cuts the path back to it, and removeContactCard pops one level and rebuilds
 * the parent's fragment from the path. The window title follows the department name shown, and
 * tapping a person opens PersonInfoActivity. The root level loads once from onActivityCreated,
 * after the view exists.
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
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.bean.HeadLevelBean;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人目录的总的入口
 */
@Instrumented
public class ContactTotalFragment extends BaseProgressFragment implements View.OnClickListener, ContactFragment.Callback {
    /**
     * Root department id from the arguments; unlike the select host, navigation does not update
     * it.
     */
    private String enterpriseId;
    private String enterpriseName;

    protected ViewGroup totalContainer;
    protected TextView errorView;
    protected LinearLayout contact_total_error_layout;

    private boolean isFallback;
    private boolean dataLoaded;
    /**
     * Path from the root to the current department; index 0 is the root and the last entry is on
     * screen.
     */
    private ArrayList<HeadLevelBean> beanList = new ArrayList<HeadLevelBean>();
    private boolean cardMode;

    public static ContactTotalFragment newInstance() {
        return new ContactTotalFragment();
    }

    /**
     * The Bundle keys must match those read in onCreate.
     */
    public static ContactTotalFragment newInstance(String enterpriseId, String enterpriseName, boolean isFallback) {
        ContactTotalFragment fragment = new ContactTotalFragment();
        Bundle args = new Bundle();
        args.putString("arg_dept_id", enterpriseId);
        args.putString("arg_dept_name", enterpriseName);
        args.putBoolean("arg_fallback", isFallback);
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
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot true, so the returned view is the passed container with the
        // layout added.
        View view = inflater.inflate(R.layout.fragment_contact_total, container, true);
        totalContainer = (ViewGroup) view.findViewById(R.id.contact_total_container);
        errorView = (TextView) view.findViewById(R.id.contact_total_error_panel);
        contact_total_error_layout = (LinearLayout) view.findViewById(R.id.contact_total_error_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDefaultData();
    }

    /**
     * dataLoaded keeps the root from being pushed again if this runs twice on the same instance.
     */
    protected void loadDefaultData() {
        setContentShown(true);
        if (!dataLoaded) {
            addContactCard(enterpriseId, enterpriseName);
            dataLoaded = true;
        }
    }

    /**
     * Commits an empty transaction, so no fragment changes.
     */
    public void clear() {
        getFragmentManager().beginTransaction().commitAllowingStateLoss();
    }

    /**
     * Needs a view and activity, otherwise it does nothing. isRebuilt is read before addBeanToList
     * changes the path, so it is true only when the department was already on the path, as when
     * going back to an ancestor.
     */
    private void addContactCard(String enterpriseId, String enterpriseName) {
        if (getView() == null || getActivity() == null) {
            return;
        }

        HeadLevelBean bean = new HeadLevelBean();
        bean.setDeptId(enterpriseId);
        bean.setDeptName(enterpriseName);
        boolean isRebuilt = beanList.indexOf(bean) != -1;
        addBeanToList(beanList, bean);

        ContactFragment newFragment = createContactFragment(enterpriseId, enterpriseName, beanList, isRebuilt);
        addContactCard(newFragment, enterpriseId, enterpriseName);
    }

    /**
     * Pops one level: [A, B, C] becomes [A, B] and a rebuilt fragment for B replaces the container
     * content. Returns false without changes at the root or when detached, leaving back handling
     * to the caller.
     */
    public boolean removeContactCard() {
        if (getView() == null || getActivity() == null || beanList == null || beanList.size() < 2) {
            return false;
        }

        HeadLevelBean parentBean = beanList.get(beanList.size() - 2);
        beanList.remove(beanList.size() - 1);
        ContactFragment newFragment = createContactFragment(parentBean.getDeptId(), parentBean.getDeptName(), beanList, true);
        addContactCard(newFragment, parentBean.getDeptId(), parentBean.getDeptName());
        return true;
    }

    /**
     * A detached fragment, or a path of zero or one entries, counts as the root.
     */
    public boolean getLevelIsRoot() {
        if (getView() == null || getActivity() == null || beanList == null || beanList.size() <= 1) {
            return true;
        }
        return false;
    }

    /**
     * An existing bean (by equals) cuts off every entry after it; a new one is appended. [A, B, C]
     * with B gives [A, B], and with D gives [A, B, C, D].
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


    protected ContactFragment createContactFragment(String enterpriseId, String enterpriseName,
                                                    ArrayList<HeadLevelBean> beanList,
                                                    boolean isRebuilt) {
        return ContactFragment.newInstance(enterpriseId, enterpriseName, beanList, isRebuilt);
    }

    /**
     * Builds the child without the path list; setTarget reads the fragment's activity and changes
     * nothing.
     */
    private void addContactCard(String enterpriseId, String enterpriseName, boolean isRebuilt) {
        if (getView() == null || getActivity() == null) {
            return;
        }
        ContactFragment newFragment = createContactFragment(enterpriseId, enterpriseName, isRebuilt);
        setTarget(newFragment);

        addContactCard(newFragment, enterpriseId, enterpriseName);
    }

    protected ContactFragment createContactFragment(String enterpriseId, String enterpriseName, boolean isRebuilt) {
        // The first flag passed is the inverse of isRebuilt: (false, true) when rebuilt, (true,
        // false) otherwise.
        return ContactFragment.newInstance(enterpriseId, enterpriseName, !isRebuilt, isRebuilt);
    }


    /**
     * The department name becomes the title only when no fragment already had this tag.
     */
    protected void addContactCard(Fragment fragment, String enterpriseId, String extraArg) {
        if (addFragment(R.id.contact_total_container, fragment, enterpriseId)) {
            getActivity().setTitle(extraArg);
        }
    }

    /**
     * Removes any fragment already holding the tag, then replaces the container content with the
     * new fragment under that tag. commitAllowingStateLoss allows this after state is saved,
     * though the change may then be lost on restore. Returns true only when the tag was unused.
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

    private void setTarget(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
    }

    private void setResult(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
    }

    /**
     * Removes the tagged fragment, optionally with a slide-out-to-right animation; does nothing
     * when no fragment has the tag.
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
    public void onContactChange(String id, String name) {
        // A tapped sub-department is pushed onto the path; one already on it cuts the path back to
        // it.
        addContactCard(id, name);
    }


    /**
     * 点击进入个人详情页
     *
     * @param id
     * @param name
     */
    @Override
    public void onContactDetailChange(String id, String name) {
        PersonInfoActivity.actionStart(getActivity(), id);
    }

    /**
     * 父类的方法, 处理返回事件
     */
    @Override
    public boolean onBackPressed() {
        // isCardMode returns false, so back is never consumed here.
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
     * 实现了点击事件的处理
     *
     * @param v
     */
    @Override
    public void onClick(final View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ContactTotalFragment.class);
        final int id = v.getId();
            // Only the first click in list mode acts: it sets cardMode and logs an address-book
            // analytics event, and later clicks do nothing until change2ListMode clears it.
            if(!cardMode){
            cardMode = true;
            change2CardMode();
            ArrayMap<String, Object> umData = new ArrayMap<>();
            umData.put(getString(R.string.label_address_book_click_into), MoTCAgent.getUmValue());
            MoTCAgent.onEvent(getActivity(), getString(R.string.event_address_book), getString(R.string.label_address_book_click_into), umData);
        }
    }


    /**
     * With animation, cardMode is cleared only when the container's fade-out ends; without it,
     * cardMode is cleared at once.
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
            // Joins the ids with ';' and drops the trailing one, so ["a", "b"] becomes "a;b".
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
        if (timer != null) {
            timer.cancel();
        }
    }
}
