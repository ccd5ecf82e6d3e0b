package com.calvenia.app.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries one row map through a Bundle or an Intent (putSerializable / getSerializableExtra).
 * The map is kept as given, not copied, so edits to the returned map reach the holder.
 */
public class MyMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
