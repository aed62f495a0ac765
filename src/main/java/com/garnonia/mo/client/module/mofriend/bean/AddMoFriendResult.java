/*
 * Empty subclass of the app's own BaseResult, so it carries only what BaseResult defines.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

public class AddMoFriendResult extends BaseResult  {

}
