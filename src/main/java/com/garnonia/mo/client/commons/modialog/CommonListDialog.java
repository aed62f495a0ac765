/*
 * A dialog that lists PhoneNumber items. An ArrayAdapter shows each one's toString in
 * simple_list_item. Tapping a row passes that number's value, with the stored activity, root view
 * and surname, to MoUtilites.showPop. The dialog then closes.
 */
package com.garnonia.mo.client.commons.modialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.bean.PhoneNumber;
import com.garnonia.mo.client.module.moworkmain.util.MoUtilites;

import java.util.List;

@Instrumented
public class CommonListDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * Kept only so onItemClick can hand them to showPop.
	 */
	private Activity context;
	private String surname;
	private View root;
	private ListView listView;


	public CommonListDialog(Activity context, View root, List<PhoneNumber> telList,String surname) {
		this(context, root,telList,surname, false);
	}
	
	public CommonListDialog(Activity context,View root ,List<PhoneNumber> telList ,String surname , boolean noTitle) {
		super(context, R.style.AppTheme_Dialog);
		this.context = context;
		this.surname =surname;
		this.root=root;
		// requestFeature has to come before setContentView.
		if(noTitle){
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_common_list);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new ArrayAdapter<PhoneNumber>(context, R.layout.simple_list_item, telList));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position, CommonListDialog.class);
		// This reads back the same object that was at this position in telList.
		PhoneNumber phoneNumber = (PhoneNumber) parent.getAdapter().getItem(position);	
		MoUtilites.showPop(context,root, phoneNumber.value,surname , 0);
		// showPop is called before dismissal, while the activity and root are still attached.
		dismiss();
		return;
	}
}
