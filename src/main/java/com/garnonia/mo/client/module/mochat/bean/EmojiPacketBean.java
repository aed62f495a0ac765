package com.garnonia.mo.client.module.mochat.bean;

/**
 * One emoji pack of the server's emoji list (EmojiListResultBean); nothing reads its fields yet.
 */
public class EmojiPacketBean {
}
