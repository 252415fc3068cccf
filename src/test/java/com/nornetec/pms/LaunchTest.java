/*
 * Checks the app's launcher entry. It resolves the MAIN/LAUNCHER intent for this package only and
 * expects LoginActivity as the first match, then starts that activity with the same intent and
 * checks the form's starting state.
 */
package com.nornetec.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.nornetec.pms.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensLoginWithItsFieldsAndTheDisabledButton() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first resolved activity is compared, so a second launcher entry would not fail
        // this check.
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        // setup() takes the activity through create, start, resume and visible, so the checks
        // below see a freshly shown screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertTrue(login.findViewById(R.id.user_name_edit) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        // With both fields still empty, the login button starts disabled.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ignore_text).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.debug_set).getVisibility());
    }
}
