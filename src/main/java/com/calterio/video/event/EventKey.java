/*
 * String keys, one per value type, plus an extra serializable slot and four numbered int argument
 * slots, so senders and receivers agree on where a value is stored.
 */
package com.calterio.video.event;

public interface EventKey {

    String STRING_DATA = "string_data";
    String INT_DATA = "int_data";
    String FLOAT_DATA = "float_data";
    String DOUBLE_DATA = "double_data";
    String BOOL_DATA = "bool_data";
    String BYTE_DATA = "byte_data";
    String LONG_DATA = "long_data";
    String SERIALIZABLE_DATA = "serializable_data";
    //额外数据
    String SERIALIZABLE_EXTRA_DATA = "serializable_extra_data";
    String INT_ARG1 = "int_arg1";
    String INT_ARG2 = "int_arg2";
    String INT_ARG3 = "int_arg3";
    String INT_ARG4 = "int_arg4";
}
