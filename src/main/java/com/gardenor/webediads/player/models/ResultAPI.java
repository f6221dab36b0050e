/*
 * Plain result value: a code fixed at construction plus a thumbnail URL and an HD image URL that
 * stay null until their setters run; toString prints all three.
 */
package com.gardenor.webediads.player.models;

public class ResultAPI
{
    /**
     * Set only by the constructor, with no setter afterwards.
     */
    private String code;
    private String thumbnailURL;
    private String hdImageURL;

    public ResultAPI(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public String getHdImageURL()
    {
        return hdImageURL;
    }

    public String getThumbnailURL()
    {
        return thumbnailURL;
    }

    public void setHdImageURL(String hdImageURL)
    {
        this.hdImageURL = hdImageURL;
    }

    public void setThumbnailURL(String thumbnailtURL)
    {
        this.thumbnailURL = thumbnailtURL;
    }

    @Override
    public String toString()
    {
        return "ResultAPI{" +
                "code='" + code + '\'' +
                ", thumbnailURL='" + thumbnailURL + '\'' +
                ", hdImageURL='" + hdImageURL + '\'' +
                '}';
    }

}
