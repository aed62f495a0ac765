/*
 * Pairs a workbench category's position in the list with how many subtype rows follow it, as two
 * plain ints that stay 0 until set.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

/**
 * 工作台大类型在列表中的位置（index）及其后连续小类型的个数（number）
 */
public class WorkBeanFlag {
	private int index;
	private int number;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
