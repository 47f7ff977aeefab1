/*
 * Stand-in for the SmartFox client's connection settings.
 */
package sfs2x.client.util;

/**
 * Stores connection settings without checks; the debug, HTTP port and BBox values can be set but
 * not read here.
 */
public class ConfigData
{
	private String _host;
	private int _port;
	private String _zone;
	private boolean _debug;
	private int _httpPort;
	private boolean _useBBox;
	private int _bboxPollingRate;

	public String getHost()
	{
		return _host;
	}

	public void setHost(String host)
	{
		_host = host;
	}

	public int getPort()
	{
		return _port;
	}

	public void setPort(int port)
	{
		_port = port;
	}

	public String getZone()
	{
		return _zone;
	}

	public void setZone(String zone)
	{
		_zone = zone;
	}

	public void setDebug(boolean debug)
	{
		_debug = debug;
	}

	public void setHttpPort(int httpPort)
	{
		_httpPort = httpPort;
	}

	public void setUseBBox(boolean useBBox)
	{
		_useBBox = useBBox;
	}

	public void setBboxPollingRate(int bboxPollingRate)
	{
		_bboxPollingRate = bboxPollingRate;
	}
}
