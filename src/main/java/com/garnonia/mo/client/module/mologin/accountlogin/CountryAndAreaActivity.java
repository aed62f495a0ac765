/*
 * Shows a list of countries and areas with their dialling codes, grouped under the first letter of
 * the pinyin for each name, and returns the chosen area number to the caller. The list is built on
 * a background thread: each string-array entry is split into a name and a code, sorted by initial,
 * marked where a new letter group begins, and then given to the adapter on the UI thread together
 * with the saved common areas. A side index bar scrolls to the first entry of the chosen letter.
 * Each pick is added to the front of a common-areas list, which is stored as JSON in shared
 * preferences and read back the next time the list is built.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.lib.commutils.WordToPinYinUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.model.CountryListItemBean;
import com.garnonia.mo.client.module.mologin.accountlogin.ui.adapter.CountryRvAdapter;
import com.garnonia.mo.client.module.mologin.accountlogin.ui.widgets.SliderBar;
import com.pingan.core.im.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 区号选择页面
 */
@Instrumented
public class CountryAndAreaActivity extends BackActivity implements CountryRvAdapter.OnclickListener, SliderBar.OnIndexChangeListener {

    /**
     * start() launches with AREA_REQUEST_CODE, so the caller should match it in onActivityResult.
     * The result is sent with RESULT_OK, not AREA_RESULT_CODE.
     */
    public static final int AREA_REQUEST_CODE = 8;
    public static final int AREA_RESULT_CODE = 9;
    /**
     * countrys holds the parsed and sorted entries; countrySorts holds copies with group-header
     * flags, and this is the list the adapter and index bar use.
     */
    private List<CountryListItemBean> countrys = new ArrayList<>();//国家名集合
    private List<CountryListItemBean> countrySorts = new ArrayList<>();//进行排序好的国家名集合

    /**
     * The common areas are read from preferences by getList and added to by each pick in
     * onRvAdapterClick.
     */
    private List<CountryListItemBean> commonAreas = new ArrayList<>();//常用地区编号
    private RecyclerView rvCountry;
    private CountryRvAdapter countryRvAdapter;
    private SliderBar sliderBar;
    private TextView tvPopupLatter;

