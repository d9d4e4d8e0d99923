/*
 * Stand-in for afinal's view injection annotation: marks a field to be filled with the view of
 * the given id by FinalActivity.initInjectedView, with optional click / item-click handler names.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/** Name of a public method (View) of the injected object, called on click. */
	String click() default "";

	/** Name of a public method (AdapterView, View, int, long), set as the item-click listener. */
	String itemClick() default "";
}
