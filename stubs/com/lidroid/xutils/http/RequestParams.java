// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: the parameters of an
// HttpUtils request (body fields, files, query-string fields). Written from the app's callers only.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** One name/value pair; the value is a String or a File. */
	public static final class Param {
		public final String name;
		public final Object value;

		Param(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	private final String charset;
	private final List<Param> bodyParams = new ArrayList<Param>();
	private final List<Param> queryParams = new ArrayList<Param>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset == null ? "UTF-8" : charset;
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Param(name, value));
	}

	/** A file makes the request multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Param(name, file));
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new Param(name, value));
	}

	public String getCharset() {
		return charset;
	}

	public List<Param> getBodyParams() {
		return bodyParams;
	}

	public List<Param> getQueryStringParams() {
		return queryParams;
	}

	public boolean hasFile() {
		for (Param p : bodyParams) {
			if (p.value instanceof File) {
				return true;
			}
		}
		return false;
	}
}
