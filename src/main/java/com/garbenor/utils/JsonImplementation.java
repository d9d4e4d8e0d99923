package com.garbenor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key(s) of an IDObject's id, comma-separated: the first key present wins. Subclasses
 * inherit it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.TYPE)
public @interface JsonImplementation {
	String idJsonKey() default "id";
}
