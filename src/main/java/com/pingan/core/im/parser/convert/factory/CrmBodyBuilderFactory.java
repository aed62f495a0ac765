package com.pingan.core.im.parser.convert.factory;

/**
 * CRM 域的消息体构建, 与普通域使用相同的构建类.
 */
public class CrmBodyBuilderFactory extends CommonBodyBuilderFactory {
}
