/*
 * Stand-in for SmartFox's checked exception.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception
{
}
