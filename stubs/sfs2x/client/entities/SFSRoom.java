/*
 * Stand-in for the SmartFox client's room: the users in it by id.
 */
package sfs2x.client.entities;

import java.util.HashMap;
import java.util.Map;

public class SFSRoom implements Room
{
	private final Map<Integer, User> _users = new HashMap<>();

	@Override
	public User getUserById(int id)
	{
		return _users.get(id);
	}
}
