package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

/**
 * One employee entry of OrgEmpsResult. Nothing reads its fields yet.
 */
public class OrgEmps implements Serializable {
}
