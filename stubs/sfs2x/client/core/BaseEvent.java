/*
 * Stand-in for the SmartFox client's event: a type and its named arguments.
 */
package sfs2x.client.core;

import java.util.Map;

public class BaseEvent
{
	private final String _type;
	private final Map<String, Object> _arguments;

	public BaseEvent(String type, Map<String, Object> arguments)
	{
		_type = type;
		_arguments = arguments;
	}

	public String getType()
	{
		return _type;
	}

	public Map<String, Object> getArguments()
	{
		return _arguments;
	}
}
