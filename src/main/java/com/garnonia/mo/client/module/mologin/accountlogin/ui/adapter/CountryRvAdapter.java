/*
 * Shows a country picker in a RecyclerView built from two bean lists placed back to back. The rows
 * from list come first and the rows from countrySorts follow. setData replaces both lists and
 * rebinds every row. Each holder fills in the country name, the "+" area number and an optional
 * first-letter header. A click on a row passes the bean last bound to that row to the registered
 * OnclickListener.
 */
package com.garnonia.mo.client.module.mologin.accountlogin.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mologin.accountlogin.model.CountryListItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 *   select country rvadapter
 */
public class CountryRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown after the entries of list; positions are shifted by list.size() when this list is
     * read.
     */
    private List<CountryListItemBean> countrySorts=new ArrayList<>();
    private List<CountryListItemBean> list=new ArrayList<>();
    private Activity context;

    public CountryRvAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions below list.size() read list directly and the rest map into countrySorts; e.g.
        // with 3 entries in list, position 5 reads countrySorts.get(2).
        if (position<list.size()){
            ((ViewHolder)holder).setData(list.get(position),position);
        }else {
            ((ViewHolder)holder).setData(countrySorts.get(position-list.size()),position);
        }
    }

    @Override
    public int getItemCount() {
        // Both lists are sized here, so neither may be null.
        return countrySorts.size()+list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Bean from the latest bind, read at click time so a recycled view reports the row it
         * currently shows.
         */
        private CountryListItemBean countryListItemBean;
        private final TextView tvFirstLatter;
        private View itemView;
        private final TextView tvCountry;
        private final TextView tvNum;
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvFirstLatter= (TextView) this.itemView.findViewById(R.id.tv_firstlatter);
            tvCountry= (TextView) this.itemView.findViewById(R.id.tv_country);
            tvNum= (TextView) this.itemView.findViewById(R.id.tv_num);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, CountryRvAdapter.class);
                    // setOnclickListener has to be called before any row can be clicked, because
                    // the listener is called directly here.
                    onclickListener.onRvAdapterClick(countryListItemBean);//接口回调

                }
            });
        }

        public void setData(CountryListItemBean countryListItemBean, int position) {
            this.countryListItemBean=countryListItemBean;
                tvCountry.setText(countryListItemBean.getCountryName());
                tvNum.setText("+"+countryListItemBean.getAreaNum());
                tvFirstLatter.setText(countryListItemBean.getFirstLatter());
                // The bean's flag sets header visibility first; the position checks below can
                // override it.
                if (countryListItemBean.isNeedShowFirstLatter()){
                    tvFirstLatter.setVisibility(View.VISIBLE);
                }else {
                    tvFirstLatter.setVisibility(View.GONE);
                }
                if (position==0){
                    tvFirstLatter.setTextColor(context.getResources().getColor(R.color.color_2D81FF));
                }else {
                    tvFirstLatter.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
                // Row 0 always shows its header and rows 1 to list.size()-1 always hide it, while
                // rows from countrySorts keep the bean's flag; e.g. with 3 entries in list, rows 1
                // and 2 hide the header and row 3 follows its flag.
                if (position == 0) {
                    tvFirstLatter.setVisibility(View.VISIBLE);
                }else if (position>0&&position<list.size()){
                    tvFirstLatter.setVisibility(View.GONE);
                }

        }
    }

    public interface OnclickListener{
        void onRvAdapterClick(CountryListItemBean countryListItemBean);
    }
    private OnclickListener onclickListener;

    /**
     * The arguments come as countrySorts then list, while the rows show list first. Both lists are
     * kept by reference, so later edits to them appear only after another notify call.
     */
    public void setData(List<CountryListItemBean> countrySorts, List<CountryListItemBean> list) {
        this.countrySorts = countrySorts;
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnclickListener(OnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }
}
