/*
 * Serializable holder for one video's ID, video URL and thumbnail image string, with plain
 * accessors that return fields as stored, nulls included.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class VideoList implements Serializable
{
	private int nVideoID;
	
	private String strVideoUrl;
	
	private String strThumbImage;

	public int getnVideoID()
	{
		return nVideoID;
	}

	public void setnVideoID(int nVideoID)
	{
		this.nVideoID = nVideoID;
	}

	public String getStrVideoUrl()
	{
		return strVideoUrl;
	}

	public void setStrVideoUrl(String strVideoUrl)
	{
		this.strVideoUrl = strVideoUrl;
	}

	public String getStrThumbImage()
	{
		return strThumbImage;
	}

	public void setStrThumbImage(String strThumbImage)
	{
		this.strThumbImage = strThumbImage;
	}
}
