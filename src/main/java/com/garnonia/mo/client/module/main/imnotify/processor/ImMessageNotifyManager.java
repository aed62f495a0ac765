/*
 * Dispatches each incoming chat message to a fixed list of processors, created once by reflection
 * when the lazily built singleton is first requested. processorNotity asks every processor, in
 * registration order, whether it accepts the message and runs each one that does. One message can
 * therefore trigger several processors.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ImMessageNotifyManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ImMessageNotifyManager imMessageNotifyManager;

    private List<MessageNotificationProcessor> processors = new ArrayList<>();

    private ImMessageNotifyManager(){
        initProcessor();
    }

    public static ImMessageNotifyManager getInstance(){
        if (imMessageNotifyManager == null){
            synchronized (ImMessageNotifyManager.class){
                if (imMessageNotifyManager == null){
                    imMessageNotifyManager = new ImMessageNotifyManager();
                }
            }
        }

        return imMessageNotifyManager;
    }

    /**
     * Does not stop at the first match. For example, a one-to-one notice with command
     * ROMOVE_SESSION is accepted by NormalNotifyMessageProcessor, which posts the removal, and
     * also by FriendMessageProcessor, which then returns without notifying.
     */
    public void processorNotity(String chatJid, BaseChatMessage message){
        for (MessageNotificationProcessor processor : processors){
            if (processor.accept(message)){
                processor.processNotity(chatJid, message);
            }
        }
    }

    /**
     * Registration order fixes the order in which processors run for the same message.
     */
    private void initProcessor(){
        addProcessor(LocalLogUploadMessageProcessor.class);
        addProcessor(NormalNotifyMessageProcessor.class);
        addProcessor(PublicMessageProcessor.class);
        addProcessor(SyncMessageProcessor.class);
        addProcessor(GroupMessageProcessor.class);
        addProcessor(FriendMessageProcessor.class);
        addProcessor(WorkNoticeUiProcessor.class);
    }

    private void addProcessor(Class<? extends MessageNotificationProcessor> processorClazz){
        MessageNotificationProcessor processor;
        try {
            // Each class needs a public no-argument constructor; any failure becomes an Error,
            // which aborts building the singleton.
            processor = processorClazz.newInstance();
        } catch (ClassCastException e) {
            throw new Error("Can not init processorClazz instance");
        } catch (InstantiationException e) {
            throw new Error("Can not init processorClazz instance");
        } catch (IllegalAccessException e) {
            throw new Error("Can not init processorClazz instance");
        }
        if (processor != null){
            processors.add(processor);
        }
    }

}
