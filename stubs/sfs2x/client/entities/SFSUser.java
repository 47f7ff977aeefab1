/*
 * Stand-in for the SmartFox client's user: an id the server gave and the login name.
 */
package sfs2x.client.entities;

public class SFSUser implements User
{
	private final int _id;
	private final String _name;

	public SFSUser(int id, String name)
	{
		_id = id;
		_name = name;
	}

	@Override
	public int getId()
	{
		return _id;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public String toString()
	{
		return "User(" + _id + ", " + _name + ")";
	}
}
