/*
 * Stand-in for the SmartFox client's request to a server extension.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

/**
 * Keeps the room and UDP flag but never uses them, unlike SmartFox.
 */
public class ExtensionRequest
{
	private final String _cmd;
	private final SFSObject _params;
	private final Room _room;
	private final boolean _useUDP;

	public ExtensionRequest(String cmd, SFSObject params, Room room, boolean useUDP)
	{
		_cmd = cmd;
		_params = params;
		_room = room;
		_useUDP = useUDP;
	}

	public String getCmd()
	{
		return _cmd;
	}

	public SFSObject getParams()
	{
		return _params;
	}
}
