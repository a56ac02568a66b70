/*
 * Shared base for the home-screen widget providers, with a helper that wraps an intent for a given
 * action and component into a service PendingIntent.
 */
package us.syvitro.marine.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class AppWidgetBase extends AppWidgetProvider {

	protected static PendingIntent createServicePendingIntent(Context context, String action, ComponentName  componentName) {
		final Intent intent = new Intent(action);
		intent.setComponent(componentName);
		return PendingIntent.getService(context, 0, intent, 0);
	}

}
