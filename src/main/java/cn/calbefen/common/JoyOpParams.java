/*
 * Stores string key/value pairs in first-insertion order: a HashMap answers lookups by name, while
 * a parallel key list supplies the positions used by the index-based reads.
 */
package cn.calbefen.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoyOpParams {
	private Map<String, String> parameters = new HashMap<String, String>();
	private List<String> keys = new ArrayList<String>();
	
	/**
	 * A repeated key keeps its first position and only its value changes, so adding a=1, b=2, then
	 * a=3 leaves the order a, b with a mapped to 3.
	 */
	public void add(String key, String value) {
		if(keys.contains(key)) {
			parameters.put(key, value);
		}else {
			keys.add(key);
			parameters.put(key, value);
		}
	}
	
	public void remove(String key) {
		keys.remove(key);
		parameters.remove(key);
	}
	
	public String getValue(String key) {
		return parameters.get(key);
	}
	
	/**
	 * An out-of-range index throws here, whereas getKey returns an empty string.
	 */
	public String getValue(int location) {
		return parameters.get(keys.get(location));
	}
	
	public String getKey(int location) {
		return location >= 0 && location < keys.size() ? keys.get(location) : "";
	}
	
	public int size() {
		return keys.size();
	}
	
	public void clear() {
		keys.clear();
		parameters.clear();
	}
	
	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> mParameters) {
		this.parameters = mParameters;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> mKeys) {
		this.keys = mKeys;
	}
}
