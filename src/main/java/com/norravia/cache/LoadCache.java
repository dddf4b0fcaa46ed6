/*
 * Runtime-retained method annotation describing what to load.
 */
package com.norravia.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface LoadCache {
	// key and classType are required; collectionType falls back to Object.class when omitted.
	String key();
	Class<?> collectionType() default Object.class;
	Class<?> classType();
}
