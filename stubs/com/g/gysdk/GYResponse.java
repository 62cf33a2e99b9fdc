// Stand-in for the Getui one-tap login SDK's answer (the SDK and its carrier service are not here).
package com.g.gysdk;

public class GYResponse {
    private final String gyuid;
    private final String msg;

    public GYResponse(String gyuid, String msg) {
        this.gyuid = gyuid;
        this.msg = msg;
    }

    public String getGyuid() { return gyuid; }

    public String getMsg() { return msg; }

    @Override
    public String toString() { return "GYResponse{gyuid=" + gyuid + ", msg=" + msg + "}"; }
}
