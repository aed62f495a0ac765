package com.pingan.paimkit.core.bean;

/**
 * Envelope that PAConnectManager dispatches: the event type (0 both, 1 receive, 2 notify, 3 data
 * request), the module it is meant for (0 every module), the type of the wrapped message and the
 * message itself.
 */
public class PackageEventMessage {

    private int eventType;
    private int moduleType;
    private int dataType;
    private MessageBean data;

    public PackageEventMessage(int eventType, int moduleType, int dataType, MessageBean data) {
        this.eventType = eventType;
        this.moduleType = moduleType;
        this.dataType = dataType;
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    public int getModuleType() {
        return moduleType;
    }

    public int getDataType() {
        return dataType;
    }

    public MessageBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PackageEventMessage[eventType=" + eventType + ", moduleType=" + moduleType
                + ", dataType=" + dataType + ", data=" + data + "]";
    }
}
