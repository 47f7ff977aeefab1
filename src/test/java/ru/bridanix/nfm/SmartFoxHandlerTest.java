/*
 * SmartFoxHandler on the SmartFox stand-in, created with the app as the native side does: a real
 * TCP connect on this machine, login and extension answers, every event to native code.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import ru.bridanix.nfm.jni.NativeLog;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;

/**
 * Each handler gets an id in its constructor, and that id comes back as the first argument of
 * every native callback. reInit makes the client and must run before connect.
 */
public class SmartFoxHandlerTest extends AppTestCase
{
	/**
	 * The same loopback address is given to both connect and the ServerSocket, so the client
	 * reaches the listener on this machine.
	 */
	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	@Test
	public void connectLoginAndExtensionRequestAgainstAServerOnThisMachine() throws Exception
	{
		SmartFoxHandler handler = new SmartFoxHandler(7, _activity);
		handler.reInit();
		SFSObject data = new SFSObject();
		data.put("version", SmartFoxHandler.createDataWrapper(SFSDataType.UTF_STRING.getTypeID(), "9.8.2"));
		// Port 0 picks a free port. A listening socket completes TCP connects into its backlog of
		// 1 without accept(), so the connect succeeds with no server code.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			handler.connect(HOST, server.getLocalPort(), "Game", false);
			// The connection result arrives asynchronously, so the test waits for it rather than
			// reading the log after idle().
			assertEquals("onConnection(7, true)", waitFor("onConnection").get(0).toString());
			handler.sendLoginRequest("ann", "", "", data);
			handler.sendExtensionRequest("race.start", data, null, false);
			idle();
			Object[] login = NativeLog.calls("onLogin").get(0)._args;
			// The login was sent with an empty zone, yet onLogin reports "Game": the zone comes
			// from the connect call. The data object passes through unchanged.
			assertEquals(Arrays.asList(7, "ann", "Game", data), Arrays.asList(login[0], ((User)login[1]).getName(), login[2], login[3]));
			// The extension answer echoes the sent parameters, rendered as
			// {version=UTF_STRING:9.8.2}.
			assertEquals(Arrays.asList("onExtensionResponse(7, race.start, {version=UTF_STRING:9.8.2})"), natives("onExtensionResponse"));
			// No room has been joined, so there is no last joined room to find user 1 in and the
			// lookup gives null.
			assertNull(handler.getUserByIDFromLastJoinedRoom(1));
			handler.destroy();
		}
	}

	@Test
	public void aClosedPortFailsTheConnectionAndLoginWithoutOneIsAnError() throws Exception
	{
		SmartFoxHandler handler = new SmartFoxHandler(3, _activity);
		handler.reInit();
		int closedPort;
		// The socket is opened only to get a free port and is closed at once, so the connect below
		// is refused and reports false.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = server.getLocalPort();
		}
		handler.connect(HOST, closedPort, "Game", false);
		assertEquals("onConnection(3, false)", waitFor("onConnection").get(0).toString());
		handler.sendLoginRequest("ann", "", "Game", new SFSObject());
		idle();
		// A login without a connection gives error code 1, "Not connected", and no onLogin.
		assertEquals(Arrays.asList("onLoginError(3, 1, Not connected)"), natives("onLoginError"));
		assertTrue(natives("onLogin").isEmpty());
	}

	@Test
	public void reInitReplacesTheEarlierClient() throws Exception
	{
		SmartFoxHandler handler = new SmartFoxHandler(5, _activity);
		// reInit returns the client it made. After the second call, events from the first client
		// no longer reach native code, so its login logs nothing.
		SmartFox earlier = handler.reInit();
		handler.reInit();
		earlier.send(new sfs2x.client.requests.LoginRequest("ann", "", "Game", new SFSObject()));
		idle();
		assertTrue(logged().isEmpty());
	}

	@Test
	public void everyRegisteredEventReachesNativeCodeWithTheHandlersId() throws Exception
	{
		SmartFoxHandler handler = new SmartFoxHandler(9, _activity);
		SFSUser user = new SFSUser(4, "bob");
		SFSRoom room = new SFSRoom();
		SFSObject params = new SFSObject();
		// Each row is an event name followed by key/value pairs. For example, {"loginError",
		// "errorCode", (short)2, "errorMessage", "bad"} becomes args {errorCode=2,
		// errorMessage=bad} in the loop below.
		Object[][] events = {
			{"connection", "success", true}, {"connectionLost", "reason", "idle"}, {"connectionRetry"}, {"connectionResume"},
			{"udpInit", "success", false}, {"login", "user", user, "zone", "Game", "data", params},
			{"loginError", "errorCode", (short)2, "errorMessage", "bad"}, {"logout"}, {"roomJoin", "room", room},
			{"roomJoinError", "errorMessage", "full"}, {"userEnterRoom", "user", user, "room", room},
			{"userExitRoom", "user", user, "room", room}, {"extensionResponse", "cmd", "c", "params", params},
			{"pingPong", "lagValue", 40}};
		for (Object[] event : events) {
			Map<String, Object> args = new HashMap<>();
			// Steps by 2 from index 1, so event[i] is always a key and event[i + 1] its value; a
			// row with only a name gives empty args.
			for (int i = 1; i < event.length; i += 2) {
				args.put((String)event[i], event[i + 1]);
			}
			handler.dispatch(new BaseEvent((String)event[0], args));
		}
		// An event name with no registered handler produces no native call: 14 rows give exactly
		// 14 entries in the expected list.
		handler.dispatch(new BaseEvent("unknownEvent", new HashMap<>()));
		idle();
		// The entries appear in dispatch order, each starting with the handler id 9.
		assertEquals("[onConnection(9, true), onConnectionLost(9, idle), onConnectionRetry(9), onConnectionResume(9), onUDPInit(9, false), "
				+ "onLogin(9, User(4, bob), Game, {}), onLoginError(9, 2, bad), onLogout(9), onRoomJoin(9, " + room + "), onRoomJoinError(9, full), "
				+ "onUserEnterRoom(9, User(4, bob), " + room + "), onUserExitRoom(9, User(4, bob), " + room + "), onExtensionResponse(9, c, {}), "
				+ "onPingPong(9, 40)]", logged().toString());
		// The error code is dispatched as a short but reaches native code widened to Integer.
		assertEquals(Integer.class, NativeLog.calls("onLoginError").get(0)._args[1].getClass());
	}

	@Test
	public void dataWrapperHelpers()
	{
		// Type id 4 gives an INT wrapper, and the id reads back as 4.
		SFSDataWrapper wrapper = SmartFoxHandler.createDataWrapper(4, 12);
		assertEquals(SFSDataType.INT, wrapper.getTypeId());
		assertEquals(4, SmartFoxHandler.getDataWrapperTypeID(wrapper));
		// A null wrapper reports the NULL type's id instead of failing.
		assertEquals(SFSDataType.NULL.getTypeID(), SmartFoxHandler.getDataWrapperTypeID(null));
		SFSObject object = new SFSObject();
		object.put("b", wrapper);
		object.put("a", wrapper);
		// Keys come back in insertion order, "b" before "a", not sorted.
		assertArrayEquals(new Object[]{"b", "a"}, SmartFoxHandler.getSFSObjectKeysArray(object));
	}
}
