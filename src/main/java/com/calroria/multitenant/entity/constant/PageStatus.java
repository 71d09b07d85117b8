/*
 * Renaming a constant changes the string that callers store, since they use the constant names.
 */
package com.calroria.multitenant.entity.constant;

/**
 * 视频定损页的状态：已接通、等待接听、排队中。调用方使用常量的名字。
 */
public enum PageStatus {
    answered,
    wait_answer,
    queuing
}
