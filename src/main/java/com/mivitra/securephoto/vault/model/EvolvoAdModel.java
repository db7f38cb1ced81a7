/*
 * Holds one ad's title, link text and int icon value. The constructor sets them once, and the
 * getters read them back; nothing else changes them.
 */
package com.mivitra.securephoto.vault.model;

public class EvolvoAdModel
{

    private String ad_title;
    private String ad_link;
    private int ad_icon;

    public EvolvoAdModel(String ad_title,String ad_link,int ad_icon){
        this.ad_title=ad_title;
        this.ad_link=ad_link;
        this.ad_icon=ad_icon;

    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_link() {
        return ad_link;
    }

    public int getAd_icon() {
        return ad_icon;
    }
}
