package com.example.pmis.Helpers;

/**
 * One notification row: its id, the time it was sent, the sending app's initials, its text and
 * its read status ("UNREAD" or another).
 */
public class ListMessagesHelper {
    private String messageId, messageTime, messageType, messageBody, messageReadStatus;

    public ListMessagesHelper(String messageId, String messageTime, String messageType, String messageBody,
                              String messageReadStatus) {
        this.messageId = messageId;
        this.messageTime = messageTime;
        this.messageType = messageType;
        this.messageBody = messageBody;
        this.messageReadStatus = messageReadStatus;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageReadStatus() {
        return messageReadStatus;
    }
}
