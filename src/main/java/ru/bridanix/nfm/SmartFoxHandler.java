/*
 * Wraps one SmartFox client connection for native code. reInit creates and wires the SmartFox
 * object, which the connect and send methods then use. Every server event it raises comes back
 * through dispatch, which forwards it to a matching native callback tagged with this handler's id.
 * reInit must run before connect, sending or room lookup, because those methods use the client
 * without a null check. destroy tears the client down and reInit calls it first, so each handler
 * holds at most one client.
 */
package ru.bridanix.nfm;

import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

class SmartFoxHandler implements IEventListener
{
    /**
     * Passed as the first argument of every native callback, so native code can tell handlers
     * apart.
     */
    private final int _id;
    private final AppActivity _activity;

    /**
     * Null until reInit and again after destroy.
     */
    private SmartFox _smartFox;

    SmartFoxHandler(int id, AppActivity activity)
    {
        _id = id;
        _activity = activity;
    }

    public void destroy()
    {
        if (_smartFox != null)
        {
            // Listeners are dropped before disconnecting, so events raised while closing are not
            // dispatched to this handler.
            _smartFox.removeAllEventListeners();
            _smartFox.disconnect();
            _smartFox = null;
        }
    }

    public SmartFox reInit()
    {
        destroy();

        _smartFox = new SmartFox(false);
        // Only these fourteen event types are registered, and each one has a case in dispatch.
        _smartFox.addEventListener("connection", this);
        _smartFox.addEventListener("connectionLost", this);
        _smartFox.addEventListener("connectionRetry", this);
        _smartFox.addEventListener("connectionResume", this);
        _smartFox.addEventListener("udpInit", this);
        _smartFox.addEventListener("login", this);
        _smartFox.addEventListener("loginError", this);
        _smartFox.addEventListener("logout", this);
        _smartFox.addEventListener("roomJoin", this);
        _smartFox.addEventListener("roomJoinError", this);
        _smartFox.addEventListener("userEnterRoom", this);
        _smartFox.addEventListener("userExitRoom", this);
        _smartFox.addEventListener("extensionResponse", this);
        _smartFox.addEventListener("pingPong", this);

        // The new client is returned so the caller can also use it directly.
        return _smartFox;
    }

    public void connect(String ip, int port, String zone, boolean unusedFlag)
    {
        // Host, port and zone come from the caller; every other setting is the same for every
        // connection.
        ConfigData cfg = new ConfigData();
        cfg.setHost(ip);
        cfg.setPort(port);
        cfg.setZone(zone);
        cfg.setDebug(false);
        cfg.setHttpPort(80);
        cfg.setUseBBox(false);
        cfg.setBboxPollingRate(750);
        _smartFox.connect(cfg);
    }

    public User getUserByIDFromLastJoinedRoom(int id)
    {
        // Null when no room has been joined; otherwise the lookup is left to the last joined room.
        Room room = _smartFox.getLastJoinedRoom();
        if(room != null)
        {
            return room.getUserById(id);
        }
        return null;
    }

    public void sendLoginRequest(String userName, String password, String zone, SFSObject data)
    {
        LoginRequest request = new LoginRequest(userName, password, zone, data);
        _smartFox.send(request);
    }

    public void sendExtensionRequest(String cmd, SFSObject data, Room room, boolean useUDP)
    {
        ExtensionRequest request = new ExtensionRequest(cmd, data, room, useUDP);
        _smartFox.send(request);
    }

