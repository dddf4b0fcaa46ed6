/*
 * Runtime-retained parameter annotation whose value has no default, so every use must supply it.
 */
package com.norravia.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Key
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.PARAMETER})
public @interface Key {
	String value();
}
