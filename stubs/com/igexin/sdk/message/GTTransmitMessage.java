// Stand-in for the Getui push SDK's pass-through message (the SDK and its push server are not here).
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;
    private final String messageId;
    private final String taskId;

    public GTTransmitMessage(byte[] payload, String messageId, String taskId) {
        this.payload = payload;
        this.messageId = messageId;
        this.taskId = taskId;
    }

    public byte[] getPayload() { return payload; }

    public String getMessageId() { return messageId; }

    public String getTaskId() { return taskId; }
}
