/*
 * Lists the messages in one conversation that matched a search keyword, and opens that
 * conversation at a tapped match. newInstance packs the conversation details, the keyword and a
 * JSON message list into arguments. onCreateView reads them back and parses the list with Gson
 * into ChatSearchDetailResultBean items. It sets the title from the match count and keyword, then
 * binds a MessSearchDetailListAdapter to a vertical RecyclerView. A tap starts ChatActivity for
 * the same conversation with that row's getMsgCst value.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.adapter.quick.DividerLinearItemDecoration;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.adapter.MessSearchDetailListAdapter;
import com.garnonia.mo.client.module.mochatsession.bean.ChatSearchDetailResultBean;

import java.util.ArrayList;
import java.util.List;

public class MessSearchDetailListFragment extends BaseFragment{

    /**
     * Argument keys. newInstance writes values under these names and onCreateView reads them back
     * by the same names.
     */
    public static final String EXTRA_USERNAME = "extra_username";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SEARCHCHAT = "extra_searchchat";
    public static final String EXTRA_SEARCHCHAT_MESSAGEINDEX = "extra_searchchat_messageindex";
    public static final String EXTRA_HEAD_RESID = "extra_head_resid";
    public static final String EXTRA_HEADICON_URL = "extra_headicon_url";
    public static final String EXTRA_MESSAGE="extra_message";
    public static final String EXTRA_ISTOMAINFRAGMENT="isToMainFragment";
    public static final String EXTRA_ISFIRSTTOCHAT="isFirstToChat";
    public static final String EXTRA_UID="extra_uid";
    public static final String EXTRA_KEYWORD="extra_keyword";
    public static final String EXTRA_MESSAGE_LIST="extra_message_list";

    private TextView tvTitle;
    private RecyclerView lvResult;
    private String userName, type, title, headIconUrl,listStr,uid,keyword;
    private int lastMsgId;
    private int headResId;
    /**
     * Starts empty, so the title's size() works when no list string was passed.
     */
    private List<ChatSearchDetailResultBean> resultList=new ArrayList<>();

    public MessSearchDetailListFragment() {

    }

    public static MessSearchDetailListFragment newInstance(String userName, String type, String title, int lastMsgId, String headIconUrl,String uid, int headResId,String keyword,String messageList) {
        MessSearchDetailListFragment fragment = new MessSearchDetailListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_USERNAME, userName);
        args.putString(EXTRA_TYPE, type);
        args.putString(EXTRA_TITLE, title);
        // lastMsgId is stored under the EXTRA_SEARCHCHAT key and read back from that key.
        args.putInt(EXTRA_SEARCHCHAT, lastMsgId);
        args.putString(EXTRA_HEADICON_URL, headIconUrl);
        args.putString(EXTRA_UID, uid);
        args.putInt(EXTRA_HEAD_RESID,headResId);
        args.putString(EXTRA_KEYWORD,keyword);
        args.putString(EXTRA_MESSAGE_LIST,messageList);
        fragment.setArguments(args);
        return fragment;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mess_search_detail_list, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        lvResult = (RecyclerView) view.findViewById(R.id.lv_matched_result);

        // Without arguments the view is returned with no title text and no adapter.
        if (getArguments() != null) {
            userName = getArguments().getString(EXTRA_USERNAME);
            type = getArguments().getString(EXTRA_TYPE);
            title = getArguments().getString(EXTRA_TITLE);
            lastMsgId = getArguments().getInt(EXTRA_SEARCHCHAT);
            headIconUrl = getArguments().getString(EXTRA_HEADICON_URL);
            headResId= getArguments().getInt(EXTRA_HEAD_RESID);
            listStr=getArguments().getString(EXTRA_MESSAGE_LIST);
            keyword=getArguments().getString(EXTRA_KEYWORD);
            uid=getArguments().getString(EXTRA_UID);

            if(listStr!=null){
                // The anonymous TypeToken keeps the generic type, so Gson builds
                // ChatSearchDetailResultBean objects rather than maps. listStr must hold a JSON
                // array.
                resultList= new Gson().fromJson(listStr, new  TypeToken <List<ChatSearchDetailResultBean>>(){}.getType());
            }
            // The count and keyword fill the format. Three matches for "lunch" pass (3, "lunch").
            tvTitle.setText(String.format(getString(R.string.search_detail_list_title), resultList.size(), keyword));
            MessSearchDetailListAdapter mAdapter = new MessSearchDetailListAdapter(getActivity(), resultList, headIconUrl,headResId,title,keyword,type);
            mAdapter.setOnItemClickListener(new MessSearchDetailListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {

                    // position indexes resultList, which is the same list the adapter shows. The
                    // conversation reopens with the user name, type, title, icon and uid from the
                    // arguments.
                    ChatActivity.actionStart(getActivity(),
                            userName,
                            type, title, headIconUrl, uid,
                            resultList.get(position).getMsgCst());


                }
            });
            // Rows are stacked vertically, with a divider decoration between them.
            lvResult.setLayoutManager(new LinearLayoutManager(getActivity()));
            lvResult.addItemDecoration(new DividerLinearItemDecoration(getActivity(), 1));
            lvResult.setAdapter(mAdapter);
        }


        return view;
    }

}
