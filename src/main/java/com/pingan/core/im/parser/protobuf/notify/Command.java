/*
 * Enumerates the notification commands, each bound to a fixed wire number from 0 to 11. It
 * converts among those numbers, the upper-case names and the constants. The name table matches the
 * constant names exactly, so converting a name to a constant and back gives the same text.
 */
package com.pingan.core.im.parser.protobuf.notify;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * 通知命令
 */
public enum Command implements WireEnum {
    /**
     * 加群
     */
    JOIN_ROOM(0),

    /**
     * 退群
     */
    LEAVE_ROOM(1),

    /**
     * 修改群名称
     */
    UPDATE_ROOMNAME(2),

    /**
     * 修改群头像
     */
    UPDATE_ROOM_PORTRAIT(3),

    /**
     * 踢出群
     */
    KICK_ROOM(4),

    /**
     * 移出会话
     */
    ROMOVE_SESSION(5),

    /**
     * 加好友
     */
    ADD_ROSTER(6),

    /**
     * 删除好友
     */
    DELETE_ROSTER(7),

    /**
     * 申请加好友
     */
    APPLY_ADD_ROSTER(8),

    /**
     * 同意加好友
     */
    AGREE_ADD_ROSTER(9),

    /**
     * 拒绝加好友
     */
    DENY_ADD_ROSTER(10),

    /**
     * 更新面对面临时群
     */
    UPDATE_FACE2FACE_TEMP_GROUP(11);

    /**
     * Writes each constant as its getValue number; decoding a number with no constant raises
     * EnumConstantNotFoundException.
     */
    public static final ProtoAdapter<Command> ADAPTER = ProtoAdapter.newEnumAdapter(Command.class);

    /**
     * Wire number for this constant, distinct across all twelve constants.
     */
    private final int value;

    Command(int value) {
        this.value = value;
    }

    /**
     * Returns null for any number outside 0 to 11 rather than throwing.
     */
    public static Command fromValue(int value) {
        switch (value) {
            case 0:
                return JOIN_ROOM;
            case 1:
                return LEAVE_ROOM;
            case 2:
                return UPDATE_ROOMNAME;
            case 3:
                return UPDATE_ROOM_PORTRAIT;
            case 4:
                return KICK_ROOM;
            case 5:
                return ROMOVE_SESSION;
            case 6:
                return ADD_ROSTER;
            case 7:
                return DELETE_ROSTER;
            case 8:
                return APPLY_ADD_ROSTER;
            case 9:
                return AGREE_ADD_ROSTER;
            case 10:
                return DENY_ADD_ROSTER;
            case 11:
                return UPDATE_FACE2FACE_TEMP_GROUP;
            default:
                return null;
        }
    }

    /**
     * Compares names ignoring case, e.g. "kick_room" gives KICK_ROOM; null or an unknown name
     * gives null.
     */
    public static Command fromValue(String value) {
        if ("JOIN_ROOM".equalsIgnoreCase(value)) {
            return JOIN_ROOM;
        } else if ("LEAVE_ROOM".equalsIgnoreCase(value)) {
            return LEAVE_ROOM;
        } else if ("UPDATE_ROOMNAME".equalsIgnoreCase(value)) {
            return UPDATE_ROOMNAME;
        } else if ("UPDATE_ROOM_PORTRAIT".equalsIgnoreCase(value)) {
            return UPDATE_ROOM_PORTRAIT;
        } else if ("KICK_ROOM".equalsIgnoreCase(value)) {
            return KICK_ROOM;
        } else if ("ROMOVE_SESSION".equalsIgnoreCase(value)) {
            return ROMOVE_SESSION;
        } else if ("ADD_ROSTER".equalsIgnoreCase(value)) {
            return ADD_ROSTER;
        } else if ("DELETE_ROSTER".equalsIgnoreCase(value)) {
            return DELETE_ROSTER;
        } else if ("APPLY_ADD_ROSTER".equalsIgnoreCase(value)) {
            return APPLY_ADD_ROSTER;
        } else if ("AGREE_ADD_ROSTER".equalsIgnoreCase(value)) {
            return AGREE_ADD_ROSTER;
        } else if ("DENY_ADD_ROSTER".equalsIgnoreCase(value)) {
            return DENY_ADD_ROSTER;
        } else if ("UPDATE_FACE2FACE_TEMP_GROUP".equalsIgnoreCase(value)) {
            return UPDATE_FACE2FACE_TEMP_GROUP;
        }
        return null;
    }

    /**
     * Maps a wire number to its upper-case name, e.g. 6 gives "ADD_ROSTER"; numbers outside 0 to
     * 11 give null.
     */
    public static String fromXmppValue(int value) {
        switch (value) {
            case 0:
                return "JOIN_ROOM";
            case 1:
                return "LEAVE_ROOM";
            case 2:
                return "UPDATE_ROOMNAME";
            case 3:
                return "UPDATE_ROOM_PORTRAIT";
            case 4:
                return "KICK_ROOM";
            case 5:
                return "ROMOVE_SESSION";
            case 6:
                return "ADD_ROSTER";
            case 7:
                return "DELETE_ROSTER";
            case 8:
                return "APPLY_ADD_ROSTER";
            case 9:
                return "AGREE_ADD_ROSTER";
            case 10:
                return "DENY_ADD_ROSTER";
            case 11:
                return "UPDATE_FACE2FACE_TEMP_GROUP";
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Each constant's number lies in 0 to 11, so the name from fromXmppValue is returned; the
     * digit string is used only when that lookup finds no entry.
     */
    public String getValueName() {
        String valueName = fromXmppValue(value);
        return valueName != null ? valueName : value + "";
    }
}
