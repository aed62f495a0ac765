/*
 * Backs the album's photo grid: each cell is a square PhotoGridItem showing one PhotoItem of the
 * current PhotoAlbum, with its check state and selection number. A tap first checks whether the
 * file decodes. A broken file shows a toast, and a readable one is handed to
 * PhotoActivity.setPhotoCheck. A long press passes the cell's position to
 * PhotoActivity.onClicPreViewAll. The cell size lives in a static field that every constructor
 * call recomputes from the screen width.
 */
package com.garnonia.mo.client.plugin.photoalbum.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.garnonia.mo.client.plugin.photoalbum.PhotoActivity;
import com.garnonia.mo.client.plugin.photoalbum.PhotoGridItem;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoAlbum;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoItem;
import com.garnonia.module.paimageload.PAImage;

import java.util.List;

@Instrumented
public class PhotoAdappter extends BaseAdapter implements View.OnClickListener {
    /**
     * Shared by every instance and overwritten by each constructor, so it holds the default of 1
     * only until the first adapter is built.
     */
    public static int CHOOSE_PICTURE_SIZE = 1;
    private PhotoActivity mActivity;
    private PhotoAlbum aibum;

    public PhotoAdappter(PhotoActivity mActivity, PhotoAlbum aibum) {
        this.mActivity = mActivity;
        this.aibum = aibum;
        // Four cells per row after taking off 4dp; for example a 1080px screen at density 3 gives
        // (1080 - 12) / 4 = 267px, with the remainder dropped by integer division.
        CHOOSE_PICTURE_SIZE = (Tools.getScreenWidth(mActivity) - DensityUtil.dip2px(mActivity, 4.0F)) / 4;

    }

    /**
     * A null album is ignored and the grid keeps showing the previous one.
     */
    public void setData(PhotoAlbum album) {
        if (null == album) {
            return;
        }
        aibum = album;
        notifyDataSetChanged();
    }

    /**
     * Returns the album's own list as getBitList hands it out, with no copy made here.
     */
    public List<PhotoItem> getPhotoData() {
        return aibum.getBitList();
    }

    @Override
    public int getCount() {
        // Needs a non-null album, since the constructor stores whatever it is given without
        // checking.
        return aibum.getBitList().size();
    }

    @Override
    public Object getItem(int position) {
        return aibum.getBitList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoItem item = aibum.getBitList().get(position);
        PhotoGridItem view;
        // A recycled view is cast back to PhotoGridItem, so this adapter's list must only ever
        // receive views it created itself.
        if (convertView == null) {
            view = new PhotoGridItem(mActivity, CHOOSE_PICTURE_SIZE, CHOOSE_PICTURE_SIZE);
        } else {
            view = (PhotoGridItem) convertView;
        }
        // One listener, the adapter itself, serves all cells. The long-click listener is rebuilt
        // on every bind so it captures this cell's current position.
        view.getImageView().setOnClickListener(this);
        view.getImageView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mActivity.onClicPreViewAll(position);
                return true;
            }
        });

        // The default_center drawable is shown while the file loads or if it cannot be loaded.
        PAImage.getInstance(mActivity).loadImageFile(item.getPhotoPath(), view.getImageView(), R.drawable.default_center);

        // The serial number is passed as text, so an unselected item built by the path constructor
        // shows "-1" unless setChecked hides it.
        view.setChecked(item.isSelect(), "" + item.getSelectedSerialNumber());
        view.setTag(position);
        // onClick reads the item from the image view's keyed tag (Glide owns its plain tag). The
        // outer view's tag holds the position.
        view.getImageView().setTag(R.id.photo_img_view, item);

        return view;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, PhotoAdappter.class);
        int id = v.getId();
        // Clicks from views with any other id are ignored.
        if (id == R.id.photo_img_view) {
            // 点击选择
            PhotoItem photoItem = (PhotoItem) v.getTag(R.id.photo_img_view);
            // The check runs at tap time rather than at bind time, so a file that cannot be
            // decoded can still appear in the grid but cannot be selected.
            if (isDamage(photoItem.getPhotoPath())) {
                CommToastUtil.show(mActivity, mActivity.getString(R.string.photo_damage));
            } else {
                mActivity.setPhotoCheck(photoItem);
            }
        }
    }

    /**
     * 判断图片是否有损坏
     * 
     * @param path
     * @return true 损坏
     */
    private boolean isDamage(String path) {
        BitmapFactory.Options bmFactoryOptions = null;
        if (bmFactoryOptions == null)
            bmFactoryOptions = new BitmapFactory.Options();
        // 只解析图片边沿，获取宽高
        bmFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read and no pixels are allocated. On a
        // decoding error BitmapFactory leaves outWidth and outHeight at -1, which the next test
        // treats as damage.
        BitmapFactoryInstrumentation.decodeFile(path, bmFactoryOptions);
        if (bmFactoryOptions.mCancel || bmFactoryOptions.outWidth == -1 || bmFactoryOptions.outHeight == -1) {
            return true;
        }
        return false;
    }
}
