/*
 * Plain data holder for a banner record: a numeric id plus string fields for cid, four image
 * variants, link, module, type, start and end dates, start and end times, and days, each stored as
 * given with no parsing or checks.
 */
package com.dallalor.android.source;

public class Banner {

    /**
     * The only numeric field; everything else is a string kept verbatim.
     */
    private long id;
    private String cid;
    /**
     * image and image2x are the non-land pair; image_land and image_land2x are the land pair.
     */
    private String image;
    private String image_land;
    private String image_land2x;
    private String image2x;
    private String link;
    private String module;
    private String type;
    /**
     * Start and end times and dates are four independent strings; nothing here checks their format
     * or that a start precedes its end.
     */
    private String startTime;
    private String endTime;
    private String startDate;
    private String endDate;
    private String days;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCid() { return cid; }

    public void setCid(String cid) { this.cid = cid; }

    public String getImage(){return image;}

    public void setImage(String image){this.image = image;}

    public String getImage2x(){return image2x;}

    public void setImage2x(String image2x){this.image2x = image2x;}

    /**
     * Accessor names differ from the field names here: getImageLand reads image_land and
     * getImageLand2x reads image_land2x.
     */
    public String getImageLand(){return image_land;}

    public void setImageLand(String image_land){this.image_land = image_land;}

    public String getImageLand2x(){return image_land2x;}

    public void setImageLand2x(String image_land2x){this.image_land2x = image_land2x;}

    public String getLink(){return link;}

    public void setLink(String link){this.link = link;}

    public String getModule(){return module;}

    public void setModule(String module){this.module = module;}

    public String getType(){return type;}

    public void setType(String type){this.type = type;}

    public String getStartDate(){return startDate;}

    public void setStartDate(String startDate){this.startDate = startDate;}

    public String getEndDate(){return endDate;}

    public void setEndDate(String endDate){this.endDate = endDate;}

    public String getStartTime(){return startTime;}

    public void setStartTime(String startTime){this.startTime = startTime;}

    public String getEndTime(){return endTime;}

    public void setEndTime(String endTime){this.endTime = endTime;}

    public String getDays(){return days;}

    public void setDays(String days){this.days = days;}

}
