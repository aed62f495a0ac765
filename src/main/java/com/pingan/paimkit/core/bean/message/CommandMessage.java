/*
 * Command carried on the bus with type 5: a command type, a payload of any kind and a success
 * flag, which the two-argument constructor leaves false. BaseManager unpacks the command type and
 * payload into commandMessage; the flag is not passed on there.
 */
package com.pingan.paimkit.core.bean.message;

import com.pingan.paimkit.core.bean.MessageBean;

/**
 * A command for the managers and the UI: the command type and its data.
 */
public class CommandMessage extends MessageBean {

    private int commandType;
    private Object data;
    private boolean isSuccess;

    public CommandMessage(int commandType, Object data) {
        this(commandType, data, false);
    }

    public CommandMessage(int commandType, Object data, boolean isSuccess) {
        super(TYPE_COMMAND);
        this.commandType = commandType;
        this.data = data;
        this.isSuccess = isSuccess;
    }

    public int getCommandType() {
        return commandType;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        return "CommandMessage[commandType=" + commandType + ", data=" + data + ", isSuccess=" + isSuccess + "]";
    }
}
