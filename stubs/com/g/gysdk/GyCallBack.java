// Stand-in for the Getui one-tap login SDK's callback (the SDK and its carrier service are not here).
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
