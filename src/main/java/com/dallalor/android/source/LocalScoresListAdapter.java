package com.dallalor.android.source;

import android.content.Context;

import java.util.List;

/**
 * Scoreboard rows for local games. Local games are stored without team icons, so the shared
 * ScoresListAdapter row hides both logos and shows names, scores, status and winner.
 */
public class LocalScoresListAdapter extends ScoresListAdapter {

	public LocalScoresListAdapter(Context context, int resourceId, List<Scores> items) {
		super(context, resourceId, items);
	}

}
