package com.garbenor.utils;

import com.garbenor.core.IDObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills models from JSON by reflection: each field takes the value of the JSON key of its name.
 * Fields of type String, int, long, double, float, boolean (or boxed) are set directly; a List
 * field or an object field needs @JsonAnnotation(listItem=X.class). A missing key, or a value that
 * doesn't fit, leaves the field as it was.
 */
public class JsonParseUtils {

	/**
	 * Fills the fields declared by target's own class.
	 */
	public static void parse(JSONObject jo,Object target){
		parseFields(jo, target, target.getClass());
	}

	/**
	 * Fills the fields of target's class and of all its superclasses.
	 */
	public static void parseAll(JSONObject jo,Object target){
		Class<?> c = target.getClass();
		while(c != null && c != Object.class){
			parseFields(jo, target, c);
			c = c.getSuperclass();
		}
	}

	/**
	 * A class with a (JSONObject) constructor fills itself through it. An IDObject is made
	 * through its (String id) constructor, the id read from the keys of @JsonImplementation;
	 * other classes through their no-arg constructor. Then parseAll fills it.
	 */
	public static <T> T buildObject(Class<T> c,JSONObject jo) throws Exception{
		try{
			Constructor<T> jsonCtor = findConstructor(c, JSONObject.class);
			if(jsonCtor != null){
				return jsonCtor.newInstance(jo);
			}
			T t;
			if(IDObject.class.isAssignableFrom(c)){
				Constructor<T> ctor = c.getDeclaredConstructor(String.class);
				ctor.setAccessible(true);
				t = ctor.newInstance(readId(c, jo));
			}else{
				Constructor<T> ctor = c.getDeclaredConstructor();
				ctor.setAccessible(true);
				t = ctor.newInstance();
			}
			parseAll(jo, t);
			return t;
		}catch(InvocationTargetException e){
			Throwable cause = e.getCause();
			if(cause instanceof Exception){
				throw (Exception)cause;
			}
			throw e;
		}
	}

	/**
	 * The array under key, built into objects of c. Empty when the key is missing.
	 */
	public static <T> List<T> parseArrays(JSONObject jo,String key,Class<T> c){
		JSONArray ja = jo.optJSONArray(key);
		if(ja == null){
			return new ArrayList<T>();
		}
		return parseArrays(ja, c);
	}

	/**
	 * Builds each element of ja into an object of c (Strings stay Strings). An element that
	 * can't be built is left out.
	 */
	public static <T> List<T> parseArrays(JSONArray ja,Class<T> c){
		List<T> list = new ArrayList<T>();
		for(int i = 0;i < ja.length();++i){
			if(c == String.class){
				list.add(c.cast(ja.isNull(i) ? null : ja.optString(i)));
				continue;
			}
			JSONObject item = ja.optJSONObject(i);
			if(item == null){
				continue;
			}
			try{
				list.add(buildObject(c, item));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}

	public static JSONObject safePutMapToJsonObject(JSONObject jo,Map<String,String> values){
		if(jo == null){
			jo = new JSONObject();
		}
		for(Map.Entry<String,String> e : values.entrySet()){
			try{
				jo.put(e.getKey(), e.getValue());
			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}
		return jo;
	}

	private static void parseFields(JSONObject jo,Object target,Class<?> c){
		for(Field f : c.getDeclaredFields()){
			int mod = f.getModifiers();
			if(Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()){
				continue;
			}
			String key = f.getName();
			if(!jo.has(key)){
				continue;
			}
			try{
				setField(jo, key, target, f);
			}catch(Exception e){
				// a value of another type leaves the field as it was
			}
		}
	}

	private static void setField(JSONObject jo,String key,Object target,Field f) throws Exception{
		Class<?> type = f.getType();
		f.setAccessible(true);
		if(jo.isNull(key)){
			if(!type.isPrimitive()){
				f.set(target, null);
			}
			return;
		}
		if(type == String.class){
			f.set(target, jo.getString(key));
		}else if(type == int.class || type == Integer.class){
			f.set(target, jo.getInt(key));
		}else if(type == long.class || type == Long.class){
			f.set(target, jo.getLong(key));
		}else if(type == double.class || type == Double.class){
			f.set(target, jo.getDouble(key));
		}else if(type == float.class || type == Float.class){
			f.set(target, (float)jo.getDouble(key));
		}else if(type == boolean.class || type == Boolean.class){
			f.set(target, jo.getBoolean(key));
		}else{
			JsonAnnotation ja = f.getAnnotation(JsonAnnotation.class);
			if(ja == null){
				return;
			}
			if(List.class.isAssignableFrom(type)){
				f.set(target, parseArrays(jo.getJSONArray(key), ja.listItem()));
			}else{
				f.set(target, buildObject(ja.listItem(), jo.getJSONObject(key)));
			}
		}
	}

	private static String readId(Class<?> c,JSONObject jo){
		JsonImplementation ji = c.getAnnotation(JsonImplementation.class);
		String keys = ji == null ? "id" : ji.idJsonKey();
		for(String key : keys.split(",")){
			key = key.trim();
			if(jo.has(key) && !jo.isNull(key)){
				return jo.optString(key);
			}
		}
		return null;
	}

	private static <T> Constructor<T> findConstructor(Class<T> c,Class<?> paramType){
		try{
			Constructor<T> ctor = c.getDeclaredConstructor(paramType);
			ctor.setAccessible(true);
			return ctor;
		}catch(NoSuchMethodException e){
			return null;
		}
	}
}
