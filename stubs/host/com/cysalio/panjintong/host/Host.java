// The device's part that Robolectric leaves out (a host stand-in): a TabHost that runs its real
// code, so MainActivity's tabs host their activities through the LocalActivityManager as on a
// phone, and the one platform flag that makes ActivityThread ask a package manager Robolectric
// lacks before it starts an embedded activity. Used with @Config(shadows = {Host.RealTabHost.class,
// Host.RealTabSpec.class}) and Host.embedActivities() before the shell starts.
package com.cysalio.panjintong.host;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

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

	/** Turns off the SDK-sandbox activity check that embedded activities would fail on here. */
	public static void embedActivities() throws ClassNotFoundException {
		final Object flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { type }, (proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext")
						? Boolean.FALSE : method.invoke(flags, args)));
	}
}
