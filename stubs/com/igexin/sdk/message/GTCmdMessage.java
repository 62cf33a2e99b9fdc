// Stand-in for the Getui push SDK's command answer (the SDK and its push server are not here).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