    List<CountryListItemBean> arr = new ArrayList<>();

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CountryAndAreaActivity.class), AREA_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * 绑定控件
     */
    private void initView() {
        setTitle(getResources().getString(R.string.choose_country_and_area));
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        getWindow().getDecorView().findViewById(android.R.id.content);
        rvCountry = (RecyclerView) findViewById(R.id.rv_country);
        tvPopupLatter = (TextView) findViewById(R.id.popup_latter);
    }

    /**
     * 注册事件
     */
    private void initEvent() {
        countryRvAdapter = new CountryRvAdapter(this);
        rvCountry.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize is fine here because the list is replaced as a whole by setData, and
        // item changes do not resize the RecyclerView.
        rvCountry.setHasFixedSize(true);
        rvCountry.setAdapter(countryRvAdapter);
        sliderBar = (SliderBar) findViewById(R.id.sliderbar);
        sliderBar.setOnIndexChangeListener(this);
        countryRvAdapter.setOnclickListener(this);
    }

    /**
     * 在后台线程加载国家和地区列表及常用地区
     */
    private void getDataFromSp() {
        // Parsing the list and converting names to pinyin run off the UI thread; only the adapter
        // and index bar updates are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                countrys.clear();
                String[] countryAreasStr = getResources().getStringArray(R.array.country_code_list_zh);
                for (String str : countryAreasStr) {
                    // The '+' is escaped because split takes a regex; an entry "Name+44" gives the
                    // name "Name" at index 0 and the code "44" at index 1.
                    String[] countryAreas = str.split("\\+");
                    CountryListItemBean itemBean = new CountryListItemBean();
                    itemBean.setCountryName(countryAreas[0]);
                    // The group letter is the first character of the upper-cased pinyin for the
                    // name's first token.
                    itemBean.setFirstLatter(String.valueOf(hanziToPinyin(itemBean).charAt(0)));
                    itemBean.setAreaNum(countryAreas[1]);
                    countrys.add(itemBean);
                }
                transfer();
                // Held in a final local so the UI-thread runnable can read it.
                final List<CountryListItemBean> commonAreas = getList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countryRvAdapter.setData(countrySorts, commonAreas);
                        // The star entry on the index bar is shown only when there is at least one
                        // common area to jump to.
                        if (commonAreas.size() == 0) {
                            sliderBar.setStarShowStatus(false);
                        } else {
                            sliderBar.setStarShowStatus(true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        getDataFromSp();
    }

    /**
     * 对地区编号和国家名进行排序
     */
    private void transfer() {
        // Entries are compared only by the first pinyin character, and Collections.sort is stable,
        // so names sharing a letter keep their string-array order.
        Collections.sort(countrys, new Comparator<CountryListItemBean>() {
            @Override
            public int compare(CountryListItemBean countryListItemBean, CountryListItemBean t1) {
                return hanziToPinyin(countryListItemBean).charAt(0) - hanziToPinyin(t1).charAt(0);
            }
        });
        boolean needShow;
        List<CountryListItemBean> sorts = new ArrayList<>();
        for (int i = 0; i < countrys.size(); i++) {
            // Each entry is copied rather than flagged in place, so countrys is not changed and
            // countrySorts gets new objects.
            CountryListItemBean countryListItemBean = new CountryListItemBean();
            countryListItemBean.setFirstLatter(countrys.get(i).getFirstLatter());
            countryListItemBean.setCountryName(countrys.get(i).getCountryName());
            countryListItemBean.setAreaNum(countrys.get(i).getAreaNum());
            needShow = true;
            if (i > 0) {
                String str1 = countryListItemBean.getFirstLatter();
                String str2 = String.valueOf(countrys.get(i - 1).getFirstLatter());
                // A letter header is shown only where the letter changes from the previous entry;
                // for initials A, A, B the flags are true, false, true.
                if (str1.equals(str2)) {
                    needShow = false;
                } else {
                    needShow = true;
                }
            }
            countryListItemBean.setNeedShowFirstLatter(needShow);
            sorts.add(countryListItemBean);
        }
        // The reference is swapped only after the new list is fully built, so readers never see a
        // partly filled list.
        countrySorts = sorts;
    }

    /**
     * 将国家名转换为拼音（取首个分词，转大写）
     */
    private String hanziToPinyin(CountryListItemBean countryListItemBean) {
        String pinyin = null;
        String country = countryListItemBean.getCountryName();
        ArrayList<WordToPinYinUtil.Token> tokens = WordToPinYinUtil.getInstance().get(country);
        // The result stays null when the tokenizer returns no tokens; callers use charAt(0) on it
        // directly.
        if (tokens != null) {
            if (tokens.size() > 0) {
                WordToPinYinUtil.Token token = tokens.get(0);
                // Upper-casing makes the group letters match the upper-case index bar labels, so
                // the equality test in onIndexChange can find them.
                pinyin = token.target.toUpperCase();
            }
        }
        return pinyin;
    }

    /**
     * 根据索引切换数据
     */
    @Override
    public void onIndexChange(Integer selectIndex, String text) {
        tvPopupLatter.setVisibility(View.VISIBLE);
        tvPopupLatter.setText(text);
        // The loop stops at the first entry whose group letter equals the tapped label, which is
        // the entry carrying the letter header.
        for (int i = 0; i < countrySorts.size(); i++) {
            if (text.equals(countrySorts.get(i).getFirstLatter())) {
                rvCountry.scrollToPosition(i);
                break;
            }
            // The star label starts a smooth scroll to the top of the list.
            if (text.equals("★️")) {
                rvCountry.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * 不显示文字后
     */
    @Override
    public void onFinish() {
        // Hides the letter popup that onIndexChange showed.
        tvPopupLatter.setVisibility(View.GONE);
    }

    /**
     * 在adapter中回调 一Item中的方法
     */
    @Override
    public void onRvAdapterClick(CountryListItemBean countryListItemBean) {
        Intent intent = new Intent();
        // Concatenating with "" turns a null area number into the text "null" instead of leaving
        // the extra missing.
        intent.putExtra("areaNum", countryListItemBean.getAreaNum() + "");
        // The picked entry is relabelled with the common-areas header text before it is stored, so
        // entries read back later carry that label as their group letter.
        countryListItemBean.setFirstLatter("常用国家/地区");
        countryListItemBean.setNeedShowFirstLatter(true);
        // Adding at index 0 puts the newest pick first; the dedupe that follows keeps that first
        // copy.
        commonAreas.add(0, countryListItemBean);
        //去重CountryListItemBean
        saveList(removeDuplicateUser(commonAreas));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 存储去重之后的CountryListItemBean
     */
    private void saveList(List<CountryListItemBean> commonAreas) {
        Gson gson = new Gson();
        String res = gson.toJson(commonAreas);
        // Stored under the file "test_list" and key "student_list"; getList must read the same
        // pair.
        SharedPreferencesUtil.setValue(this, "test_list", "student_list", res);

    }

    /**
     * 获取常用地区集合
     */
    private List<CountryListItemBean> getList() {
        // The field is cleared and refilled, so repeated loads do not build up duplicate entries.
        commonAreas.clear();
        String str = (String) SharedPreferencesUtil.getValue(this, "test_list", "student_list", "");
        Gson gson = new Gson();
        Type type = new TypeToken<List<CountryListItemBean>>() {
        }.getType();
        // Gson returns null for the empty default string, so the null check covers the case where
        // nothing has been stored yet.
        List<CountryListItemBean> bean = gson.fromJson(str, type);
        if (bean != null) {
            int size = bean.size();
            // When more than ten entries are stored, only the element at index 10 is removed
            // before the list is shown.
            if (size > 10) {
                bean.remove(10);
            }
            commonAreas.addAll(0, bean);
        }
        return commonAreas;
    }

    /**
     * 去重bean
     */
    private ArrayList<CountryListItemBean> removeDuplicateUser(List<CountryListItemBean> commonAreas) {
        // LinkedHashSet不能放入重复元素且保持插入顺序,利用这一特性进行去重
        Set<CountryListItemBean> links = new LinkedHashSet<>(commonAreas);
        // The set iterates in the order the elements were inserted, so the most recent pick stays
        // at the front of the copied list.
        return new ArrayList<>(links);
    }
}
