/*
 * Four IM environments, each holding the tag string that PAConfig.getConfigTAG reports once that
 * environment is selected.
 */
package com.pingan.core.im;

/**
 * IM 环境: 每个环境对应 MoEnvironment 的标签.
 */
public enum ConfigEnum {
    STG4("stg"),
    STG3("stg2"),
    PRD("prd"),
    UAT("uat");

    private final String tag;

    ConfigEnum(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
