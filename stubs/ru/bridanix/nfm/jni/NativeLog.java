/*
 * Stand-in for the game's native library: the shadows in NativeLibrary record every native call
 * here, by name and arguments in order, for the start example to print and the tests to read.
 */
package ru.bridanix.nfm.jni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeLog
{
	/**
	 * One native call: its method name and the arguments it was given.
	 */
	public static final class Call
	{
		public final String _name;
		public final Object[] _args;

		Call(String name, Object[] args)
		{
			_name = name;
			_args = args;
		}

		@Override
		public String toString()
		{
			String args = Arrays.deepToString(_args);
			return _name + "(" + args.substring(1, args.length() - 1) + ")";
		}
	}

	private static final List<Call> _calls = new ArrayList<>();

	private NativeLog()
	{
	}

	public static synchronized void record(String name, Object... args)
	{
		_calls.add(new Call(name, args));
	}

	public static synchronized List<Call> calls()
	{
		return new ArrayList<>(_calls);
	}

	/**
	 * The calls of one native method, oldest first.
	 */
	public static synchronized List<Call> calls(String name)
	{
		List<Call> found = new ArrayList<>();
		for (Call call : _calls) {
			if (call._name.equals(name)) {
				found.add(call);
			}
		}
		return found;
	}

	public static synchronized void clear()
	{
		_calls.clear();
	}
}
