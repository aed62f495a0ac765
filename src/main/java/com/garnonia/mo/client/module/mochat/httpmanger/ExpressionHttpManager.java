/*
 * Holds a single, lazily created list of emoji package indexes that defaults to the entries 0 and
 * 1. Private helpers can map a package name to its index and write the list to preferences.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;
import android.content.SharedPreferences;

import com.pingan.core.im.AppGlobal;

import java.util.ArrayList;
import java.util.List;

public class ExpressionHttpManager  {
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static ExpressionHttpManager instance;
	public static boolean isLoadFinish = false;
	
	public static ExpressionHttpManager getInstance(){
		if(instance == null){
			instance = new ExpressionHttpManager();
		}
		return instance;
	}
	
	/**
	 * Resets the emoji list to the default entries.
	 */
	public void getEmojiList(final Context context, int i) {
		// Both arguments are ignored; the call only clears isLoadFinish and resets the list
		// through initList.
		isLoadFinish = false;
		initList();
	}

	private void cacheExpression() {
		// The size goes under "expSize" and each entry under "exp_" plus its position; for
		// example, [0, 1] writes expSize=2, exp_0=0 and exp_1=1.
		SharedPreferences sharedPreferences=AppGlobal.getInstance().getApplicationContext().getSharedPreferences("expression",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sharedPreferences.edit();
		edit.putInt("expSize", emojiIndexList.size());
		for (int i = 0; i < emojiIndexList.size(); i ++) {
			edit.putInt("exp_"+i, emojiIndexList.get(i));
		}
		edit.commit();
	}
	
	/**
	 * The five known names map to 1 through 5, and any other name gives -1.
	 */
	private int parseEmojiPacketNameToIndex(String packetName) {
		int index = -1;
		switch (packetName) {
		case "RABBIT":
			index = 1;
			break;
		case "ZOMBIE":
			index = 2;
			break;
		case "UNIFORMGIRL":
			index = 3;
			break;
		case "DUMPLING":
			index = 4;
			break;
		case "INFOMANAGE":
			index = 5;
			break;
		}
		return index;
	}
	
	private ExpressionHttpManager(){}

	private List<Integer> emojiIndexList;
	/**
	 * Builds the default [0, 1] on first use; later calls return the same list object.
	 */
	public List<Integer> getEmojiList() {
		if(emojiIndexList == null){
			emojiIndexList = new ArrayList<Integer>();
			emojiIndexList.add(0);
			emojiIndexList.add(1);
		}
		return emojiIndexList;
	}
	
	/**
	 * Reuses the existing list when there is one, so anything already holding it sees the reset.
	 */
	public void initList(){
		if(emojiIndexList == null){
			emojiIndexList = new ArrayList<Integer>();
		}else{
			emojiIndexList.clear();
		}
		emojiIndexList.add(0);
		emojiIndexList.add(1);
	}
}
