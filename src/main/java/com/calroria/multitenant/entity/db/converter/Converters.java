package com.calroria.multitenant.entity.db.converter;

/**
 * AppDatabase 的类型转换器。三张表的列都是 INTEGER 或 TEXT，不需要转换，所以这里没有方法。
 */
public class Converters {
}
