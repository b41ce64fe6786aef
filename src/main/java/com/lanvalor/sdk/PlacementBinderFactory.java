/*
 * Maps a creative format id to the binder that fills its template. Several ids share a binder, and
 * each call returns a new instance.
 */
package com.lanvalor.sdk;

public class PlacementBinderFactory {
    public PlacementBinder createBinder(int creativeFormatId) {
        PlacementBinder placementBinder;
        // Ids 7 and 10 share the postcard binder, and ids 8 and 23 share the ticker binder; any
        // unlisted id, including zero or a negative one, throws IllegalArgumentException rather
        // than returning null.
        switch(creativeFormatId) {
            case 6:
                placementBinder = new StorePlacementMapper();
                break;
            case 10:
            case 7:
                placementBinder = new PostcardPlacementMapper();
                break;
            case 16:
                placementBinder = new PullPlacementMapper();
                break;
            case 8:
            case 23:
                placementBinder = new TickerPlacementBuilder();
                break;
            case 9:
                placementBinder = new DominoPlacementBinder();
                break;
            case 14:
                placementBinder = new HyperscrollerPlacementBinder();
                break;
            case 15:
                placementBinder = new WindowAdHandler();
                break;
            case 18:
                placementBinder = new FeaturePlacementBinder();
                break;
            default:
                throw new IllegalArgumentException("Unsupported Format");
        }

        return placementBinder;
    }
}
