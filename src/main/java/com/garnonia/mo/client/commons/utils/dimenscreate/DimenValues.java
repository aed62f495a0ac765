package com.garnonia.mo.client.commons.utils.dimenscreate;

/**
 * @Description: 值对象信息
 * @ClassName: DimenValues
 */

public class DimenValues {

    // 属性名称
    public String name;

    // 属性值
    public String value;
}
