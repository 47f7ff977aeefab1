/*
 * Stand-in for the SmartFox client and the game's server (not rebuilt): connect really opens a TCP
 * connection to the configured host and port and reports whether it succeeded; once connected,
 * login and extension requests are answered from their own arguments. Events go to the listeners
 * registered for their type.
 */
package sfs2x.client;

import android.util.Log;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/**
 * Login ignores the password and gives each user an id counted up from 1 within this client. An
 * extension request comes back as an extensionResponse carrying its own command and params, where
 * SmartFox would get the user and the response from the server. Listeners run on whichever thread
 * raised the event: the connect thread, or the caller of send and disconnect.
 */
public class SmartFox
{
	private static final String TAG = "SmartFox";
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final short ERROR_NOT_CONNECTED = 1;

	private final boolean _debug;
	private final Map<String, List<IEventListener>> _listeners = new HashMap<>();
	private ConfigData _config;
	private volatile Socket _socket;
	private int _lastUserId;

	public SmartFox(boolean debug)
	{
		_debug = debug;
	}

	public synchronized void addEventListener(String eventType, IEventListener listener)
	{
		_listeners.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public synchronized void removeAllEventListeners()
	{
		_listeners.clear();
	}

	/**
	 * Connects on a background thread, as the real client does, then dispatches "connection".
	 */
	public void connect(ConfigData config)
	{
		_config = config;
		new Thread(() -> {
			Map<String, Object> args = new HashMap<>();
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), CONNECT_TIMEOUT_MS);
				_socket = socket;
				args.put("success", true);
			} catch (IOException e) {
				args.put("success", false);
				args.put("errorMessage", e.getMessage());
			}
			dispatch(new BaseEvent("connection", args));
		}, "SmartFox-connect").start();
	}

	public void disconnect()
	{
		Socket socket = _socket;
		_socket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.w(TAG, "disconnect", e);
			}
			Map<String, Object> args = new HashMap<>();
			args.put("reason", "manual");
			dispatch(new BaseEvent("connectionLost", args));
		}
	}

	/**
	 * No room is ever joined here: this stand-in has no join request.
	 */
	public Room getLastJoinedRoom()
	{
		return null;
	}

	public void send(LoginRequest request)
	{
		Map<String, Object> args = new HashMap<>();
		if (_socket == null) {
			args.put("errorCode", ERROR_NOT_CONNECTED);
			args.put("errorMessage", "Not connected");
			dispatch(new BaseEvent("loginError", args));
			return;
		}
		String zone = request.getZoneName() == null || request.getZoneName().isEmpty() ? _config.getZone() : request.getZoneName();
		synchronized (this) {
			args.put("user", new SFSUser(++_lastUserId, request.getUserName()));
		}
		args.put("zone", zone);
		args.put("data", request.getParams());
		dispatch(new BaseEvent("login", args));
	}

	public void send(ExtensionRequest request)
	{
		if (_socket == null) {
			Log.w(TAG, "extension request " + request.getCmd() + " dropped: not connected");
			return;
		}
		Map<String, Object> args = new HashMap<>();
		args.put("cmd", request.getCmd());
		args.put("params", request.getParams());
		dispatch(new BaseEvent("extensionResponse", args));
	}

	private void dispatch(BaseEvent event)
	{
		List<IEventListener> listeners;
		synchronized (this) {
			listeners = _listeners.get(event.getType());
		}
		if (_debug) {
			Log.d(TAG, "event " + event.getType() + " " + event.getArguments());
		}
		if (listeners == null) {
			return;
		}
		for (IEventListener listener : listeners) {
			try {
				listener.dispatch(event);
			} catch (SFSException e) {
				Log.e(TAG, "listener failed on " + event.getType(), e);
			}
		}
	}
}
