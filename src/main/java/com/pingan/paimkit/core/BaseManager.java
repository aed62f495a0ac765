/*
 * Base of the kit's managers. The constructor registers the manager as a callback on its
 * processor. The processor's receive and notify calls both lead into one dispatch, which unpacks a
 * CommandMessage into commandMessage or an EventMessage into eventMessage; subclasses override
 * those two hooks. An outgoing chat message is wrapped first in an EventMessage of type 1 and then
 * in a PackageEventMessage. It is sent through the processor, or straight to PAConnectManager when
 * the processor is null.
 */
package com.pingan.paimkit.core;

import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.core.bean.MessageBean;
import com.pingan.paimkit.core.bean.PackageEventMessage;
import com.pingan.paimkit.core.bean.message.CommandMessage;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.core.bean.message.SendReceiveMessage;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.core.listerner.IBaseProcessorCallBack;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

/**
 * Base of the kit's managers. It registers with its processor and turns what the bus delivers
 * into commandMessage (CommandMessage) and eventMessage (EventMessage) calls.
 */
public abstract class BaseManager implements IBaseProcessorCallBack {

    protected IBaseProcessor mProcessor;

    public BaseManager(IBaseProcessor processor) {
        this.mProcessor = processor;
        // A null processor is allowed; such a manager gets no bus traffic but can still send
        // through PAConnectManager.
        if (processor != null) {
            processor.register(this);
        }
    }

    public IBaseProcessor getProcessor() {
        return mProcessor;
    }

    @Override
    public void notifiMsg(MessageBean message) {
        notifiMessage(message);
    }

    @Override
    public void receiveMsg(MessageBean message) {
        receiveMessage(message);
    }

    @Override
    public SendReceiveMessage receiveDataMsg(SendReceiveMessage message) {
        // Returns null, which BaseProcessor reads as "not answered", so a manager answers data
        // requests only by overriding this.
        return null;
    }

    protected void notifiMessage(MessageBean message) {
        dispatch(message);
    }

    protected void receiveMessage(MessageBean message) {
        dispatch(message);
    }

    private void dispatch(MessageBean message) {
        // Any other kind of MessageBean, such as a SendReceiveMessage or null, is dropped without
        // a call.
        if (message instanceof CommandMessage) {
            CommandMessage command = (CommandMessage) message;
            commandMessage(command.getType(), command.getCommandType(), command.getData());
        } else if (message instanceof EventMessage) {
            EventMessage event = (EventMessage) message;
            // The session id is always passed as 0, since EventMessage carries none.
            eventMessage(event.getType(), 0, event.getEventType(), event.getJid(), event.getData(), event.isSuccess());
        }
    }

    protected void commandMessage(int messageType, int commandType, Object data) {
    }

    protected void eventMessage(int messageType, int sessionId, int eventType, String jid, Object data, boolean isSuccess) {
    }

    /**
     * Tells every manager and the UI (notify dispatch).
     */
    protected void sendNotifiMessage(MessageBean message) {
        PAConnectManager.getInstace().sendClient(message, 2);
    }

    /**
     * Queues a chat message for the IM server; PAConnectManager hands it to IMController.
     */
    public void sendChatMessageToServer(BaseChatMessage message) {
        if (message == null) {
            return;
        }
        // Event type 1 marks a chat message, and the jid is the message's recipient.
        EventMessage event = new EventMessage(1, message.getMsgTo(), message);
        // Event type 1 is the receive dispatch and module 0 addresses every module; the data type
        // is the event's own type, 6.
        PackageEventMessage packageMessage = new PackageEventMessage(1, 0, event.getType(), event);
        if (mProcessor != null) {
            mProcessor.sendMessage(packageMessage);
        } else {
            PAConnectManager.getInstace().sendMessage(packageMessage);
        }
    }
}
