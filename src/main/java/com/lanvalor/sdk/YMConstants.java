/*
 * Gathers fixed placement ids and a test app id as public string constants.
 */
package com.lanvalor.sdk;

public class YMConstants {
    /**
     * Placement ids are passed as strings, for example to setPlacementId on a YMPlacementView or
     * to YMPlacementView.Builder.placementId.
     */
    public static final String domino1AdPlacementId= "1348410671542679764";
    public static final String domino2AdPlacementId= "1348446151906801893";
    public static final String domino3AdPlacementId= "1348437329356110052";
    public static final String domino4AdPlacementId= "1300612765570153148";
    public static final String wrapperPlacementId= "1349119198842173795";
    public static final String store1AdPlacementId= "1300620819170704066";
    public static final String store2AdsPlacementId= "1347876423278639241";
    public static final String store3AdsPlacementId= "1347877297237375114";
    public static final String store4AdsPlacementId = "1347878466785491083";
    public static final String windowPlacementId= "1300637378475834068";
    public static final String postcardPlacementId= "1300623757624589003";
    public static final String hyperscrollerPlacementId= "1300636391983921875";
    public static final String pullPlacementId= "1300640789627779802";
    public static final String tickerPlacementId= "1300645173472377585";
    public static final String featurePlacementId= "1347784747000380169";
    public static final String testAppId = "00000000-0000-0000-0000-000000000000";

    /**
     * The public constructor does nothing, since every member is static.
     */
    public YMConstants(){

    }
}
