// Stand-in for the IM server and the chat-room channel API (the real ones can't be had): chat messages in and out, chat rooms.
package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.valueOrEmpty;

/**
 * Every message gets the next id and is kept for its receivers until they have fetched past it:
 * a private message (session type 2) for the user it is sent to, who gets it under the sender's
 * uid as session id; a chat-room message (session type 7, session id = room) for the room's other
 * members; a group message (session type 3, session id = group) for the group's other members.
 * GET /im/messages?since=id answers the signed-in user's messages with a larger id, oldest first.
 * Sender name, avatar and badge come from the sender's profile.
 * <p>
 * Chat rooms: a user is in at most one room. Joining a full room answers 4039005, an unknown one
 * 4039004; sending to a room one is not in, or inviting someone who is not in it, 4039006.
 * Membership changes send the members a count message (type 202, extra {"count": n}); a
 * private-chat invite reaches the invited user as type 201 with extra {"inviter_profile": {...}}.
 * A new notice (a follow) reaches its user as a message in system session 3 (session type 1).
 * <p>
 * Groups: sending to a group one is not a member of answers 403.
 */
public class ImRoutes {
    static final int TYPE_ROOM_INVITE = 201;
    static final int TYPE_ROOM_COUNT = 202;
    static final int CODE_NO_SUCH_ROOM = 4039004;
    static final int CODE_ROOM_FULL = 4039005;
    static final int CODE_NOT_IN_ROOM = 4039006;

    /**
     * One chat room; members are uids.
     */
    static class Room {
        final int cid;
        final String name;
        final String info;
        final int capacity;
        final Set<String> members = new LinkedHashSet<>();

        Room(int cid, String name, String info, int capacity) {
            this.cid = cid;
            this.name = name;
            this.info = info;
            this.capacity = capacity;
        }
    }

    /**
     * A message waiting for one receiver.
     */
    private static class Delivery {
        final long id;
        final String to;
        final Map<String, Object> message;

        Delivery(long id, String to, Map<String, Object> message) {
            this.id = id;
            this.to = to;
            this.message = message;
        }
    }

    private final BackendServer server;
    private final List<Room> rooms = new ArrayList<>();
    private final List<Delivery> deliveries = new ArrayList<>();
    private long lastId;

    private ImRoutes(BackendServer server) {
        this.server = server;
    }

    synchronized void addRoom(int cid, String name, String info, int capacity) {
        rooms.add(new Room(cid, name, info, capacity));
    }

    public static void register(BackendServer server) {
        final ImRoutes im = new ImRoutes(server);
        server.im = im;
        server.route("POST", "/im/send", im::send);
        server.route("GET", "/im/messages", im::messages);
        server.route("POST", "/im/room", request -> {
            User user = request.requireUser();
            int cid = Integer.parseInt(request.param("cid"));
            if (cid == 0) {
                im.leave(user.uid);
                return Reply.ok(new ArrayList<>());
            }
            return Reply.ok(Collections.singletonList(im.join(user.uid, cid)));
        });
        server.route("POST", "/blued/chat_channel/choose", im::choose);
        server.route("POST", "/blued/chat_channel/get_chatrooms", request -> {
            request.requireUser();
            return Reply.ok(im.roomList());
        });
        server.route("POST", "/blued/chat_channel/exit_chatroom", request -> {
            im.leave(request.requireUser().uid);
            return Reply.ok(new ArrayList<>());
        });
        server.route("POST", "/blued/chat_channel/private_chat", im::privateChat);
    }

    private Reply send(Request request) {
        User sender = request.requireUser();
        int sessionType = Integer.parseInt(request.param("session_type"));
        String sessionId = request.param("session_id");
        Map<String, Object> message;
        synchronized (this) {
            if (sessionType == 2) {
                if (server.getUser(sessionId) == null) {
                    return Reply.error(404, 404, "no such user");
                }
                message = newMessage(sender, 2, sender.uid, request);
                deliver(sessionId, message);
            } else if (sessionType == 7) {
                Room room = room(Integer.parseInt(sessionId));
                if (room == null || !room.members.contains(sender.uid)) {
                    return Reply.error(403, CODE_NOT_IN_ROOM, "You are not in this chat room");
                }
                message = newMessage(sender, 7, sessionId, request);
                deliverToOthers(room.members, sender.uid, message);
            } else if (sessionType == 3) {
                List<String> members = GroupRoutes.membersOf(server, sessionId);
                if (members == null || !members.contains(sender.uid)) {
                    return Reply.error(403, 403, "You are not in this group");
                }
                message = newMessage(sender, 3, sessionId, request);
                deliverToOthers(members, sender.uid, message);
            } else {
                return Reply.error(400, 400, "unsupported session type " + sessionType);
            }
        }
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("msg_id", message.get("msg_id"));
        sent.put("timestamp", message.get("timestamp"));
        return Reply.ok(Collections.singletonList(sent));
    }

