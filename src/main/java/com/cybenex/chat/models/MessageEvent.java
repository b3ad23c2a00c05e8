package com.cybenex.chat.models;

/**
 * One-off events of a chat room screen.
 */
public enum MessageEvent {
    /** A message was handed to the socket. */
    MESSAGE_SENT
}
