/*
 * Shows a bottom popup with a non-cyclic wheel picker filled from a string-array resource. Each
 * entry has a key and a value separated by "/". The wheel displays only the part before the first
 * "/". Finish passes the full entry of the selected position to WheelEvent.confirm, and cancel
 * calls onCancel; both then dismiss. initDatas must be called before finish is tapped, because the
 * finish handler indexes the loaded array. getKeyValue and getValue split a returned entry back
 * into its parts.
 */
package com.garnonia.mo.client.widgets.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.view.wheelpicker.WheelView;
import com.garnonia.view.wheelpicker.adapters.ArrayWheelAdapter;

public class PupWheelDialog extends PopupWindow {

	public PupWheelDialog(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	private Context context;
	private WheelView wheelView;
	private Button wheelCancel;
	private Button wheelFinish;
	private WheelEvent wheelEvent;
	private String[] datas;

	public PupWheelDialog(final Context context, WheelEvent wheelEvent) {
		this(context, wheelEvent, -1);
	}

	public PupWheelDialog(final Context context, WheelEvent wheelEvent,
			int array) {
		super(context);
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_wheel_picker, null);
		wheelCancel = (Button) contentView.findViewById(R.id.wheel_cancel);
		wheelFinish = (Button) contentView.findViewById(R.id.wheel_finish);
		wheelView = (WheelView) contentView.findViewById(R.id.wheel_picker);
		this.wheelEvent = wheelEvent;

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// Converts 180dp to pixels. For example, on a density of 2.0 the popup is 360 pixels tall.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources()
						.getDisplayMetrics());
		setHeight(height);
		initListener();

		setAnimationStyle(R.style.pop_add_ainm);
		setBackgroundDrawable(null);
	}

	public void initDatas(int array) {
		datas = context.getResources().getStringArray(array);
		wheelView.setCyclic(false);
		wheelView.setVisibility(View.VISIBLE);
		String[] items = new String[datas.length];
		for (int i = 0; i < datas.length; i++) {
			String item = datas[i];
			// Shows only the key part. "North/N" displays "North", and an entry without "/" is
			// shown whole.
			items[i] = item.split("/")[0];
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, items);
		adapter.setTextColor(context.getResources().getColor(R.color.black));
		wheelView.setViewAdapter(adapter);
		// Each load resets the selection to the first entry, which matches what getDefautItem
		// returns.
		wheelView.setCurrentItem(0);
	}

	public String getDefautItem(){
		// Returns the full first entry, or null when nothing has been loaded or the array is
		// empty.
		if (datas != null && datas.length > 0) {
			return datas[0];
		}
		return null;
	}
	
	private void initListener() {
		wheelCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,PupWheelDialog.class);
				wheelEvent.onCancel();
				dismiss();
			}
		});

		wheelFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,PupWheelDialog.class);
				// The wheel position indexes the full entries, so the listener receives
				// "key/value" and not just the displayed label.
				String item = datas[wheelView.getCurrentItem()];
				wheelEvent.confirm(item);
				dismiss();
			}
		});
	}

	/**
	 * Returns null unless the entry splits into at least two parts. "k/v" gives "k", "k" gives
	 * null, and so does "k/" because split drops trailing empty strings.
	 */
	public static String getKeyValue(String item) {
		if (!TextUtil.isEmpty(item)) {
			String[] values = item.split("/");
			if (values.length > 1) {
				return values[0];
			}
		}
		return null;
	}

	public static String getValue(String item) {
		if (!TextUtil.isEmpty(item)) {
			String[] values = item.split("/");
			if (values.length > 1) {
				return values[1];
			}
		}
		return null;
	}

	public interface WheelEvent {

		void onCancel();

		void confirm(String item);
	}

	public void showAtLocation(Activity activity) {
		// Bottom-gravity y offsets push the popup upward, so on this manufacturer it sits 100
		// pixels above the bottom edge.
		if (isHUAWEI()) {
			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM |
					Gravity.CENTER_HORIZONTAL, 0,100);	
		} else {
			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM |
					Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public boolean isHUAWEI(){
		return "HUAWEI".equals(Build.MANUFACTURER);
	}
}
