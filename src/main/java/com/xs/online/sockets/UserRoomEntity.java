package com.xs.online.sockets;

/**
 * The player's role in an online game, kept in ACache as JSON: types 1 the host of the room,
 * 0 a player.
 */
public class UserRoomEntity {
    /**
     * Defaults to 0, a player, when never set.
     */
    private int types;

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }
}
