/*
 * Loads one placement into a YMPlacementView. A request is sent at most once, when the placement
 * id is set, the view is attached to a window and a non-zero width has been measured; each of the
 * three setters retries this check. Returned data is built into a Placement and handed to a
 * PlacementViewCreator, whose callback adds the finished view and tells the listener. Every
 * failure path reports a YMException instead.
 */
package com.lanvalor.sdk.controller;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.model.PlacementFactory;
import com.lanvalor.sdk.PlacementViewCreator;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;

public class PlacementController implements PlacementDataManager.PlacementListener, PlacementViewCreator.ViewCreatorListener {

	private String placementId;

	private YMPlacementView view;

	private PlacementViewCreator placementLoader;

	private boolean viewAdded;
	
	private boolean requested;
	
	private boolean windowAttached;
	
	private boolean hasWidth;

	private YMPlacementListener listener;

	public PlacementController(YMPlacementView view) {
		this.view = view;
		viewAdded = false;
		requested = false;
		windowAttached = false;
		hasWidth = false;
		// The listener is read once here, so the controller keeps reporting to whatever the view
		// returned at construction.
		listener = view.getListener();
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
		tryRequest();
	}

	private void tryRequest() {
		if (placementId != null && !placementId.isEmpty() && !viewAdded && !requested && windowAttached && hasWidth) {
			PlacementDataManager.getInstance().requestPlacement(placementId,
					this);
			requested = true;
		}
	}

	public void setAttached(boolean isAttachedToWindow) {
		windowAttached = isAttachedToWindow;
		tryRequest();
	}

	public void onMeasured(int width, int height) {
		// A zero width keeps the request waiting until a later measure reports a positive one.
		hasWidth = width > 0;
		tryRequest();
	}

	@Override
	public void onPlacementData(PlacementData placementData) {
		try {
			Placement placement = new PlacementFactory(placementData.getViewId(), placementData.getViewTime()).buildPlacement(placementData.getJson());
			placementLoader = new PlacementViewCreator(view.getContext(), this);
			placementLoader.createView(placement);
		} catch (JSONException e) {
			if (listener != null) {
				listener.adDisplayFailed(new YMException(
						"Invalid Placement Data Returned"));
			}
			YMLogger.e("YMPlacementController",
					"Error converting PlacementData JSON into Placement object");
		} catch (IllegalArgumentException e) {
			if (listener != null) {
				listener.adDisplayFailed(new YMException(
						"Invalid Placement Format returned"));
			}
			YMLogger.e("YMPlacementController",
					"Unsupported creative format returned");
		}
	}

	@Override
	public void onPlacementError(String placementId, String errorCode) {
		if (placementId != null && listener != null) {
			// The code error_code_nf gets a generic message; any other code is passed through in
			// the message text.
			if (errorCode.equals("error_code_nf")) {
				listener.adDisplayFailed(new YMException(
						"Placement Request failed with unknown code"));
			} else {
				listener.adDisplayFailed(new YMException(
						"Placement Request failed with code - " + errorCode));
			}
		}
	}

	@Override
	public void onViewReady(TemplateController templateController) {
		YMLogger.i("YMPlacementController",
				"11 - Adding final view to placement for id - " + placementId);
		view.addView(templateController.getView());
		// Marks the view as added, so no later attach or measure call can start another request.
		viewAdded = true;
		if (listener != null) {
			listener.adDisplayed();
		}
	}

	@Override
	public void onViewError() {
		if (listener != null) {
			listener.adDisplayFailed(new YMException(
					"Error building Placement View"));
		}
	}

}
