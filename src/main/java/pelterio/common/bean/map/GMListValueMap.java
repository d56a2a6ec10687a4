/*
 * Maps each key to a list of values; put appends to the key's list and stores it, so repeated puts
 * grow one list.
 */
package pelterio.common.bean.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GMListValueMap<K, V> {

	private Map<K, List<V>> map = null;

	public GMListValueMap() {
		super();
		this.map = new HashMap<K, List<V>>();
	}

	public void put(final K key, final V value) {
		final List<V> valueList = get(key);
		valueList.add(value);
		this.map.put(key, valueList);
	}

	public List<V> get(final K key) {
		List<V> values = this.map.get(key);
		// A missing key gets a fresh empty list that is not stored; put stores it.
		if (values == null) {
			values = new ArrayList<V>();
		}
		return values;
	}

}
