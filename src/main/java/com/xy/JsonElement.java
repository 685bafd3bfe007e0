/*
 * Field annotation kept at run time, pairing each marked field with an external name and an
 * internal type string.
 */
package com.xy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Inherited
public @interface JsonElement 
{
	/**
	 * 对外部名称
	 */
	String name();
	
	/**
	 * 内部类型
	 */
	String tType();
}
