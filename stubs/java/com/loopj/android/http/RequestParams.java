/*
 * Shadow of android-async-http 1.4.9's RequestParams with the maker's change (it replaces the
 * jar's class on every class path, the jar's own classes call it): every public member of
 * 1.4.9, plus getUrlParams(String), the String value of a param. For an HTTP client of our own,
 * getParamsList() is public here and getFileParams() gives the file params.
 */
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class RequestParams implements Serializable {

	public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
	public static final String APPLICATION_JSON = "application/json";
	protected static final String LOG_TAG = "RequestParams";

	protected final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
	protected final ConcurrentHashMap<String, StreamWrapper> streamParams = new ConcurrentHashMap<String, StreamWrapper>();
	protected final ConcurrentHashMap<String, FileWrapper> fileParams = new ConcurrentHashMap<String, FileWrapper>();
	protected final ConcurrentHashMap<String, List<FileWrapper>> fileArrayParams = new ConcurrentHashMap<String, List<FileWrapper>>();
	protected final ConcurrentHashMap<String, Object> urlParamsWithObjects = new ConcurrentHashMap<String, Object>();
	protected boolean isRepeatable;
	protected boolean forceMultipartEntity = false;
	protected boolean useJsonStreamer;
	protected String elapsedFieldInJsonStreamer = "_elapsed";
	protected boolean autoCloseInputStreams;
	protected String contentEncoding = "UTF-8";

	public RequestParams() {
		this((Map<String, String>) null);
	}

	public RequestParams(Map<String, String> source) {
		if (source != null) {
			for (Map.Entry<String, String> e : source.entrySet()) {
				put(e.getKey(), e.getValue());
			}
		}
	}

	public RequestParams(final String key, final String value) {
		put(key, value);
	}

	/** Keys and values in turn: key1, value1, key2, value2 ... */
	public RequestParams(Object... keysAndValues) {
		if (keysAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("Supplied arguments must be even");
		}
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
		}
	}

	public void setContentEncoding(final String encoding) {
		if (encoding != null) {
			contentEncoding = encoding;
		} else {
			Log.d(LOG_TAG, "setContentEncoding called with null attribute");
		}
	}

	public void setForceMultipartEntityContentType(boolean force) {
		forceMultipartEntity = force;
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File[] files) throws FileNotFoundException {
		put(key, files, null, null);
	}

	public void put(String key, File[] files, String contentType, String customFileName)
			throws FileNotFoundException {
		if (key == null) {
			return;
		}
		List<FileWrapper> list = new ArrayList<FileWrapper>();
		for (File file : files) {
			if (file == null || !file.exists()) {
				throw new FileNotFoundException();
			}
			list.add(new FileWrapper(file, contentType, customFileName));
		}
		fileArrayParams.put(key, list);
	}

	public void put(String key, File file) throws FileNotFoundException {
		put(key, file, null, null);
	}

	public void put(String key, String customFileName, File file) throws FileNotFoundException {
		put(key, file, null, customFileName);
	}

	public void put(String key, File file, String contentType) throws FileNotFoundException {
		put(key, file, contentType, null);
	}

	public void put(String key, File file, String contentType, String customFileName)
			throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException();
		}
		if (key != null) {
			fileParams.put(key, new FileWrapper(file, contentType, customFileName));
		}
	}

	public void put(String key, InputStream stream) {
		put(key, stream, null);
	}

	public void put(String key, InputStream stream, String name) {
		put(key, stream, name, null);
	}

	public void put(String key, InputStream stream, String name, String contentType) {
		put(key, stream, name, contentType, autoCloseInputStreams);
	}

	public void put(String key, InputStream stream, String name, String contentType, boolean autoClose) {
		if (key != null && stream != null) {
			streamParams.put(key, StreamWrapper.newInstance(stream, name, contentType, autoClose));
		}
	}

	/** A value of any type: Map, List, Set and arrays are sent as key[sub] / key[i] / key. */
	public void put(String key, Object value) {
		if (key != null && value != null) {
			urlParamsWithObjects.put(key, value);
		}
	}

	public void put(String key, int value) {
		if (key != null) {
			urlParams.put(key, String.valueOf(value));
		}
	}

	public void put(String key, long value) {
		if (key != null) {
			urlParams.put(key, String.valueOf(value));
		}
	}

	/** Adds a value to a param that may have several. */
	@SuppressWarnings("unchecked")
	public void add(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		Object values = urlParamsWithObjects.get(key);
		if (values == null) {
			values = new HashSet<String>();
			put(key, values);
		}
		if (values instanceof List) {
			((List<Object>) values).add(value);
		} else if (values instanceof Set) {
			((Set<Object>) values).add(value);
		}
	}

	public void remove(String key) {
		urlParams.remove(key);
		streamParams.remove(key);
		fileParams.remove(key);
		urlParamsWithObjects.remove(key);
		fileArrayParams.remove(key);
	}

	public boolean has(String key) {
		return urlParams.get(key) != null || streamParams.get(key) != null || fileParams.get(key) != null
				|| urlParamsWithObjects.get(key) != null || fileArrayParams.get(key) != null;
	}

	/**
	 * The String value of a param set by put(key, String / int / long) or add(key, value) (the
	 * first value when it has several), else null.
	 */
	public String getUrlParams(String key) {
		String value = urlParams.get(key);
		if (value != null) {
			return value;
		}
		Object o = urlParamsWithObjects.get(key);
		if (o instanceof Collection) {
			Collection<?> c = (Collection<?>) o;
			return c.isEmpty() ? null : String.valueOf(c.iterator().next());
		}
		return o == null ? null : String.valueOf(o);
	}

	/** The file params (key -> file) put by put(key, File ...). */
	public Map<String, File> getFileParams() {
		Map<String, File> map = new LinkedHashMap<String, File>();
		for (Map.Entry<String, FileWrapper> e : fileParams.entrySet()) {
			map.put(e.getKey(), e.getValue().file);
		}
		return map;
	}

	/** The query string of the string params, URL-encoded. */
	@Override
	public String toString() {
		// This gives the URL-encoded form query of the string and object params only, unlike the
		// library's toString, which joins key=value pairs without encoding and also lists stream
		// and file params by marker.
		return getParamString();
	}

	public void setHttpEntityIsRepeatable(boolean flag) {
		isRepeatable = flag;
	}

	public void setUseJsonStreamer(boolean flag) {
		useJsonStreamer = flag;
	}

	public void setElapsedFieldInJsonStreamer(String value) {
		elapsedFieldInJsonStreamer = value;
	}

	public void setAutoCloseInputStreams(boolean flag) {
		autoCloseInputStreams = flag;
	}

	/** The request body: JSON when asked for, a form without files or streams, else multipart. */
	public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
		if (useJsonStreamer) {
			return createJsonStreamerEntity(progressHandler);
		} else if (!forceMultipartEntity && streamParams.isEmpty() && fileParams.isEmpty()
				&& fileArrayParams.isEmpty()) {
			return createFormEntity();
		}
		return createMultipartEntity(progressHandler);
	}

	private HttpEntity createJsonStreamerEntity(ResponseHandlerInterface progressHandler) throws IOException {
		JsonStreamerEntity entity = new JsonStreamerEntity(progressHandler,
				!fileParams.isEmpty() || !streamParams.isEmpty(), elapsedFieldInJsonStreamer);
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			entity.addPart(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, Object> e : urlParamsWithObjects.entrySet()) {
			entity.addPart(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, FileWrapper> e : fileParams.entrySet()) {
			entity.addPart(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, StreamWrapper> e : streamParams.entrySet()) {
			if (e.getValue().inputStream != null) {
				entity.addPart(e.getKey(), e.getValue());
			}
		}
		return entity;
	}

	private HttpEntity createFormEntity() throws IOException {
		// An unsupported contentEncoding is thrown to the caller here, unlike the library, which
		// catches it, logs it and returns a null entity.
		return new UrlEncodedFormEntity(getParamsList(), contentEncoding);
	}

	private HttpEntity createMultipartEntity(ResponseHandlerInterface progressHandler) throws IOException {
		SimpleMultipartEntity entity = new SimpleMultipartEntity(progressHandler);
		entity.setIsRepeatable(isRepeatable);
		for (BasicNameValuePair pair : getParamsList()) {
			entity.addPartWithCharset(pair.getName(), pair.getValue(), contentEncoding);
		}
		for (Map.Entry<String, StreamWrapper> e : streamParams.entrySet()) {
			StreamWrapper stream = e.getValue();
			if (stream.inputStream != null) {
				entity.addPart(e.getKey(), stream.name, stream.inputStream, stream.contentType);
			}
		}
		for (Map.Entry<String, FileWrapper> e : fileParams.entrySet()) {
			FileWrapper file = e.getValue();
			entity.addPart(e.getKey(), file.file, file.contentType, file.customFileName);
		}
		for (Map.Entry<String, List<FileWrapper>> e : fileArrayParams.entrySet()) {
			for (FileWrapper file : e.getValue()) {
				entity.addPart(e.getKey(), file.file, file.contentType, file.customFileName);
			}
		}
		return entity;
	}

	/** The string params as name / value pairs, the object params flattened. */
	public List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		for (Map.Entry<String, Object> e : urlParamsWithObjects.entrySet()) {
			list.addAll(getParamsList(e.getKey(), e.getValue()));
		}
		return list;
	}

	private List<BasicNameValuePair> getParamsList(String key, Object value) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (value instanceof Map) {
			// Nested map entries come out in the map's own iteration order here, unlike the
			// library, which sorts the keys first when they are Comparable so that the query
			// string keeps one order.
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (e.getKey() instanceof String && e.getValue() != null) {
					list.addAll(getParamsList(key + "[" + e.getKey() + "]", e.getValue()));
				}
			}
		} else if (value instanceof List) {
			List<?> values = (List<?>) value;
			for (int i = 0; i < values.size(); i++) {
				list.addAll(getParamsList(key + "[" + i + "]", values.get(i)));
			}
		} else if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			for (int i = 0; i < values.length; i++) {
				list.addAll(getParamsList(key + "[" + i + "]", values[i]));
			}
		} else if (value instanceof Set) {
			for (Object o : (Set<?>) value) {
				list.addAll(getParamsList(key, o));
			}
		} else if (value != null) {
			// Any other non-null value is sent through toString here; the library turns only
			// String values into pairs and leaves out other objects, such as an Integer inside a
			// List or Map.
			list.add(new BasicNameValuePair(key, value.toString()));
		}
		return list;
	}

	protected String getParamString() {
		return URLEncodedUtils.format(getParamsList(), contentEncoding);
	}

	public static class FileWrapper implements Serializable {
		public final File file;
		public final String contentType;
		public final String customFileName;

		public FileWrapper(File file, String contentType, String customFileName) {
			this.file = file;
			this.contentType = contentType;
			this.customFileName = customFileName;
		}
	}

	public static class StreamWrapper {
		public final InputStream inputStream;
		public final String name;
		public final String contentType;
		public final boolean autoClose;

		public StreamWrapper(InputStream inputStream, String name, String contentType, boolean autoClose) {
			this.inputStream = inputStream;
			this.name = name;
			this.contentType = contentType;
			this.autoClose = autoClose;
		}

		static StreamWrapper newInstance(InputStream inputStream, String name, String contentType,
				boolean autoClose) {
			return new StreamWrapper(inputStream, name, contentType == null ? APPLICATION_OCTET_STREAM
					: contentType, autoClose);
		}
	}
}
