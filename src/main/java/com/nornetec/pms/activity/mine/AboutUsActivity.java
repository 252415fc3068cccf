/*
 * Shows the about screen with the app version, plus a phone number that opens the dialer when
 * tapped.
 */
package com.nornetec.pms.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.utils.QTools;

public class AboutUsActivity extends QBaseActivity {

    @Find(R.id.tv_our_phone)
    private TextView mOurPhone;
    @Find(R.id.version_text)
    private  TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, because they
        // must be set before any content is added.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        setTitle("关于我们");
        setContentView(R.layout.activity_about_us);

        mOurPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer, and the user still places the call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "4000-000-000"));
                startActivity(intent);
            }
        });
        // Shows the version from QTools.getAppVersion with a "v" in front.
        versionText.setText("v"+QTools.getAppVersion(this));
    }

}
