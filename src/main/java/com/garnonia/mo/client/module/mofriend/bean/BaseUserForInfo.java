package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

/**
 * One user entry of AllUserForResultBean. Nothing reads its fields yet.
 */
public class BaseUserForInfo implements Serializable {
}