    @Override
    public void dispatch(final BaseEvent event) throws SFSException
    {
        // The event is not handled on the calling thread but handed to the activity's
        // runOnGLThread, so the native callbacks run from there.
        _activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                String type = event.getType();
                Map<String,Object> args = event.getArguments();
                // Types without a case are ignored.
                switch (type)
                {
                    case "connection":
                        // This is an unboxing cast, so a missing success argument would throw
                        // NullPointerException inside the posted task.
                        SmartFoxHandler.this.onConnection(_id, (boolean)args.get("success"));
                        break;
                    case "connectionLost":
                        SmartFoxHandler.this.onConnectionLost(_id, (String)args.get("reason"));
                        break;
                    case "connectionRetry":
                        SmartFoxHandler.this.onConnectionRetry(_id);
                        break;
                    case "connectionResume":
                        SmartFoxHandler.this.onConnectionResume(_id);
                        break;
                    case "udpInit":
                        SmartFoxHandler.this.onUDPInit(_id, (boolean)args.get("success"));
                        break;
                    case "login":
                        SmartFoxHandler.this.onLogin(_id, (User)args.get("user"), (String)args.get("zone"), (SFSObject)args.get("data"));
                        break;
                    case "loginError":
                        // The code arrives boxed as a Short and is unboxed and widened to int for
                        // the native signature, so a Short 2 becomes int 2.
                        SmartFoxHandler.this.onLoginError(_id, (Short)args.get("errorCode"), (String)args.get("errorMessage"));
                        break;
                    case "logout":
                        SmartFoxHandler.this.onLogout(_id);
                        break;
                    case "roomJoin":
                        SmartFoxHandler.this.onRoomJoin(_id, (SFSRoom)args.get("room"));
                        break;
                    case "roomJoinError":
                        SmartFoxHandler.this.onRoomJoinError(_id, (String)args.get("errorMessage"));
                        break;
                    case "userEnterRoom":
                        SmartFoxHandler.this.onUserEnterRoom(_id, (SFSUser)args.get("user"), (SFSRoom)args.get("room"));
                        break;
                    case "userExitRoom":
                        SmartFoxHandler.this.onUserExitRoom(_id, (SFSUser)args.get("user"), (SFSRoom)args.get("room"));
                        break;
                    case "extensionResponse":
                        SmartFoxHandler.this.onExtensionResponse(_id, (String)args.get("cmd"), (SFSObject)args.get("params"));
                        break;
                    case "pingPong":
                        // The lag value must be an Integer, because the cast unboxes it to the
                        // native int parameter.
                        SmartFoxHandler.this.onPingPong(_id, (int)args.get("lagValue"));
                        break;
                }
            }
        });
    }

    public static SFSDataWrapper createDataWrapper(int typeId, Object value)
    {
        // Turns a numeric type id into its SFSDataType before wrapping, so native code can build
        // typed values from a plain int and an object.
        return new SFSDataWrapper(SFSDataType.fromTypeId(typeId), value);
    }

    public static int getDataWrapperTypeID(SFSDataWrapper wrapper)
    {
        // A null wrapper reports the id of SFSDataType.NULL instead of throwing, so callers can
        // read absent keys without a separate null check.
        return wrapper != null ? wrapper.getTypeId().getTypeID() : SFSDataType.NULL.getTypeID();
    }

    public static Object[] getSFSObjectKeysArray(SFSObject sfsObject)
    {
        // Keys come back as a plain Object array, in the order getKeys yields them.
        return sfsObject.getKeys().toArray();
    }

    /**
     * These are implemented in native code, and dispatch calls each one from inside the posted
     * runnable with _id first.
     */
    private native void onConnection(int id, boolean success);
    private native void onConnectionLost(int id, String reason);
    private native void onConnectionRetry(int id);
    private native void onConnectionResume(int id);
    private native void onUDPInit(int id, boolean success);
    private native void onLogin(int id, User user, String zone, SFSObject data);
    private native void onLoginError(int id, int errorCode, String errorMessage);
    private native void onLogout(int id);
    private native void onRoomJoin(int id, SFSRoom room);
    private native void onRoomJoinError(int id, String errorMessage);
    private native void onUserEnterRoom(int id, SFSUser user, SFSRoom room);
    private native void onUserExitRoom(int id, SFSUser user, SFSRoom room);
    private native void onExtensionResponse(int id, String cmd, SFSObject params);
    private native void onPingPong(int id, int lagValue);
}
