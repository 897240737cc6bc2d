/*
 * Plain holder for one rule's order, status, expression and reason, with a toString that prints
 * all four.
 */
package com.melvatia.sdk;

/**
 * 加速规则
 */
public final class KartinRule {
    /**
     * 排序字段
     */
    public int order;

    /**
     * 规则状态
     */
    public int status;

    /**
     * 规则表达式
     */
    public String expression;

    /**
     * 规则对应的原因
     */
    public String reason;

    @Override
    public String toString() {
        // Prints order, expression, reason and status in that order, quoting the two strings; a
        // null string prints as 'null'.
        return "KartinRule{" +
                "order=" + order +
                ", expression='" + expression + '\'' +
                ", reason='" + reason + '\'' +
                ", status=" + status +
                '}';
    }
}
