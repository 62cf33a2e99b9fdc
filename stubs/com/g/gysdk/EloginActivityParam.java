// Stand-in for the Getui one-tap login SDK's page settings (the SDK and its carrier service are not here).
package com.g.gysdk;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class EloginActivityParam {
    public interface UiErrorListener {
        void onError(String msg);
    }

    Activity activity;
    TextView numberTextview;
    TextView sloganTextview;
    View loginButton;
    CheckBox privacyCheckbox;
    TextView privacyTextview;
    UiErrorListener uiErrorListener;
    View.OnClickListener loginOnClickListener;

    public EloginActivityParam setActivity(Activity activity) { this.activity = activity; return this; }

    public EloginActivityParam setNumberTextview(TextView view) { numberTextview = view; return this; }

    public EloginActivityParam setSloganTextview(TextView view) { sloganTextview = view; return this; }

    public EloginActivityParam setLoginButton(View view) { loginButton = view; return this; }

    public EloginActivityParam setPrivacyCheckbox(CheckBox view) { privacyCheckbox = view; return this; }

    public EloginActivityParam setPrivacyTextview(TextView view) { privacyTextview = view; return this; }

    public EloginActivityParam setUiErrorListener(UiErrorListener listener) { uiErrorListener = listener; return this; }

    public EloginActivityParam setLoginOnClickListener(View.OnClickListener listener) { loginOnClickListener = listener; return this; }
}
