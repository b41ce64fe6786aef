/*
 * Plain holder for one game's result: team names, scores, icon names, league, type, date and
 * status, all kept as strings, plus a numeric id. ScoresListAdapter parses the two score strings
 * as integers to pick the winner and reads an empty home icon as no logos.
 */
package com.dallalor.android.source;

public class Scores {
	private String away_name, 
				   home_name,
				   away_score,
				   home_score,
				   away_icon,
				   home_icon,
				   league,
				   type,
				   date, 
				   status;
	/**
	 * Set only through setId; nothing else in this class assigns it.
	 */
	private long id;

	public long getId() {
	    return id;
	}
	
	public void setId(long id) {
	    this.id = id;
	}
	
	public String getHomeName() {
	    return home_name;
	}

	public void setHomeName(String val) {
		home_name = val;
	}
	
	public String getAwayName() {
	    return away_name;
	}

	public void setAwayName(String val) {
		away_name = val;
	}
	
	public String getHomeIcon() {
	    return home_icon;
	}

	public void setHomeIcon(String val) {
		home_icon = val;
	}
	
	public String getAwayIcon() {
	    return away_icon;
	}

	public void setAwayIcon(String val) {
		away_icon = val;
	}
	
	public String getHomeScore() {
	    return home_score;
	}

	public void setHomeScore(String val) {
		home_score = val;
	}
	
	public String getAwayScore() {
	    return away_score;
	}

	public void setAwayScore(String val) {
		away_score = val;
	}
	
	public String getDate() {
	    return date;
	}

	public void setDate(String val) {
		date = val;
	}

	public String getStatus() {
	    return status;
	}

	public void setStatus(String val) {
		status = val;
	}
	
	public String getLeague() {
	    return league;
	}

	public void setLeague(String val) {
		league = val;
	}
	
	public String getType() {
	    return type;
	}

	public void setType(String val) {
		type = val;
	}
}
