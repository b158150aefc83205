package com.lanmetra.thechurchapp.handlers.rss;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.lanmetra.util.AssetUtil;
import com.lanmetra.util.LangUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Represents a Feed item
 */
public class FeedItem implements Comparable<FeedItem> {


    /**
     * An instance of SimpleDateFormat that covers
     * the RFC822 standard: EEE, dd MMM yyyy HH:mm:ss Z
     */
    static SimpleDateFormat rfc822Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * Shared formatter for display and the last fallback in dateFormats. It uses the default
     * locale, so month names follow the device language; for example, "March 05, 2014".
     */
    static SimpleDateFormat longDateFormat = new SimpleDateFormat("MMMM dd, yyyy");

    /**
     * Date formats the date parser tries, in order
     */
    static SimpleDateFormat[] dateFormats = {
            (SimpleDateFormat) SimpleDateFormat.getDateInstance(),

            (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(),

            (SimpleDateFormat) SimpleDateFormat.getTimeInstance(),

            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),

            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),

            rfc822Format,

            longDateFormat
        };

    /**
     * Variables:
     * title - The feed Items title
     * link - The Feed Item's link
     * description - the Feed Item's description
     * date - The date of the Feed item
     */
    private String title;
    private Uri link;
    private String description;
    private String content;
    private String encodedContent;
    private String author;
    private Date date;

    /**
     * Sorts newest first, because another.date is compared against this date. Items without a date
     * sort after dated ones, two undated items are equal, and a null argument gives 1.
     */
    @Override
    public int compareTo(FeedItem another)
    {
        int result = 1;
        if (another != null)
        {
            if (another.date == null)
            {
                result = (date == null) ? 0 : -1;
            }
            else if (date == null)
            {
                result = 1;
            }
            else
            {
                result = another.date.compareTo(date);
            }
        }
        return result;
    }

    /**
     * Copies every field, including author and content, which equals and hashCode ignore.
     */
    public FeedItem copy()
    {
        FeedItem item = new FeedItem();
        item.title = this.title;
        item.link = this.link;
        item.description = this.description;
        item.content = this.content;
        item.encodedContent = this.encodedContent;
        item.author = this.author;
        item.date = this.date;
        return item;
    }

    /**
     * Only date, description, link and title take part. This must stay in step with hashCode.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (FeedItem.class != obj.getClass())
            return false;
        FeedItem other = (FeedItem) obj;
        if (date == null)
        {
            if (other.date != null)
                return false;
        }
        else if (!date.equals(other.date))
            return false;
        if (description == null)
        {
            if (other.description != null)
                return false;
        }
        else if (!description.equals(other.description))
            return false;
        if (link == null)
        {
            if (other.link != null)
                return false;
        }
        else if (!link.equals(other.link))
            return false;
        if (title == null)
        {
            if (other.title != null)
                return false;
        }
        else if (!title.equals(other.title))
            return false;
        return true;
    }

    /**
     * Fills the rss_item.html placeholders. Without the template the raw body is returned instead,
     * which is null when no content or description was set.
     */
    public String buildHtmlPage()
    {
        String postTitle = "<h1 class=\"tcaPostHeader\"><a class=\"tcaPostHeaderUrl\" href=\"" + getLink() + "\">" + getTitle() + "</a></h1>\n";
        String author = "<div class=\"tcaPostAuthor\">" + getAuthor() + "</div>\n";
        String date = "<div class=\"tcaPostDate\">" + getFormattedDate() + "</div>\n";
        String itemTemplate = AssetUtil.readAssetFile("templates/rss_item.html");
        if (itemTemplate != null)
        {
            itemTemplate = itemTemplate.replace("<%TITLE%>", getTitle());
            itemTemplate = itemTemplate.replace("<%POSTTITLE%>", postTitle);
            itemTemplate = itemTemplate.replace("<%AUTHOR%>", author);
            itemTemplate = itemTemplate.replace("<%DATE%>", date);
            itemTemplate = itemTemplate.replace("<%CONTENT%>", (getBody() == null) ? "" : getBody());
            // Runs after substitution, so percent signs inside the title and body also become
            // &#37;.
            itemTemplate = itemTemplate.replace("%", "&#37;");
        }
        else
        {
            itemTemplate = this.getBody();
            Log.e("FeedItem", "rss_item.html could not be opened.");
        }
        return itemTemplate;
    }

    public String getAuthor()
    {
        return (author == null) ? "" : author;
    }

    /**
     * Precedence is encoded content, then content, then description. Description is returned even
     * when it is null or blank.
     */
    public String getBody()
    {
        if (LangUtil.isNotBlank(encodedContent))
        {
            return encodedContent;
        }
        if (!LangUtil.isNotBlank(content))
        {
            return description;
        }
        return content;
    }

    /**
     * Return the link to this Feed Item
     * 
     * @return the Uri
     */
    public Uri getLink()
    {
        return link;
    }

    /**
     * Get the date of this Feed Item
     * 
     * @return the date in Date format
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Returns null when no date was parsed.
     */
    public String getFormattedDate()
    {
        if (date != null)
        {
            return longDateFormat.format(date);
        }
        return null;
    }

    /**
     * Plain-text summary of at most 250 characters with whitespace collapsed.
     * Stores the summary as the description.
     */
    public String getPlainSummary()
    {
        // Overwrites description with the chosen summary. After this call, equals, hashCode and
        // toString can see encoded content or content in place of the original description.
        description = getSummary();
        String summary = "";
        if (LangUtil.isNotBlank(description))
        {
            summary = Html.fromHtml(description).toString();
            // Truncation happens before whitespace is collapsed, so the result can be shorter than
            // 250. For example, 300 characters with double spaces become 250, then fewer.
            summary = summary.substring(0, (summary.length() > 250) ? 250 : summary.length());
            summary = summary.replaceAll("\\s+", " ").replaceAll("\t", "");
        }
        return summary;
    }

    /**
     * Precedence is description, then encoded content, then content, which may be null.
     */
    public String getSummary()
    {
        if (LangUtil.isNotBlank(description))
        {
            return description;
        }

        if (LangUtil.isNotBlank(encodedContent))
        {
            return encodedContent;
        }

        return content;
    }

    /**
     * Get the title of this Feed Item
     * 
     * @return the title as a string
     */
    public String getTitle()
    {
        return title == null ? "" : title;
    }

    /**
     * Get the stable identifier for this Feed Item
     *
     * @return the stable ID
     */
    public String getStableId()
    {
        // Used as the read-history key in SharedPreferences. It falls back to the title, possibly
        // null, when there is no link.
        return link == null ? title : link.toString();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((link == null) ? 0 : link.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    /**
     * The argument must be non-null; trim() is called on it.
     */
    public void setAuthor(String author)
    {
        this.author = author.trim();
    }

    /**
     * Set the content for this Entry
     * 
     * @param content the content of the message
     */
    public void setContent(String content)
    {
        this.content = content.trim();
    }

    @Override
    public String toString()
    {
        return "Title: " + title + "\nDate: " + getDate() + "\nLink: " + link + "\nDescription: " + description;
    }

    public void setEncodedContent(String encodedContent)
    {
        this.encodedContent = encodedContent.trim();
    }

    /**
     * Tries each format in order, and the first that parses wins. DateFormat.parse need not
     * consume the whole string, so an earlier pattern can match just a prefix. If nothing matches,
     * date keeps its previous value.
     */
    public void parseAndSetDate(String d)
    {
        for (SimpleDateFormat sdf : FeedItem.dateFormats)
        {
            try
            {
                date = sdf.parse(d.trim());
                return;
            }
            catch (ParseException e)
            {
                Log.d("FeedItem", String.format("Date: %s does not match format: %s", d, sdf.toPattern()));
            }
        }
    }

    /**
     * Set the description for this Entry
     * 
     * @param description The description of the message
     */
    public void setDescription(String description)
    {
        this.description = description.trim();
    }

    /**
     * Set the link for this feed Item
     * 
     * @param link the link as a string
     */
    public void setLink(String link)
    {
        // Uri.parse keeps the text as given; no scheme is added.
        this.link = Uri.parse(link);
    }

    /**
     * Set the title of this Item. getTitle() returns "" if no title was given.
     * 
     * @param title the title as a string
     */
    public void setTitle(String title)
    {
        this.title = title.trim();
    }

}
