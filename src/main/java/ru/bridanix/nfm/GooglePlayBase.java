/*
 * Google sign-in component that AppActivity creates through createGooglePlay; native code calls these.
 */
package ru.bridanix.nfm;

public abstract class GooglePlayBase
{
	public abstract void login();
	public abstract void logout();
	public abstract Object getAccount();
}
