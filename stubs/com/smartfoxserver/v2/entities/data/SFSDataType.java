/*
 * Stand-in for SmartFox's data types, with the type ids of its wire format that native code uses.
 */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType
{
	NULL(0), BOOL(1), BYTE(2), SHORT(3), INT(4), LONG(5), FLOAT(6), DOUBLE(7), UTF_STRING(8),
	BOOL_ARRAY(9), BYTE_ARRAY(10), SHORT_ARRAY(11), INT_ARRAY(12), LONG_ARRAY(13), FLOAT_ARRAY(14),
	DOUBLE_ARRAY(15), UTF_STRING_ARRAY(16), SFS_ARRAY(17), SFS_OBJECT(18), CLASS(19), TEXT(20);

	private final int _typeID;

	SFSDataType(int typeID)
	{
		_typeID = typeID;
	}

	public int getTypeID()
	{
		return _typeID;
	}

	public static SFSDataType fromTypeId(int typeId)
	{
		for (SFSDataType type : values()) {
			if (type._typeID == typeId) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown SFSDataType id: " + typeId);
	}
}
