/*
 * Holds one advertisement's show flag, image URL and link URL, plus an image name derived from the
 * URL.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

public class ImageAdw {
    private String ad_is_show;
    private String ad_img_url;
    private String ad_img_name;
    private String ad_link_url;

    public ImageAdw(){
    }
    /**
     * Assigns the image URL directly, so ad_img_name stays null here; only setAd_img_url derives
     * it.
     */
    public ImageAdw(String ad_is_show,String ad_img_url,String ad_link_url){
        this.ad_is_show=ad_is_show;
        this.ad_img_url=ad_img_url;
        this.ad_link_url=ad_link_url;
    }

    public String getAd_is_show(){return ad_is_show;}
    public void setAd_is_show(String ad_is_show){this.ad_is_show=ad_is_show;}

    public String getAd_img_url(){return ad_img_url;}
    public void setAd_img_url(String ad_img_url){
        this.ad_img_url = ad_img_url;
        // Keeps the text after the last slash: "a/b/c.png" gives "c.png", a URL with no slash is
        // kept whole, and a null URL throws NullPointerException.
        this.ad_img_name=ad_img_url.substring(ad_img_url.lastIndexOf("/")+1);
    }

    public String getAd_link_url() {
        return ad_link_url;
    }
    public void setAd_link_url(String ad_link_url){
        this.ad_link_url=ad_link_url;
    }

    public String getAd_img_name() {
        return ad_img_name;
    }

    public void setAd_img_name(String ad_img_name) {
        this.ad_img_name = ad_img_name;
    }
}
