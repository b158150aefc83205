package com.lanmetra.feeds;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.lanmetra.util.FileUtil;
import com.lanmetra.util.LangUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* 
 * FeedItem.java
 *
 * The FeedItem class represents an individual item in a RSS feed. Each
 * FeedItem includes a title, a link to the item's content, the content of
 * the item, and the item's original publish date.
 * 
 */

/**
 * The Class FeedItem.
 */
public class FeedItem implements Comparable<FeedItem> {
	
	/** The Constant RSS_FORMATTER. */
	static SimpleDateFormat RSS_FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	
	/** The Constant FORMATTER. */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("MMMM dd, yyyy");
	
	/** The Constant DATE_FORMATS. */
	static SimpleDateFormat[] DATE_FORMATS = new SimpleDateFormat[]{
		(SimpleDateFormat) SimpleDateFormat.getDateInstance(),
		(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(),
		(SimpleDateFormat) SimpleDateFormat.getTimeInstance(),
		RSS_FORMATTER,
		FORMATTER
	};
    
    /** The title. */
    private String title;
    
    /** The link. */
    private Uri link;
    
    /** The description. */
    private String description;
    
    /** The content. */
    private String content;
    
    /** The content encoded. */
    private String contentEncoded;
    
    /** The author. */
    private String author;
    
    /** The pub date. */
    private Date pubDate;
    
    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
		return title != null ? title : "";
	}
    
    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(String title) {
		this.title = title.trim();
	}
    
    /**
     * Gets the link.
     *
     * @return the link
     */
    public Uri getLink() {
		return link;
	}
    
    /**
     * Gets the uID.
     *
     * @return the uID
     */
    public String getUID() {
    	return link.toString();
    }
	
	/**
	 * Sets the link.
	 *
	 * @param link the new link
	 */
	public void setLink(String link) {
		this.link = Uri.parse(link);
	}
    
    /**
     * Gets the summary.
     *
     * @return the summary
     */
    public String getSummary() {
    	String temp = Html.fromHtml(description).toString();
    	int limit = temp.length()<=250?temp.length():250;
    	return temp.substring(0, limit).replaceAll("\\s+", " ").replaceAll("\t", "");
    }
	
	/**
	 * Returns the encoded content if present, otherwise the content,
	 * otherwise the description.
	 *
	 * @return the content
	 */
	public String getContent() {
		return LangUtil.isNotBlank(contentEncoded) ? contentEncoded : 
			   LangUtil.isNotBlank(content) ? content : description;
	}
	
	/**
	 * Gets the decoded content.
	 *
	 * @return the decoded content
	 */
	public String getDecodedContent() {
		String str;
		try {
		    str = URLDecoder.decode(getContent(), "utf-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
		    Log.e("FeedItem", e.getMessage());
		    str = getContent();
		}
		return str;
	}
	
	/**
	 * Gets the item html.
	 *
	 * @return the item html
	 */
	public String getItemHtml() {
		String linkText = getLink() != null ? getLink().toString() : "null";
		String titleText = TextUtils.htmlEncode(getTitle());
		String postTitle = "<h1 class=\"tcaPostHeader\"><a class=\"tcaPostHeaderUrl\" href=\""+TextUtils.htmlEncode(linkText)+"\">"+titleText+"</a></h1>\n";
		String postAuthor = "<div class=\"tcaPostAuthor\">"+TextUtils.htmlEncode(getAuthor())+"</div>\n";
		String postDate = "<div class=\"tcaPostDate\">"+getDateString()+"</div>\n";
		String template = FileUtil.getAssetContents("templates/rss_item.html");
		String out;
		if(template!=null) {
			template = template.replace("<%TITLE%>", titleText).replace("<%POSTTITLE%>", postTitle).replace("<%AUTHOR%>", postAuthor).replace("<%DATE%>", postDate);
			out = template.replace("<%CONTENT%>", getContent() != null ? getContent() : "").replace("%", "&#37;");
		} else {
			Log.e("FeedItem", "rss_item.html could not be opened.");
			out = getContent();
		}
		return out;
	}
	
	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description.trim();
	}
	
	/**
	 * Sets the content.
	 *
	 * @param content the new content
	 */
	public void setContent(String content) {
		this.content = content.trim();
	}

	/**
	 * Sets the content encoded.
	 *
	 * @param contentEncoded the new content encoded
	 */
	public void setContentEncoded(String contentEncoded) {
		this.contentEncoded = contentEncoded.trim();
	}
	
	/**
	 * Gets the author.
	 *
	 * @return the author
	 */
	public String getAuthor() {
		return author != null ? author : "";
	}
	
	/**
	 * Sets the author.
	 *
	 * @param author the new author
	 */
	public void setAuthor(String author) {
		this.author = author.trim();
	}
	
	/**
	 * Gets the pub date.
	 *
	 * @return the pub date
	 */
	public Date getPubDate() {
		return pubDate;
	}
	
	/**
	 * Gets the date string.
	 *
	 * @return the date string
	 */
	public String getDateString() {
		return pubDate != null ? FORMATTER.format(pubDate) : "";
	}
	
	/**
	 * Gets the date in RSS format.
	 *
	 * @return the RSS date string
	 */
	public String getXMLDate() {
		return RSS_FORMATTER.format(pubDate);
	}
	
	/**
	 * Sets the date.
	 *
	 * @param date the new date
	 */
	public void setDate(String date) {
		for(SimpleDateFormat f : DATE_FORMATS) {
			try {
				this.pubDate = f.parse(date.trim());
				break;
			} catch (ParseException e) {
				Log.d("FeedItem", String.format("Date: %s does not match format: %s", date, f.toPattern()));
			}
		}
	}
	
	/**
	 * Copy.
	 *
	 * @return the feed item
	 */
	public FeedItem copy() {
		FeedItem item = new FeedItem();
		item.title = title;
		item.link = link;
		item.description = description;
		item.content = content;
		item.contentEncoded = contentEncoded;
		item.author = author;
		item.pubDate = pubDate;
		return item;
	}
	
	/**
	 * The toString() method returns the title, pubDate, link and description values.
	 */
	@Override
	public String toString() {
		return "Title: " + title + 
				"\nDate: " + getPubDate() +
				"\nLink: " + link + 
				"\nDescription: " + description;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pubDate == null) ? 0 : pubDate.hashCode());
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((link == null) ? 0 : link.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FeedItem other = (FeedItem) obj;
		if (pubDate == null) {
			if (other.pubDate != null)
				return false;
		} else if (!pubDate.equals(other.pubDate))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (link == null) {
			if (other.link != null)
				return false;
		} else if (!link.equals(other.link))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(FeedItem another) {
		if (another == null) return 1;
		// sort descending, most recent first
		if (pubDate == null) return another.pubDate == null ? 0 : 1;
		if (another.pubDate == null) return -1;
		return another.pubDate.compareTo(pubDate);
	}
}
