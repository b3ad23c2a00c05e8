package repository;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps which chat rooms this device has joined on the socket, so a room is joined once and left
 * when its screen goes away.
 */
public class RoomManager {

    private static RoomManager instance;

    private final Set<String> joinedRooms = new LinkedHashSet<>();

    public static synchronized RoomManager getInstance() {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    /** Records the room as joined; false if it already was. */
    public synchronized boolean joinRoom(String roomId) {
        // A null id is never recorded. Set.add returns false for a room already joined, so callers
        // can skip a second join.
        return roomId != null && joinedRooms.add(roomId);
    }

    public synchronized boolean isJoined(String roomId) {
        return joinedRooms.contains(roomId);
    }

    /** Forgets every joined room (the socket they were joined on is gone). */
    public synchronized void clear() {
        // No leave is emitted here; the rooms are only forgotten.
        joinedRooms.clear();
    }

    public synchronized void leaveRoom(Context context, String roomId) {
        // remove is true only for a room that was joined, so the leave is emitted once per join
        // and never for an unknown room.
        if (roomId != null && joinedRooms.remove(roomId)) {
            ChatRepository.getInstance().emitLeaveRoom(roomId);
        }
    }
}
