// Stand-in for the Getui push SDK's notification message (the SDK and its push server are not here).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
