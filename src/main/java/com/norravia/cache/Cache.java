/*
 * Runtime-retained method marker annotation; it declares no elements, so it carries no values.
 */
package com.norravia.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface Cache {

}
