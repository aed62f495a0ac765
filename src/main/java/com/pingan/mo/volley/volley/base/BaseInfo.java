package com.pingan.mo.volley.volley.base;

import java.io.Serializable;

/**
 * The "value" part of a result bean.
 */
public class BaseInfo implements Serializable {
}
