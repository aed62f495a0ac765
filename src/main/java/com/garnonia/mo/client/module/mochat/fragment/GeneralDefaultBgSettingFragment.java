/*
 * Lets the user pick one of nine chat background tiles for a username and returns the choice to
 * the hosting activity. On start, MyTask fetches the current background id and loadBg decodes
 * thumbnail bitmaps, both on ThreadPools.UI_THREAD_EXECUTOR, and the fetched id marks its tile by
 * showing the tile's flag view. A tap on a tile calls setGivenFlagVisible, which stores
 * backgroundID as "id:" plus the index. A back press turns that value into the activity result and
 * finishes the activity, and the decoded bitmaps are recycled in onDestroy.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.module.chat.manager.PMChatManager;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class GeneralDefaultBgSettingFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = GeneralDefaultBgSettingFragment.class.getSimpleName();

    /**
     * Flag views in the same order as imgList and the onClick cases, so index i here is tile i.
     */
    private int[] flags = new int[]{R.id.default_bg_1_x_1_flag, R.id.default_bg_1_x_2_flag, R.id.default_bg_1_x_3_flag, R.id.default_bg_2_x_1_flag, R.id.default_bg_2_x_2_flag,
            R.id.default_bg_2_x_3_flag, R.id.default_bg_7_x_1_flag, R.id.default_bg_8_x_2_flag, R.id.default_bg_9_x_3_flag,};

    /**
     * Set only by setGivenFlagVisible, as "id:" plus the tile index; null means no tile was picked
     * or loaded.
     */
    private String backgroundID;

    private String username;

    /**
     * Thumbnails decoded by loadBg, kept here so onDestroy can recycle them.
     */
    private List<Bitmap> bitmaps;

    private List<ImageView> imgList = new ArrayList<>();

    private Activity context;

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            username = getArguments().getString(GeneralDefaultBgSettingActivity.EXTRA_USERNAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_default_bg_setting, container, false);
        initView(view);
        pictureDimenAdapter(view);
        CommStatusBarUtil.setColor(context,getResources().getColor(R.color.color_353535));
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts two tasks: MyTask reads the saved background for username, and loadBg decodes
        // thumbnails. Both rely on the views set up in onCreateView.
        new MyTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
        loadBg();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // If loadBg has not finished yet, bitmaps is still null and destroyBitmaps does nothing.
        destroyBitmaps(bitmaps);
    }

    private void destroyBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 适配九宫格背景的大小
     */
    private void pictureDimenAdapter(View view) {

        int[] framelayoutIds = {
                R.id.framelayout_1,
                R.id.framelayout_2,
                R.id.framelayout_3,

                R.id.framelayout_4,
                R.id.framelayout_5,
                R.id.framelayout_6,

                R.id.framelayout_7,
                R.id.framelayout_8,
                R.id.framelayout_9,
        };
        // Each tile is a square one third of the screen width minus 30dp, with a 5dp margin on
        // every side. For example, on a 1080 px screen where 30dp is 90 px, each tile is (1080 -
        // 90) / 3 = 330 px.
        int margin = 30;


        int screenWidth = Tools.getScreenWidth(context) - DensityUtil.dip2px(context, margin);
        final int width = screenWidth / 3;

        int margin4dp = DensityUtil.dip2px(context, 5);
        for (int id : framelayoutIds) {
            FrameLayout fl = (FrameLayout) view.findViewById(id);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
            lp.setMargins(margin4dp, margin4dp, margin4dp, margin4dp);
            fl.setLayoutParams(lp);
        }
    }

    private void loadBg() {
        new AsyncTask<Void, Object, List<Bitmap>>() {

            // Only one resource is listed, so only the tile at index 0 gets an image.
            private int[] drawableResId = new int[]{
                    R.drawable.default_chat_bg_5_small,

            };

            @Override
            protected List<Bitmap> doInBackground(Void... params) {
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                Bitmap bitmap = null;
                for (int i = 0, j = drawableResId.length; i < j; i++) {
                    try {
                        bitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), drawableResId[i]);
                        // Sends the loop index with the bitmap so onProgressUpdate can place it in
                        // the matching imgList view. A decode that throws is logged and skipped.
                        publishProgress(i, bitmap);
                        bitmaps.add(bitmap);
                    } catch (Exception e) {
                        PALog.e(TAG, "failed to decode bitmap." + PALog.getExceptionAllinformation(e));
                    }
                }
                return bitmaps;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                if (values[0] != null) {
                    ImageView imageView = imgList.get((Integer) values[0]);
                    imageView.setImageBitmap((Bitmap) values[1]);
                }
            }

            @Override
            protected void onPostExecute(List<Bitmap> bitmaps) {
                // If the fragment is detached by now, the bitmaps are recycled at once; otherwise
                // they are kept for onDestroy.
                if (getActivity() == null) {
                    destroyBitmaps(bitmaps);
                } else {
                    GeneralDefaultBgSettingFragment.this.bitmaps = bitmaps;
                }
            }
        }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    private void initView(View view) {
    	// This order must match flags and the indices used in onClick.
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_1_x_1));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_1_x_2));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_1_x_3));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_2_x_1));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_2_x_2));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_2_x_3));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_7_x_1));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_8_x_2));
    	imgList.add((ImageView) view.findViewById(R.id.default_bg_9_x_3));
        initEvents(imgList);
    }

    private void initEvents(List<ImageView> imgList) {
        for (ImageView imageView : imgList) {
            imageView.setOnClickListener(this);
        }
    }

    class MyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Reads the stored background for username off the main thread. The result is applied
            // only if it is not null and the fragment is still attached.
            return PMChatManager.getInstance().getChatBackground(username);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && getActivity() != null) {
                updateSelectBackgroundId(result);
            }
        }
    }

    private void updateSelectBackgroundId(String result) {
        // Parses the value that setGivenFlagVisible writes. For example, "id:4" starts with "id",
        // substring(3) gives "4", and flag 4 is shown. Any other value leaves the flags as laid
        // out.
        if (result != null && result.startsWith("id")) {
            int index = Integer.parseInt(result.substring(3));
            setGivenFlagVisible(index);
        }

    }

    private void setGivenFlagVisible(int index) {
        // Shows only the flag at index and hides the rest, finding them through the activity's
        // view hierarchy, then records the choice. An index outside 0–8 hides every flag but is
        // still recorded.
        for (int i = 0, len = flags.length; i < len; i++) {
            View indexView = getActivity().findViewById(flags[i]);
            if (index == i) {
                UiUtilities.setVisibilitySafe(indexView, View.VISIBLE);
            } else {
                UiUtilities.setVisibilitySafe(indexView, View.GONE);
            }
        }
        backgroundID = "id:" + index;
    }

    @Override
    public void onClick(View view) {
    	CrashTrail.getInstance().onClickEventEnter(view, GeneralDefaultBgSettingFragment.class);
        // Each tile passes its position in imgList.
        switch (view.getId()) {
            case R.id.default_bg_1_x_1:
                setGivenFlagVisible(0);
                break;
            case R.id.default_bg_1_x_2:
                setGivenFlagVisible(1);
                break;
            case R.id.default_bg_1_x_3:
                setGivenFlagVisible(2);
                break;
            case R.id.default_bg_2_x_1:
                setGivenFlagVisible(3);
                break;
            case R.id.default_bg_2_x_2:
                setGivenFlagVisible(4);
                break;
            case R.id.default_bg_2_x_3:
                setGivenFlagVisible(5);
                break;
            case R.id.default_bg_7_x_1:
                setGivenFlagVisible(6);
                break;
            case R.id.default_bg_8_x_2:
                setGivenFlagVisible(7);
                break;
            case R.id.default_bg_9_x_3:
                setGivenFlagVisible(8);
                break;

        }
    }

    public void onClickSaveBG() {
        // Returns the chosen id under EXTRA_BACKGROUND_ID with RESULT_OK, or RESULT_CANCELED when
        // nothing was chosen or loaded, then finishes the activity.
        if (backgroundID != null) {
            Intent intent = new Intent();
            intent.putExtra(GeneralDefaultBgSettingActivity.EXTRA_BACKGROUND_ID, backgroundID);
            context.setResult(Activity.RESULT_OK, intent);
        } else {
            context.setResult(Activity.RESULT_CANCELED);
        }
        context.finish();
    }

    /**
     * Always saves and finishes, and returns true so the activity skips its default back handling.
     */
    public boolean onBackPressed() {
        onClickSaveBG();
        return true;
    }

}
