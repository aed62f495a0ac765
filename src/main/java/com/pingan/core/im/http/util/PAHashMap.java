package com.pingan.core.im.http.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PADataHandler 解析 XML 得到的树: 子元素是 PAHashMap, 元素文本在 "textPA", 属性在 "attributesPA",
 * 同名元素依次为 name, name1, name2 ...
 */
public class PAHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * 按 Tools.getKey 拼成的路径取元素文本; 路径不存在时返回 null
	 */
	public String getStringBykey(String path) {
		Object node = getNode(path);
		if (node instanceof PAHashMap) {
			Object text = ((PAHashMap<?, ?>) node).get("textPA");
			return text == null ? null : text.toString();
		}
		return node == null ? null : node.toString();
	}

	/**
	 * 取路径下所有名为 elementName 的元素
	 */
	public List<PAHashMap<String, Object>> getListByKey(String path, String elementName) {
		Object node = getNode(path);
		if (!(node instanceof PAHashMap)) {
			return null;
		}
		PAHashMap<?, ?> parent = (PAHashMap<?, ?>) node;
		List<PAHashMap<String, Object>> list = new ArrayList<PAHashMap<String, Object>>();
		for (int i = 0; ; i++) {
			Object item = parent.get(i == 0 ? elementName : elementName + i);
			if (!(item instanceof PAHashMap)) {
				break;
			}
			@SuppressWarnings("unchecked")
			PAHashMap<String, Object> element = (PAHashMap<String, Object>) item;
			list.add(element);
		}
		return list;
	}

	private Object getNode(String path) {
		if (path == null) {
			return null;
		}
		Object node = this;
		for (String key : path.split(Tools.KEY_SEPARATOR)) {
			if (!(node instanceof PAHashMap)) {
				return null;
			}
			node = ((PAHashMap<?, ?>) node).get(key);
		}
		return node;
	}
}
