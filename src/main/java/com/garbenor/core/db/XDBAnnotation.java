package com.garbenor.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * extField=true stores the field in a column of its own, named like the field, so that where
 * clauses can use it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XDBAnnotation {
	boolean extField() default false;
}
