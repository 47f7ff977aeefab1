/*
 * Stand-in for SmartFox's object: typed values by key, in the order they were put.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SFSObject
{
	private final Map<String, SFSDataWrapper> _data = new LinkedHashMap<>();

	public void put(String key, SFSDataWrapper wrapper)
	{
		_data.put(key, wrapper);
	}

	public SFSDataWrapper get(String key)
	{
		return _data.get(key);
	}

	public Set<String> getKeys()
	{
		return _data.keySet();
	}

	@Override
	public String toString()
	{
		return _data.toString();
	}
}
