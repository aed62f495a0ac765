/*
 * Lists colleagues found by a search, using the same row layout as the organisation list. The
 * category header and divider are hidden for these rows. setData stores the search key together
 * with the new results. onBindViewHolder passes that key to highLight to colour every match inside
 * each nickname. A tap on a row's main container sends the bound position and bean to the
 * registered OrganizeColleagueItemClickListener.
 */
package com.garnonia.mo.client.module.myorganize.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeInfoBean;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryOrganizeColleagueAdapter extends RecyclerView.Adapter<QueryOrganizeColleagueAdapter.ViewHolder> {

    private Context mContext;
    private List<MyOrganizeInfoBean> data = new ArrayList<MyOrganizeInfoBean>();

    private OrganizeColleagueItemClickListener mListener;

    /**
     * Search text from the last setData call, applied to every nickname bound after it.
     */
    private String mSearchKey;

    public QueryOrganizeColleagueAdapter(Context context, List<MyOrganizeInfoBean> data) {
        mContext = context;
        this.data = data;
    }

    /**
     * The key is stored before the refresh, so every rebound row is coloured with the new key. The
     * previous list object is emptied before it is replaced.
     */
    public void setData(List<MyOrganizeInfoBean> data, String searchKey) {
        this.mSearchKey = searchKey;
        this.data.clear();
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the XML layout parameters apply and
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_my_organize_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (position < data.size()) {
            if (data.get(position) == null) return;
            final MyOrganizeInfoBean entity = data.get(position);
            if (entity == null) return;

            PAImage.getInstance(mContext).loadImageUrl(entity.getImgUrl(),
                    viewHolder.ivOrganizePersonIcon, R.drawable.ic_contact_head_default);

            viewHolder.tvOrganizePersonName.setText(highLight(entity.getNickname(), mSearchKey));
            // Search results are not grouped, so this adapter hides the grouping header and
            // divider that the shared row layout contains.
            UiUtilities.setVisibilitySafe(viewHolder.categoryContainer, View.GONE);
            UiUtilities.setVisibilitySafe(viewHolder.departmentDivider, View.GONE);
            viewHolder.tvOrganizePersonDesc.setText(entity.getJob());

            // Reports the tap to CrashTrail, then forwards the position captured at bind time
            // together with its bean. With no listener set, only the tracking call runs.
            viewHolder.mainOrganizeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, QueryOrganizeColleagueAdapter.class);
                    if (mListener != null) {
                        mListener.onOrganizeColleagueItemClick(position, entity);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // Colours every literal occurrence of the search key in the text.
    private SpannableStringBuilder highLight(String str,String target){
        // Pattern.quote makes characters such as "." or "*" in the key match literally. Matching
        // is case-sensitive and non-overlapping, so "banana" with key "an" gets spans over 1–3 and
        // 3–5.
        SpannableStringBuilder builder =new SpannableStringBuilder(str);
        Pattern  patten = Pattern.compile(Pattern.quote(target));
        Matcher matcher = patten.matcher(str);
        while (matcher.find()) {
            // Each match gets a new span object, because setting the same span again would only
            // move it to the newer range.
            ForegroundColorSpan span=new ForegroundColorSpan(Color.parseColor("#2D81FF"));
            builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainOrganizeContainer;
        private LinearLayout categoryContainer;
        private RoundImageView ivOrganizePersonIcon;
        private TextView tvOrganizePersonName;
        private TextView tvOrganizePersonDesc;
        private View departmentDivider;

        public ViewHolder(View view) {
            super(view);
            // The whole row container receives the click, not only the name text.
            mainOrganizeContainer = (RelativeLayout) view.findViewById(R.id.rl_main_organize_container);
            categoryContainer = (LinearLayout) view.findViewById(R.id.ll_category_container);
            ivOrganizePersonIcon = (RoundImageView) view.findViewById(R.id.iv_organize_person_head);
            ivOrganizePersonIcon.setType(0);
            tvOrganizePersonName = (TextView) view.findViewById(R.id.tv_organize_person_name);
            tvOrganizePersonDesc = (TextView) view.findViewById(R.id.tv_organize_person_desc);
            departmentDivider = view.findViewById(R.id.view_department_divider);
        }
    }

    public void setItemClickListener(OrganizeColleagueItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OrganizeColleagueItemClickListener {
        void onOrganizeColleagueItemClick(int position, MyOrganizeInfoBean infoBean);
    }
}
