/*
 * Runtime-retained type annotation that carries a name and a storage Type for the annotated class.
 */
package com.norravia.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * EasyCache
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface EasyCache {
	// Empty unless given; type defaults to SHARED_PREFERENCE.
	String name() default "";
	
	/**
	 * default use Type.SHARED_PREFERENCE
	 */
	Type type() default Type.SHARED_PREFERENCE;
}
