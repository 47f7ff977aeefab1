/*
 * Stand-in for the SmartFox client's user, as native code reads it.
 */
package sfs2x.client.entities;

public interface User
{
	int getId();
	String getName();
}
