/*
 * The host's part (Android's, here played by Robolectric) that the app needs before its screens
 * start. The app's content provider is installed, as Android does with the manifest's providers
 * and Robolectric does only when asked. LocalActivityManager embeds each module's screen, which Robolectric's SDK 35 refuses while
 * the SDK-sandbox activity flag is on, so the flag is turned off as a device without the sandbox
 * has it. A screen so embedded knows its host (Activity.getParent), which Robolectric answers
 * only when told. The device's GPS is off (Robolectric has no GpsStatus API), so positions come
 * from the network provider.
 */
package com.ralrorix.wandamovie.host;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.ralrorix.wandamovie.provider.WeiboTopicProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class Host {

    public static void prepare() throws ReflectiveOperationException {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
        field.setAccessible(true);
        field.set(null, flags);
        Robolectric.setupContentProvider(WeiboTopicProvider.class);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new EmbeddedScreens());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(locationManager)
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        org.robolectric.Shadows.shadowOf(locationManager)
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Tells Robolectric each embedded screen's host, before the screen is created. */
    private static class EmbeddedScreens implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityPreCreated(Activity activity, Bundle state) {
            try {
                Field parent = Activity.class.getDeclaredField("mParent");
                parent.setAccessible(true);
                if (parent.get(activity) != null) {
                    org.robolectric.Shadows.shadowOf(activity).setParent((Activity) parent.get(activity));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
