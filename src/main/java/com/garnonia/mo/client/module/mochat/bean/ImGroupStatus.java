/*
 * Two public flags, both false until assigned.
 */
package com.garnonia.mo.client.module.mochat.bean;

public class ImGroupStatus
{
	public boolean isSuccessful;
	public boolean isCheck;
}
