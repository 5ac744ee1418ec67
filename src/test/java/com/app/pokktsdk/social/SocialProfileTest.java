/*
 * Gives the Robolectric device a Play services package and a Google account, enables both social
 * sources, then fetches the profile and waits until the account name appears in UserProfile. A
 * later init must copy that name into PublisherProfile and send it in the user-info registration
 * request.
 */
package com.app.pokktsdk.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.app.pokktsdk.TellalinRun;
import com.app.pokktsdk.model.PublisherProfile;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.pokktsdk.TellalinRun.await;
import static com.app.pokktsdk.TellalinRun.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * fetchProfile asks Facebook, which has no signed-in user, then Google+, for the player's
 * profile; the next init stores it and sends it with the SDK's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialProfileTest {

    @Test
    public void googleProfileIsStoredAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        // Installing this package name is how the test makes Play services appear present.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(AccountManager.get(app)).addAccount(new Account("rohan.racer@example.com", "com.google"));
        // An earlier AdNetworks response turned both social sources on.
        SdkPreferences.getInstance(app).setFbEnabled(true);
        SdkPreferences.getInstance(app).setGpEnabled(true);

        SocialProfileFetcher.fetchProfile(app);
        // The fetch finishes asynchronously, so the test waits for the account name to reach the
        // shared UserProfile before init reads it.
        await(() -> "rohan.racer@example.com".equals(UserProfile.getInstance().name));
        TellalinRun.init(app);
        assertEquals("rohan.racer@example.com", PublisherProfile.getInstance(app).getPublisherName());
        // Only the first register request is checked, so it must already carry the stored name.
        assertEquals("rohan.racer@example.com", server.received("ads.example", "/api/userInfo/register").get(0).params().get("name"));
    }
}
