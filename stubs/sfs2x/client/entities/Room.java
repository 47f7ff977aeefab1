/*
 * Stand-in for the SmartFox client's room.
 */
package sfs2x.client.entities;

public interface Room
{
	User getUserById(int id);
}
