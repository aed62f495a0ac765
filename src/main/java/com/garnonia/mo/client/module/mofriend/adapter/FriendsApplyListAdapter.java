/*
 * Feeds a two-section list: a title row and then friend-application rows, followed by a title row
 * and then recommended-contact rows, where each section appears only when its list is non-empty.
 * setData copies both lists out of a NewFriendInfo and may cut the application list to three
 * entries. getCount, getItemViewType and getView all work out row positions from those two fields.
 * Row widgets carry their data as view tags, which onClick reads back to pick an action. The
 * header's more and collapse controls flip loadMore and call setData again so the list is
 * re-trimmed.
 */
package com.garnonia.mo.client.module.mofriend.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.SpannableStringUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.bean.AddImcloudFriendRequest;
import com.garnonia.mo.client.module.mofriend.bean.ApplyFriendInfo;
import com.garnonia.mo.client.module.mofriend.bean.DeleteFriendRecordRequest;
import com.garnonia.mo.client.module.mofriend.bean.NewFriendInfo;
import com.garnonia.mo.client.module.mofriend.bean.SetIsAddContactRequest;
import com.garnonia.mo.client.module.mofriend.bean.TXTVipInfo;
import com.garnonia.mo.client.module.mofriend.bean.VerifyFriendRequest;
import com.garnonia.mo.client.module.mofriend.httpmanger.AddMoFriendTask;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.log.PALog;

import java.util.List;

/**
 * 新朋友列表：好友申请与推荐好友，申请条目可侧滑删除
 */
