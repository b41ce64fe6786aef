package com.dallalor.android.source;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the news widget's stack view its rows from StackRemoteViewsFactory.
 */
public class StackWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(getApplicationContext(), intent);
	}
}
