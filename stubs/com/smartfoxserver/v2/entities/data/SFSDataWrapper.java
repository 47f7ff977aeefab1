/*
 * Stand-in for SmartFox's typed value: a data type and the value it wraps.
 */
package com.smartfoxserver.v2.entities.data;

public class SFSDataWrapper
{
	private final SFSDataType _typeId;
	private final Object _object;

	public SFSDataWrapper(SFSDataType typeId, Object object)
	{
		_typeId = typeId;
		_object = object;
	}

	public SFSDataType getTypeId()
	{
		return _typeId;
	}

	public Object getObject()
	{
		return _object;
	}

	@Override
	public String toString()
	{
		return _typeId + ":" + _object;
	}
}
