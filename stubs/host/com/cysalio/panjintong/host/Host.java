// The device's part that Robolectric leaves out (a host stand-in): a TabHost and a TabActivity that
// run their real code, so MainActivity's and FlightActivity's tabs host their activities through the
// LocalActivityManager as on a phone; receivers handed the context that registered them, as a phone
// does; and the one platform flag that makes ActivityThread ask a package manager Robolectric lacks
// before it starts an embedded activity. Used with @Config(shadows = {Host.RealTabHost.class,
// Host.RealTabSpec.class, Host.RealTabActivity.class, Host.RegisteredReceiver.class}) and
// Host.embedActivities() before a tab screen starts.
package com.cysalio.panjintong.host;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.android.sdksandbox.flags.Flags;

public final class Host {
	private Host() {
	}

	/** Robolectric's own TabHost shadow builds no tab content; this one lets the real code run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric's TabActivity shadow hands out a bare TabHost; this one keeps the layout's. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * Robolectric hands a registered receiver the sender's context; a phone hands it the context
	 * that registered it (the Activity, for an Activity's receiver). An activity has its own context
	 * only with robolectric.createActivityContexts, which the pom's test argLine sets.
	 */
	@Implements(BroadcastReceiver.class)
	public static class RegisteredReceiver extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
				if (w.broadcastReceiver == real)
					context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
			super.onReceive(context, intent, abort);
		}
	}

	/** Turns off the SDK-sandbox activity check that embedded activities would fail on here. */
	public static void embedActivities() throws ClassNotFoundException {
		final Object flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { type }, (proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext")
						? Boolean.FALSE : method.invoke(flags, args)));
	}
}
