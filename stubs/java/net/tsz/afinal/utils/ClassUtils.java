/*
 * Stand-in for afinal's ClassUtils: here only the table name of a class, its full name with
 * '.' replaced by '_'.
 */
package net.tsz.afinal.utils;

public class ClassUtils {

	public static String getTableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}
}
