package com.pingan.mo.volley.volley.base;

/**
 * A request bean of the /mo APIs; sent as JSON like {@link BaseData}.
 */
public class BaseRequest extends BaseData {
}
