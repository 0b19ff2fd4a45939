/*
 * Five rule kinds; convert throws IllegalArgumentException for any string that is not a constant
 * name.
 */
package com.xy.seekpublish.core;

/**
 * 发布规则类型，规则类型字符串即常量名
 */
public enum RuleType {
    Sign, PubKey, ReceiveNum, ReceiveKey, Keyword;

    public String getRuleType() {
        return name();
    }

    public static RuleType convert(String ruleType) {
        return valueOf(ruleType);
    }
}
