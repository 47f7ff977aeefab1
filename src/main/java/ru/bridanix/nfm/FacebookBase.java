/*
 * Facebook component that AppActivity creates through createFacebook; native code calls these.
 */
package ru.bridanix.nfm;

import android.os.Bundle;

public abstract class FacebookBase
{
	public abstract Bundle getAccessToken();
	public abstract boolean isLoggedIn();
	public abstract void login();
	public abstract void logout();
	public abstract void api(String command, Bundle parameters, String tag);
}
