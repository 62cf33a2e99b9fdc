// Stand-in for the Getui one-tap login SDK (the SDK and the carrier's sign-in service are not here):
// it pre-logs in with a masked number and answers a login click with a fresh token.
package com.g.gysdk;

import android.content.Context;
import java.util.UUID;

public class GYManager {
    public static class PreLoginResult {
        String number;

        public String getPrivacyName() { return "《认证服务协议》"; }

        public String getPrivacyUrl() { return "https://privacy.example/"; }
    }

    private static final GYManager INSTANCE = new GYManager();
    private final String gyuid = UUID.randomUUID().toString();
    private final PreLoginResult preLoginResult = new PreLoginResult();

    public static GYManager getInstance() { return INSTANCE; }

    public void init(Context context, GyCallBack callBack) {
        callBack.onSuccess(new GYResponse(gyuid, "{\"msg\":\"init\"}"));
    }

    public void setDebug(boolean debug) {}

    /**
     * This stub always pre-logs in with the fixed masked number 138****0000 and calls back at
     * once. The real SDK gets the masked number of the device's SIM from the carrier.
     */
    public void ePreLogin(int timeout, GyCallBack callBack) {
        preLoginResult.number = "138****0000";
        callBack.onSuccess(new GYResponse(gyuid, "{\"data\":{\"number\":\"" + preLoginResult.number + "\"}}"));
    }

    public boolean isPreLoginResultValid() { return preLoginResult.number != null; }

    public PreLoginResult getPreLoginResult() { return preLoginResult; }

    public void eAccountLogin(EloginActivityParam param, int timeout, GyCallBack callBack) {
        param.numberTextview.setText(preLoginResult.number);
        param.sloganTextview.setText("认证服务由运营商提供");
        param.loginButton.setOnClickListener(v -> {
            try {
                if (param.loginOnClickListener != null) param.loginOnClickListener.onClick(v);
            } catch (RuntimeException e) {
                if (param.uiErrorListener != null) param.uiErrorListener.onError(e.getMessage());
                return;
            }
            String token = UUID.randomUUID().toString();
            callBack.onSuccess(new GYResponse(gyuid, "{\"data\":{\"token\":\"" + token + "\"}}"));
        });
    }
}
