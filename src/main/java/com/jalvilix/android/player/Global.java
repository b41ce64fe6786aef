package com.jalvilix.android.player;

import java.io.File;

/**
 * Holds the player's global settings in static fields.
 * 
 */
public class Global {
    /**
     * One instance for the whole process. ShareManager reads its Facebook and Twitter settings
     * from here.
     */
    public static PlayerSetting playerSetting=new PlayerSetting();	
    public static File tmpFoldedr;
}
