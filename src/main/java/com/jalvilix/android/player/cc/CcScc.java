/*
 * Keeps only the language; the url is not stored and nothing loads.
 */
package com.jalvilix.android.player.cc;

public class CcScc extends CcBase {

	public CcScc(String lan, String url) {
		super(lan);
	}
	
}