@Instrumented
public class FriendsApplyListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Application rows actually shown; this can be a three-element subList of the list inside
	 * newFriendInfo rather than the whole list.
	 */
	private List<ApplyFriendInfo> applylists;
	private List<TXTVipInfo> txtVipInfoList;

	private Activity context;
	/**
	 * pd is created once in the constructor and reused by both add flows; pd2 is replaced with a
	 * new dialog on every delete click.
	 */
	private ProgressDialog pd,pd2;
	private SpannableStringUtil spannableStringUtil;// 搜索关键字高亮

	/** 条目类型：普通条目与标题 */
	private static final int DEFAULT_ITEM = 1;
	private static final int TITTLE_ITEM = 0;
	/**
	 * Keyed view tags must use app resource ids, so these layout ids serve as the tag keys read
	 * back in onClick.
	 */
	private static final int TAG_KEY_DELETE = R.id.slides_item_delete_text;
	private static final int TAG_KEY_CONVERT = R.id.apply_friend_item_ll;
	private SideslipListView listView;
	private long accountId;
	private String search;
	/**
	 * Starts false, so the application section starts collapsed whenever recommendations exist.
	 */
	private Boolean loadMore = false;// 设置是否显示更多
	/**
	 * newFriendInfo drives setData and the header rows; info is only stored and returned by the
	 * accessor pair at the end of the class.
	 */
	private NewFriendInfo newFriendInfo,info;
	
	/**
	 * Both lists stay null until setData runs, so getCount returns 0 and no rows are requested
	 * before then.
	 */
	public FriendsApplyListAdapter(Activity context,SideslipListView listView,NewFriendInfo newFriendInfo,long accountId,String mSearchKey) {
		this.context = context;
		this.listView = listView;
		this.accountId = accountId;
		this.newFriendInfo = newFriendInfo;
		this.search = mSearchKey;
		pd = new ProgressDialog(context);
	}
	public void setData(NewFriendInfo newFriendInfo,String search) {
		this.newFriendInfo = newFriendInfo;
		this.search = search;
		// A null argument keeps the previous lists and skips the refresh, but the stored
		// newFriendInfo and search are still overwritten.
		if(newFriendInfo !=null){
			txtVipInfoList = newFriendInfo.getmTXTVipInfo();
			applylists = newFriendInfo.getmApplyFriendInfo();
			// Example: 5 applications, 2 recommendations and loadMore false give applications 0 to
			// 2 and getCount 4 + 3 = 7. With no recommendations, every application is shown
			// whatever loadMore is. Both getters must return non-null lists here.
			if(applylists.size() > 3 && txtVipInfoList.size()>0 && !loadMore){//有推荐好友且未展开时只显示前3条申请
				applylists = applylists.subList(0, 3);
			}
			notifyDataSetChanged();
		}
		
	}

	
	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, FriendsApplyListAdapter.class);
		// One listener serves pass buttons, delete views, both header controls and recommendation
		// rows, so the branch is chosen by the clicked view's id.
		switch (v.getId()) {
		 case R.id.im_pass://添加好友
			 MoTCAgent.onEvent(context,context.getString(R.string.event_new_friend),context.getString(R.string.label_add_friend));
			// getView tags the pass button with an ApplyFriendInfo on application rows and a
			// TXTVipInfo on recommendation rows, which tells the two add flows apart.
			if (v.getTag() instanceof ApplyFriendInfo) {
			ApplyFriendInfo tag= (ApplyFriendInfo) v.getTag();
			VerifyFriendRequest request = new VerifyFriendRequest();
			request.setSurName(tag.getSurName());
			request.setFriendUm(tag.getFriendUm());
			request.setFriendStatus("agree");
			pd.setMessage(context.getResources().getString(R.string.friend_hint_loading));
			pd.setCancelable(false);
			pd.show();
			}else if (v.getTag()instanceof TXTVipInfo) {
			         pd.setMessage(context.getResources().getString(R.string.friend_hint_addding));
			         pd.setCancelable(false);
			         pd.show();
			         TXTVipInfo txtVipInfo=(TXTVipInfo) v.getTag();
			    	AddImcloudFriendRequest request = new AddImcloudFriendRequest();
					request.setFriendUm(txtVipInfo.getFriendUm());
					request.setSurName(txtVipInfo.getUserName());
					request.setContactsGroupId("");
					AddMoFriendTask task =new AddMoFriendTask(null, context, accountId, request, new AddMoFriendTask.AddMoFriendTaskCallback() {

						@Override
						public void onSuccess(boolean success, boolean is400) {
							
						}
						
						@Override
						public void onSuccess(boolean success) {
							// On failure the shared dialog is dismissed only if it is showing, and
							// a toast reports the failed add.
							if(!success){
								if(pd.isShowing()){
									pd.dismiss();
								}
								CommToastUtil.show(context, context.getResources().getString(R.string.im_friend_add_failed), 0);
							}else {
								SetIsAddContactRequest addRequest = new SetIsAddContactRequest();
								addRequest.setFriendUm(txtVipInfo.getFriendUm());
							}
						}

						@Override
						public void onPreExecute() {
						}
					});
					// The task runs on the executor supplied by BackgroundHandler.
					task.execute(BackgroundHandler.getExecutor());
				}
			  break;
		case R.id.slides_item_delete://删除记录
			 pd2=new ProgressDialog(context);
			pd2.setMessage(context.getResources().getString(R.string.friend_hint_load_delete));
			pd2.setCancelable(false);
			pd2.show();
			
			DeleteFriendRecordRequest request = new DeleteFriendRecordRequest();
			// getView stores the friend id on the delete view under TAG_KEY_DELETE, so this cast
			// depends on that key and type staying in step.
			request.setFriendUm((String)v.getTag(TAG_KEY_DELETE));
			break;
		case R.id.tv_packup:
			loadMore = false;//change loadmore status
			// Passing null as the search clears the keyword, so names lose their highlight after
			// expanding; setData then re-trims or restores the full list.
			setData(newFriendInfo, null);//change view
			break;
		case R.id.ll_more:
			loadMore = true;//change loadmore status
			setData(newFriendInfo, null);//change view
			break;
		case R.id.apply_friend_item_ll:
			// Only recommendation rows carry this keyed tag, a user name, which is passed on to
			// PersonInfoActivity.
			String s_application=(String) v.getTag(TAG_KEY_CONVERT);
			PersonInfoActivity.actionStart(context,s_application,true);
			break;
		default:
			break;
		}	
	}


	@Override
	public int getCount() {
		// Each non-empty section adds its size plus one title row. For example, 3 applications and
		// 2 recommendations give 4 + 3 = 7, and 0 applications with 2 recommendations give 3.
		int count=0;
		if(applylists!=null||txtVipInfoList!=null){
		if(applylists!=null&&applylists.size()>0)count=applylists.size()+1;
		if(txtVipInfoList!=null&&txtVipInfoList.size()>0)count=count+txtVipInfoList.size()+1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires every value from getItemViewType to lie in 0..count-1, which
		// TITTLE_ITEM 0 and DEFAULT_ITEM 1 satisfy.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		//第一行及推荐好友前一行为标题
		if(applylists.size() == 0){
			// With no applications, only row 0 is a title and recommendations start at row 1.
			if (position == 0) {
				return TITTLE_ITEM;
			} else{
				return getInnerItemViewType(position);
			}
		}else{
		// With 3 applications, rows 0 and 4 are titles, rows 1 to 3 are applications and rows from
		// 5 on are recommendations.
		if(applylists != null && position == applylists.size()+1){
			return TITTLE_ITEM;
		}else if(position == 0){
			return TITTLE_ITEM;
		}else{
			return getInnerItemViewType(position);
		}
		}
	}

	/**
	 * Protected hook; here every non-title row gets DEFAULT_ITEM.
	 */
	protected int getInnerItemViewType(int position) {
		return DEFAULT_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if(viewType == TITTLE_ITEM){
			ViewHolder holder = null;
			// Because the view types are kept apart, a recycled title view always carries a header
			// ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.applyfriends_list_header, parent, false);
				holder.catalogView = (TextView) convertView.findViewById(R.id.tv_category);
				holder.isMore = (TextView) convertView.findViewById(R.id.tv_ismore);
				holder.packup = (TextView) convertView.findViewById(R.id.tv_packup);
				holder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row 0 with applications present is the application header, which hides the more bar;
			// any other title row is the recommendation header.
			if (applylists.size()>0&&position == 0) {
				holder.catalogView.setText(context.getResources().getString(R.string.friend_new_apply));
				UiUtilities.setVisibilitySafe(convertView, R.id.ll_more, View.GONE);
			}else if(txtVipInfoList!=null&&txtVipInfoList.size()>0){
				// This reads the full, untrimmed list from newFriendInfo so the bar stays visible
				// once expanded; it shows at 4 or more applications.
				if(newFriendInfo.getmApplyFriendInfo().size() < 4){
					UiUtilities.setVisibilitySafe(convertView, R.id.ll_more, View.GONE);
				}else{
					UiUtilities.setVisibilitySafe(convertView, R.id.ll_more, View.VISIBLE);
				}
				//加载更多
				if(newFriendInfo.getmApplyFriendInfo().size() > 3&& applylists.size()>0){
					// loadMore picks between the show-more label and the collapse label inside the
					// bar.
					if(!loadMore){
						UiUtilities.setVisibilitySafe(convertView, R.id.tv_ismore, View.VISIBLE);
						UiUtilities.setVisibilitySafe(convertView, R.id.tv_packup, View.GONE);
					}else{
						UiUtilities.setVisibilitySafe(convertView, R.id.tv_ismore, View.GONE);
						UiUtilities.setVisibilitySafe(convertView, R.id.tv_packup, View.VISIBLE);
					}
				}
					holder.catalogView.setText(context.getResources().getString(R.string.friend_new_introduce));
					holder.ll_more.setFocusable(true);
					holder.ll_more.setOnClickListener(this);
					holder.packup.setOnClickListener(this);
			}
				
			return convertView;
		}else if(viewType == DEFAULT_ITEM){
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.applyfriends_list_item, parent, false);
				holder.view=convertView;
				holder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
				// Both new and recycled item rows call resetOtherScreen; only newly inflated ones
				// are added to the list view's sideslip set.
				listView.resetOtherScreen(holder.sideslipView);
				listView.addSideslipView(holder.sideslipView);

				holder.iconView = (ImageView) convertView.findViewById(R.id.apply_friend_item_icon);
				holder.im_passed=(TextView)convertView.findViewById(R.id.im_passed);
				holder.im_pass=(TextView)convertView.findViewById(R.id.im_pass);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.comments = (TextView) convertView.findViewById(R.id.tv_comments);
				holder.deleteView = convertView.findViewById(R.id.slides_item_delete);
				holder.deleteText = (TextView) convertView.findViewById(R.id.slides_item_delete_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				listView.resetOtherScreen(holder.sideslipView);
			}
			
			// Row p maps to applylists.get(p - 1); for example, with 3 applications, rows 1 to 3
			// map to indexes 0 to 2.
			if(applylists!=null&&position<=applylists.size()){//好友申请条目
				ApplyFriendInfo applyFriendInfo=applylists.get(position-1);
				PALog.d("ADDFRIEND111", "friednstutas="+applyFriendInfo.getFriendStatus()+"c.tostring = "+applyFriendInfo.toString());
				// Integer.valueOf throws NumberFormatException if the status isn't numeric; status
				// 3 shows the passed label and any other value shows the pass button.
				if(Integer.valueOf(applyFriendInfo.getFriendStatus())!=3){
					//未通过
					holder.im_pass.setVisibility(View.VISIBLE);//显示通过按钮
					holder.im_pass.setText(context.getResources().getString(R.string.im_pass));
					holder.im_passed.setVisibility(View.GONE);
				}else{
					//已通过
					holder.im_passed.setVisibility(View.VISIBLE);//显示已通过
					holder.im_pass.setVisibility(View.GONE);
				}
				holder.im_pass.setOnClickListener(this);
				holder.deleteView.setTag(TAG_KEY_DELETE, applyFriendInfo.getFriendUm());
				holder.deleteView.setOnClickListener(this);
				holder.im_pass.setTag(applyFriendInfo);
				holder.im_pass.setTag(R.id.im_pass,holder);
				// Application rows can slide, while recommendation rows turn sliding off, because
				// holders are recycled across both kinds of row.
				holder.sideslipView.setSlide(true);
				holder.sideslipView.setTag(applyFriendInfo);
				holder.deleteView.setTag(applyFriendInfo);
				holder.deleteView.setTag(R.id.slides_item_delete, holder);
				holder.sideslipView.setListView(listView, position);
			if (!TextUtils.isEmpty(search)){//有搜索关键字时高亮
			// The highlight helper is created lazily and cached here, whereas the recommendation
			// branch builds a new one each time.
			if(spannableStringUtil==null)spannableStringUtil=new SpannableStringUtil();
			SpannableStringBuilder spannableString = spannableStringUtil.getSpannableString(search,applyFriendInfo.getSurName(), context.getResources().getColor(R.color.backgroud_gesture));
			holder.name.setText(spannableString);
			}else {
				holder.name.setText(applyFriendInfo.getSurName());
			}
				holder.comments.setText(applyFriendInfo.getMessage());
				// The avatar is fetched through the environment's image action, with the icon URL
				// encoded into an imageUrl query parameter; the default head drawable is the
				// placeholder.
				PAImage.getInstance(context).loadImageUrl(MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(applyFriendInfo.getIconUrl()),
				holder.iconView,R.drawable.ic_contact_head_default);
				
			}else if(txtVipInfoList!=null) {
				//推荐好友条目
				int position2 = applylists.size() == 0 ? 0:applylists.size()+1 ;
				// position2 skips the application section. With 3 applications it is 4, so row 5
				// maps to index 5 - 1 - 4 = 0; with none it is 0, so row 1 maps to index 0.
				TXTVipInfo txtVipInfo=txtVipInfoList.get(position-1-position2);
				holder.sideslipView.setSlide(false);
				convertView.setTag(TAG_KEY_CONVERT, txtVipInfo.getUserName());
				convertView.setOnClickListener(this);
				if (!TextUtils.isEmpty(search)){//有搜索关键字时高亮
					SpannableStringUtil stringUtil=new SpannableStringUtil();
					SpannableStringBuilder spannableString = stringUtil.getSpannableString(search,txtVipInfo.getUserName(), context.getResources().getColor(R.color.backgroud_gesture));
					holder.name.setText(spannableString);
					}else if(!TextUtil.isEmpty(txtVipInfo.getUserName())){
						holder.name.setText(txtVipInfo.getUserName());
					}else{
						holder.name.setText(txtVipInfo.getFriendUm());
					}
				boolean ispass=txtVipInfo.getPassed();
				if(ispass){
					//已添加
					holder.im_pass.setVisibility(View.GONE);
					holder.im_pass.setText(context.getResources().getString(R.string.im_passed));
					holder.im_passed.setVisibility(View.VISIBLE);//显示已添加
				}else{
					//未添加
					holder.im_pass.setVisibility(View.VISIBLE);//显示添加按钮
					holder.im_pass.setText(context.getResources().getString(R.string.im_passed_add));
					holder.im_passed.setVisibility(View.GONE);
				}
				holder.im_pass.setTag(txtVipInfo);
				holder.im_pass.setTag(R.id.im_pass, holder);
				holder.im_pass.setOnClickListener(this);
				holder.comments.setText(context.getResources().getString(R.string.friend_new_introduce_tips));
				PAImage.getInstance(context).loadImageUrl(MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(txtVipInfo.getIconUrl()),
						holder.iconView,R.drawable.ic_contact_head_default);
				}
			return convertView;
		}
		// Reached only for a view type other than the two handled above.
		return convertView;
	}
	/** 列表的ViewHolder */
	static class ViewHolder {
		TextView deleteText;
		
		SideslipView sideslipView;
		
		TextView name;//好友名字
		
		TextView comments;//评论
		
		View deleteView;//删除按钮
		 
		TextView im_passed;//已通过
		
		TextView im_pass;//通过
		
		ImageView iconView;//头像
		
		TextView catalogView;//分类标题
		
		View view;
		
		TextView isMore;//显示更多按钮
		
		TextView packup;
		
		LinearLayout ll_more;//更多布局
		
	}

	public NewFriendInfo getNewFriendInfo() {
		return info;
	}

	public void setNewFriendInfo(NewFriendInfo mNewFriendInfo) {
		this.info = mNewFriendInfo;
	}
	
}