    /**
     * The user's messages after since; older ones are dropped, the app has them.
     */
    private synchronized Reply messages(Request request) {
        User user = request.requireUser();
        long since = Long.parseLong(request.param("since"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Iterator<Delivery> it = deliveries.iterator(); it.hasNext(); ) {
            Delivery delivery = it.next();
            if (delivery.to.equals(user.uid)) {
                if (delivery.id > since) {
                    data.add(delivery.message);
                } else {
                    it.remove();
                }
            }
        }
        return Reply.ok(data);
    }

    /**
     * Joins the room asked for, or without a cid the user's room or the first open one (none when
     * there is no room at all).
     */
    private Reply choose(Request request) {
        User user = request.requireUser();
        String cid = request.param("cid");
        synchronized (this) {
            if (cid == null || cid.isEmpty() || "0".equals(cid)) {
                Room chosen = null;
                for (Room room : rooms) {
                    if (room.members.contains(user.uid)) {
                        chosen = room;
                        break;
                    }
                }
                for (Iterator<Room> it = rooms.iterator(); chosen == null && it.hasNext(); ) {
                    Room room = it.next();
                    if (room.members.size() < room.capacity) {
                        chosen = room;
                    }
                }
                if (chosen == null && rooms.isEmpty()) {
                    return Reply.ok(new ArrayList<>());
                } else if (chosen == null) {
                    return Reply.error(403, CODE_ROOM_FULL, "All chat rooms are full");
                }
                cid = String.valueOf(chosen.cid);
            }
            return Reply.ok(Collections.singletonList(join(user.uid, Integer.parseInt(cid))));
        }
    }

    private Reply privateChat(Request request) {
        User inviter = request.requireUser();
        int cid = Integer.parseInt(request.param("cid"));
        String uid = request.param("uid");
        synchronized (this) {
            Room room = room(cid);
            if (room == null || !room.members.contains(inviter.uid) || !room.members.contains(uid) || uid.equals(inviter.uid)) {
                return Reply.error(403, CODE_NOT_IN_ROOM, "This user is not in the chat room");
            }
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("uid", inviter.uid);
            profile.put("name", inviter.profile.get("name"));
            profile.put("avatar", inviter.profile.get("avatar"));
            profile.put("vbadge", inviter.profile.get("vbadge"));
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("inviter_profile", profile);
            deliver(uid, controlMessage(inviter.uid, 7, TYPE_ROOM_INVITE, cid, extra));
        }
        return Reply.ok(new ArrayList<>());
    }

    /**
     * Moves the user into the room (out of any other) and tells the members the new count.
     */
    private synchronized Map<String, Object> join(String uid, int cid) {
        Room room = room(cid);
        if (room == null) {
            throw new Reply.Failure(Reply.error(404, CODE_NO_SUCH_ROOM, "This chat room does not exist"));
        }
        if (!room.members.contains(uid)) {
            if (room.members.size() >= room.capacity) {
                throw new Reply.Failure(Reply.error(403, CODE_ROOM_FULL, "This chat room is full"));
            }
            leave(uid);
            room.members.add(uid);
            sendCount(room);
        }
        return roomInfo(room);
    }

    private synchronized void leave(String uid) {
        for (Room room : rooms) {
            if (room.members.remove(uid)) {
                sendCount(room);
            }
        }
    }

    private void sendCount(Room room) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("count", room.members.size());
        Map<String, Object> message = controlMessage("0", 7, TYPE_ROOM_COUNT, room.cid, extra);
        for (String member : room.members) {
            deliver(member, message);
        }
    }

    private synchronized List<Map<String, Object>> roomList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Room room : rooms) {
            list.add(roomInfo(room));
        }
        return list;
    }

    private static Map<String, Object> roomInfo(Room room) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("cid", room.cid);
        info.put("name", room.name);
        info.put("info", room.info);
        info.put("number", room.members.size());
        info.put("is_full", room.members.size() >= room.capacity);
        info.put("is_open", true);
        return info;
    }

    private Room room(int cid) {
        for (Room room : rooms) {
            if (room.cid == cid) {
                return room;
            }
        }
        return null;
    }

    private Map<String, Object> newMessage(User sender, int sessionType, String sessionId, Request request) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("msg_id", ++lastId);
        message.put("session_type", sessionType);
        message.put("session_id", Long.parseLong(sessionId));
        message.put("msg_type", Integer.parseInt(request.param("msg_type")));
        message.put("content", valueOrEmpty(request.param("content")));
        message.put("extra", valueOrEmpty(request.param("extra")));
        message.put("timestamp", System.currentTimeMillis());
        message.put("from_id", Long.parseLong(sender.uid));
        message.put("from_name", valueOrEmpty(sender.profile.get("name")));
        message.put("from_avatar", valueOrEmpty(sender.profile.get("avatar")));
        message.put("from_vbadge", Integer.parseInt(String.valueOf(sender.profile.get("vbadge"))));
        return message;
    }

    /**
     * Tells uid that a notice (e.g. a follow by from) is waiting in their notification list.
     */
    synchronized void notice(User from, String uid) {
        deliver(uid, controlMessage(from.uid, 1, 1, 3, new LinkedHashMap<>()));
    }

    private Map<String, Object> controlMessage(String fromUid, int sessionType, int msgType, int sessionId, Map<String, Object> extra) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("msg_id", ++lastId);
        message.put("session_type", sessionType);
        message.put("session_id", sessionId);
        message.put("msg_type", msgType);
        message.put("content", "");
        message.put("extra", new Gson().toJson(extra));
        message.put("timestamp", System.currentTimeMillis());
        message.put("from_id", Long.parseLong(fromUid));
        message.put("from_name", "");
        message.put("from_avatar", "");
        message.put("from_vbadge", 0);
        return message;
    }

    private void deliverToOthers(Collection<String> members, String sender, Map<String, Object> message) {
        for (String member : members) {
            if (!member.equals(sender)) {
                deliver(member, message);
            }
        }
    }

    private void deliver(String uid, Map<String, Object> message) {
        deliveries.add(new Delivery((Long) message.get("msg_id"), uid, message));
    }
}
