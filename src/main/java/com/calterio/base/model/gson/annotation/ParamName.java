/*
 * Marks a field with one required name string, kept at run time so reflection can read it.
 */
package com.calterio.base.model.gson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用已有的一些类解析json，我们的json里服务器返回的字段跟对应的类内定义的字段名有时候不一样可以使用这个annotation
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamName {
	String value();
}
