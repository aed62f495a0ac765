/*
 * Extends the picture viewer with a delete button in the header: confirming the dialog removes the
 * page now shown from the picture list, refreshes the pager and title, and records the removed
 * index. Once the list is empty it finishes with RESULT_OK and the recorded indices under the key
 * leftData. actionStart is the entry point for a fragment that wants that result.
 */
package com.garnonia.mo.client.plugin.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.plugin.picture.entity.PictureData;

import java.util.ArrayList;

/**
 * 可以删除图片的图片浏览界面
 */
public class PictureDeleteActivity extends PictureActivity{
    /** 返回的数据，删除图片 */
    private ArrayList<Integer> deleteData = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeadView.setRightBtnBackground(R.drawable.show_larger_img_del);
        mHeadView.setRightBtnClickListener(this);
        mHeadView.setRightBtnVisibility(View.VISIBLE);
    }

    /** 点击事件，用来响应删除按钮 */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_title) {
            // Clears any queued message with code 1 on the inherited handler before the dialog
            // shows.
            handler.removeMessages(1);
            DialogFactory.chooseDialog(this, R.string.show_delete_this_photo,R.string.sure,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, PictureDeleteActivity.class);
                    int position = mViewPager.getCurrentItem();
                    PictureData deletePic = mShowPictureList.remove(position);
                    if (null != deletePic) {
                        // The index is taken from the list as it stood at this deletion, so
                        // deleting the first picture twice records [0, 0], not [0, 1].
                        deleteData.add(position);
                        mPictureAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem());
                        changeTitle();
                    }

                    if (mShowPictureList.size() == 0) { // 如果删除完了所选的图片就直接返回
                        finishReturn();
                    }

                }
            });
        } else {
            // Clicks other than the delete button keep the handling inherited from
            // PictureActivity.
            super.onClick(v);
        }
    }

    /** 将删除的图片索引返回给调用方 */
    protected void finishReturn() {
        Intent intent = new Intent();
        if (deleteData != null) {
            intent.putIntegerArrayListExtra("leftData", deleteData);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fragment启动本Activity的函数
     *
     * @param fragment  Fragment实例
     * @param data      此Activity所需的数据
     * @param start     此Activity应定位于图像的索引
     * @param code      请求code
     * @param isSavePic 是否可保存图片
     */
    public static void actionStart(Fragment fragment, ArrayList<PictureData> data, int start, int code, boolean isSavePic) {
        Intent intent = new Intent(fragment.getActivity(), PictureDeleteActivity.class);
        intent.putExtra("pictures", data);
        intent.putExtra("index", start);
        // The save flag goes through a static setter, not an intent extra like the list and the
        // start index.
        setIsSavePic(isSavePic);
        fragment.startActivityForResult(intent, code);
    }
}
