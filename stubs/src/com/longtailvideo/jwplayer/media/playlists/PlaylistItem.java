/*
 * Stand-in for the outside video player's playlist item (com.longtailvideo.jwplayer.media.playlists.PlaylistItem),
 * which is not served. It keeps what the caller sets: sources, captions, ad schedule and image.
 */
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.captions.Caption;

import java.util.ArrayList;
import java.util.List;

public class PlaylistItem {

    private List<MediaSource> sources = new ArrayList<MediaSource>();
    private List<Caption> captions = new ArrayList<Caption>();
    private List<AdBreak> adSchedule = new ArrayList<AdBreak>();
    private String image;

    public void setSources(List<MediaSource> sources) {
        this.sources = sources;
    }

    public List<MediaSource> getSources() {
        return sources;
    }

    public void setCaptions(List<Caption> captions) {
        this.captions = captions;
    }

    public List<Caption> getCaptions() {
        return captions;
    }

    public void setAdSchedule(List<AdBreak> adSchedule) {
        this.adSchedule = adSchedule;
    }

    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
