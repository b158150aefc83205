/*
 * Holds one photo's description, its image URLs by screen density and optional sharing data; image
 * starts as an empty set, while sharing stays null unless set.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.util.ImageResourceSet;

public class PhotoDetail
	{
	private String description;
	private ImageResourceSet image = new ImageResourceSet();
	private Sharing sharing;

	public String getDescription()
		{
		return description;
		}

	public ImageResourceSet getImage()
		{
		return image;
		}

	public Sharing getSharing()
		{
		return sharing;
		}

	public void setDescription(String description)
		{
		this.description = description;
		}

	public void setImage(ImageResourceSet image)
		{
		this.image = image;
		}

	public void setSharing(Sharing sharing)
		{
		this.sharing = sharing;
		}
	}
