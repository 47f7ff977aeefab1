/*
 * Stand-in for the SmartFox client's event listener.
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener
{
	void dispatch(BaseEvent event) throws SFSException;
}
