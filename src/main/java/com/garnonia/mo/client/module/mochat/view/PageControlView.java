/*
 * Draws a row of page indicator dots for a paged layout, showing at most six dots at a time, one
 * per page of the current group of six. A left arrow is placed before the dots, and a right arrow
 * after them when there are more than six pages. generatePageControl builds the children once for
 * a given page count; later calls only toggle visibility and swap focused and unfocused images. A
 * change in count clears the row and rebuilds it. After the first build, the update path addresses
 * children by position: 0 for the left arrow, 1 to 6 for dots and 7 for the right arrow.
 * bindScrollViewGroup ties the row to a ScrollLayout so each screen change regenerates it.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnonia.lib.commutils.CommDensityUtil;
import com.garnonia.mo.client.R;

public class PageControlView extends LinearLayout {
    private int count = 0 ;
    /**
     * Page count the current children were built for. It is compared with count to choose between
     * rebuilding and updating in place.
     */
    private int oldCount = 0 ;
    /**
     * Page shown by the previous call, used to find which dot must lose focus.
     */
    private int oldIndex = 0 ;
    private Context context ;
    /**
     * Pixel margin applied to each arrow and dot when it is created.
     */
    private int imageMargin  ;


    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageControlView(Context context) {
        super(context);
        init(context) ;
    }
    
    /**
     * Sets the page count and shows the given page, for callers that have no ScrollLayout.
     */
    public void bindScrollViewGroup(int count,int index){
        generatePageControl(count , index) ;

    }

    public void bindScrollViewGroup(final ScrollLayout scrollViewGroup) {
    	// Each child of the layout is counted as one page.
    	count = scrollViewGroup.getChildCount() ;
        generatePageControl(scrollViewGroup.getCurrentScreenIndex() );
        scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

            @Override
            public void onScreenChange(int count,int index) {
                // The listener's count replaces the stored one, so a changed number of screens
                // makes generatePageControl rebuild the row.
                setCount(count);
                generatePageControl(index);
            }
        });
    }

    public void setCount(int count){
        this.count = count ;
    }

    private void init(Context context) {
        this.context = context ;
        imageMargin = CommDensityUtil.dip2px(context, 8);
    }

    //刷新使用
    public void generatePageControl(int oldCount,int pageIndex) {
    	setCount(oldCount);
    	generatePageControl(pageIndex);
    }

    /**
     * Reads count, so it must be set beforehand through setCount or one of the bind methods.
     */
    public void generatePageControl(int pageIndex) {
        /* 判断页数是否有发生变化 */
        if (oldCount != count) {
            // A changed page count discards all children, so the build branch below runs again
            // with the new count.
            this.removeAllViews();
            oldCount = count;
        } else {
            // 还原为灰色页
            int childCount = getChildCount() ;
            // Resets the dots at indices 1 to 6 to the unfocused image before the new page is
            // focused. The cast holds because this class adds only ImageViews.
            for (int i = 1; i < childCount && i <= 6; i++) {
                    ((ImageView) getChildAt(i)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
            }
        }

        //start index
        int nonVisibleCount = (pageIndex+1)/6 ;
        if((pageIndex+1)%6 == 0){
        	nonVisibleCount -= 1 ;
        }
        int start = nonVisibleCount*6 ;
        // Only negative pageIndex values reach this. For example, -1 gives nonVisibleCount -1 and
        // start -6, which is clamped to 0.
        if(start < 0){
        	start = 0 ;
        }

        // With zero or one page nothing is added. After a count change the row was already
        // cleared, so it stays empty.
        if (count > 1) {
            // An empty row is built fresh: a hidden left arrow, one dot per existing page of the
            // group, and a right arrow when count exceeds six.
            if (getChildCount() == 0){    // 首次加载
                    // 添加控制控件
                    ImageView moreView = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(imageMargin,0,0,imageMargin);
                    moreView.setLayoutParams(layoutParams);
                    moreView.setImageResource(R.drawable.chat_bottom_mid_expression_page_left);
                    moreView.setVisibility(View.GONE);
                    addView(moreView);
                    for (int i = 0; i < 6; i++) {
	                    //循环添加具体小点控件
	                    if(start + i + 1 > count || count < 2) {    // 只有一页时不显示小点
	                    } else {
	                        ImageView imageView = new ImageView(context);
	                        LayoutParams params = new LayoutParams(
	                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                        params.setMargins(imageMargin, 0, imageMargin,0);
	                        imageView.setLayoutParams(params);
	                        // Slot i stands for page start + i, so the dot equal to pageIndex gets
	                        // the focused image.
	                        if ((start + i + 1) == pageIndex + 1) {// 为选中项赋值
	                            imageView.setImageResource(R.drawable.chat_bottom_mid_expression_page_focused);
	                        } else {    //默认灰色
	                            imageView.setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
	                        }
	                        addView(imageView);
	                    }
                    }
                    if(count > 6){
                    	ImageView moreView2 = new ImageView(context);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutParams2.setMargins(imageMargin,0,imageMargin,0);
                        moreView2.setLayoutParams(layoutParams2);
                        moreView2.setImageResource(R.drawable.chat_bottom_mid_expression_page_rigth);
                        addView(moreView2);
                    }
                    oldIndex = pageIndex;
            } else {

            	//前6页
            	if(pageIndex<6){//这里不显示左箭头
            		View child0 = getChildAt(0);
            		if( child0.getVisibility() == View.VISIBLE ){
            			child0.setVisibility(View.GONE);    // 第一个view消失
                		getChildAt(7).setVisibility(View.VISIBLE);
            		}
            		// A hidden target dot means hidden trailing slots were left by the last group.
            		// Slots 1 through pageIndex + 1 are then made visible.
            		View childN = getChildAt(pageIndex+1);
            		if( childN.getVisibility() == View.GONE ){
    	            	for(int i=1;i < pageIndex+2;i++){
    	            		getChildAt(i).setVisibility(View.VISIBLE);
                        }
            		}
            		((ImageView) getChildAt(pageIndex+1)).setImageResource(R.drawable.chat_bottom_mid_expression_page_focused);
            		
                    // Unfocus the previous page's dot. One step forward means slot pageIndex; one
                    // step back means slot pageIndex + 2. The exception is a step from page 6 back
                    // to 5, where the old focus was slot 1 of the next group. A longer jump
                    // unfocuses slot 1, unless the new page is slot 1 itself.
                    if( oldIndex == pageIndex - 1 ){
                    	((ImageView) getChildAt(pageIndex)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    }else if(oldIndex == pageIndex + 1){
                    	if(pageIndex == 5){
                    		((ImageView) getChildAt(1)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}else{
                    		((ImageView) getChildAt((pageIndex % 6) + 2)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}
                    }else{
                    	if( pageIndex%6 != 0){
                    		((ImageView) getChildAt(1)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}
                    }
            	}else{//超过6页,显示左箭头
            		if( getChildAt(0).getVisibility() == View.GONE ){
                		getChildAt(0).setVisibility(View.VISIBLE);
            		}
            		                    	
            		// In the last group, the right arrow and the slots with no page are hidden.
            		// With count 10 and pageIndex 7, start is 6, and 6 + 6 - 10 = 2 slots
            		// (children 6 and 5) are hidden. That leaves dots for pages 6 to 9.
            		if(count <= start+6){// 最后一组,不显示右箭头
                		getChildAt(7).setVisibility(View.GONE);
                		for(int i = start+6 - count;i>0;i--){
                			getChildAt(7-i).setVisibility(View.GONE);
                		}
                	}else if( getChildAt(7).getVisibility() == View.GONE ){
                		getChildAt(7).setVisibility(View.VISIBLE);
                		for(int i = 6;i>0;i--){
                			getChildAt(i).setVisibility(View.VISIBLE);
                		}                		
                	}
            		((ImageView) getChildAt((pageIndex % 6) + 1)).setImageResource(R.drawable.chat_bottom_mid_expression_page_focused);
            		
                    // Stepping forward onto a group's first page unfocuses slot 6, which held the
                    // previous group's last page. Stepping back onto a group's last page unfocuses
                    // slot 1.
                    if( oldIndex == pageIndex - 1 ){
                    	if( pageIndex % 6 == 0 ){   // 以前”<“失去焦点
                    		((ImageView) getChildAt(6)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}else{
                    		((ImageView) getChildAt(pageIndex % 6)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}
                    }else if(oldIndex == pageIndex + 1){
                    	if(pageIndex % 6 == 5){ // 以前“>”失去焦点
                    		((ImageView) getChildAt(1)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}else{
                    		((ImageView) getChildAt((pageIndex % 6) + 2)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}
                    }else{  //直接跳转
                    	if( pageIndex%6 != 0){
                    		((ImageView) getChildAt(1)).setImageResource(R.drawable.chat_bottom_mid_expression_page_unfocused);
                    	}
                    }            		
            	}
            	// Kept so the next call can tell a single step forward or back from a jump.
            	oldIndex = pageIndex;
            }
        }

    }
    /**
     * Affects only children created after this call; existing dots keep their margins.
     */
    public void setChildMargin(int margin){
    	this.imageMargin = margin;
    }

}
