/*
 * Callback interface taking a stage, a state code and a data bundle.
 */
package com.jalvilix.android.player;

import android.os.Bundle;

interface AdoblePassCallBackListener{
	void onStatusChange(int iStage,int states,Bundle data);
}
