/*
 * Turns feed XML into FeedItems appended to an RssHandler's messages list, choosing RSS or Atom by
 * a plain text search of the input. Each format builds an android.sax element tree whose listeners
 * fill one current item; when the item or entry element closes, a copy is added to the list and a
 * new empty item takes its place. Parse errors are caught and printed, so items completed before
 * the error stay in the list and the rest are lost.
 */
package com.lanmetra.thechurchapp.handlers.rss;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.StringUtils;

import org.xml.sax.Attributes;

public class RssParser implements FeedParser {

    @Override
    public void parse(String xml, final ActionHandler handler)
    {
        // RSS and Atom feeds are supported
        if (xml.contains("<rss"))
        {
            parseRss(xml, handler);
        }
        else if (xml.contains("<feed"))
        {
            parseAtom(xml, handler);
        }
    }

    private void parseRss(String xml, final ActionHandler handler)
    {
        // The handler is cast without a check, so it must be an RssHandler.
        final RssHandler rssHandler = (RssHandler)handler;
        // A one-element array lets the anonymous listeners replace the current item while the
        // variable itself stays final.
        final FeedItem[] item = { new FeedItem() };

        // Elements are matched without a namespace, so only rss/channel/item paths in no namespace
        // are seen.
        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");
        Element channelTitle = channel.getChild("title");
        Element itemElement = channel.getChild("item");
        
        // grab the feed title
        channelTitle.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String title)
            {
                // An empty channel title leaves any title the handler already had.
                if (StringUtils.isNotEmpty(title))
                {
                    // override the handler title with this
                    rssHandler.title = title;
                }
            }
        });
        
        // When we get to the end element, we are done with the item so add it
        // to the handler
        itemElement.setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                // Adding a copy and then starting a new item keeps fields of one item from leaking
                // into the next, since each setter only overwrites the field it sets.
                rssHandler.messages.add(item[0].copy());
                item[0] = new FeedItem();
            }
        });

        Element itemTitle = itemElement.getChild("title");
        itemTitle.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setTitle(s);
            }
        });

        Element itemLink = itemElement.getChild("link");
        itemLink.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setLink(s);
            }
        });

        Element description = itemElement.getChild("description");
        description.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setDescription(s);
            }
        });

        Element content = itemElement.getChild("content");
        content.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setContent(s);
            }
        });

        // The content:encoded text becomes encodedContent, which FeedItem.getBody prefers over
        // content and description.
        Element encoded = itemElement.getChild("http://purl.org/rss/1.0/modules/content/", "encoded");
        encoded.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setEncodedContent(s);
            }
        });

        Element authorElement = itemElement.getChild("http://purl.org/dc/elements/1.1/", "creator");
        authorElement.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setAuthor(s);
            }
        });

        // parseAndSetDate tries each known format in turn; if none parses, the item's date stays
        // null.
        Element itemPubDate = itemElement.getChild("pubDate");
        itemPubDate.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String s)
            {
                item[0].parseAndSetDate(s);
            }
        });

        try
        {
            // Any exception, including one from malformed XML, stops parsing at that point and is
            // only printed, so the caller gets no failure signal from parse.
            Xml.parse(xml, root.getContentHandler());
            Log.i(getLogTag(), "RSS parsed");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void parseAtom(String xml, final ActionHandler handler)
    {
        final RssHandler rssHandler = (RssHandler)handler;
        final FeedItem[] item = { new FeedItem() };

        // Atom elements are matched only in the Atom namespace, and the feed's own title is not
        // read, so the handler title is left as it was.
        RootElement root = new RootElement("http://www.w3.org/2005/Atom", "feed");
        Element entryElement = root.getChild("http://www.w3.org/2005/Atom", "entry");
    	
        // When we get to the end entry element, we are done with the item so add it
        // to the handler
        entryElement.setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                rssHandler.messages.add(item[0].copy());
                item[0] = new FeedItem();
            }
        });

        Element entryTitle = entryElement.getChild("http://www.w3.org/2005/Atom", "title");
        entryTitle.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setTitle(s);
            }
        });
        
        // the link is handled in 2 alternate ways
        Element entryLink = entryElement.getChild("http://www.w3.org/2005/Atom", "link");
        // The href attribute is taken when the link has no rel or its rel is "alternate", so a
        // rel="self" or "enclosure" link is ignored; with several matching links the last one
        // wins.
        entryLink.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {
        		if (attributes != null
        				&& (attributes.getIndex("rel") < 0
        				|| "alternate".equals(attributes.getValue("rel")))
        				&& attributes.getIndex("href") >= 0) {
        			item[0].setLink(attributes.getValue("href"));
        		}
        	}
        });
        // This runs after the start listener for the same element: a non-empty text body replaces
        // the href, while the usual empty Atom link leaves the href in place.
        entryLink.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                if (s != null && !"".equals(s))
                {
                	item[0].setLink(s);
                }
            }
        });

        // The Atom summary fills description, which getSummary and the list row prefer.
        Element description = entryElement.getChild("http://www.w3.org/2005/Atom", "summary");
        description.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setDescription(s);
            }
        });

        Element content = entryElement.getChild("http://www.w3.org/2005/Atom", "content");
        content.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setContent(s);
            }
        });

        // The RSS content:encoded and Dublin Core creator elements are also accepted inside Atom
        // entries.
        Element encoded = entryElement.getChild("http://purl.org/rss/1.0/modules/content/", "encoded");
        encoded.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setEncodedContent(s);
            }
        });

        Element authorElement = entryElement.getChild("http://purl.org/dc/elements/1.1/", "creator");
        authorElement.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setAuthor(s);
            }
        });

        // Both dc:creator and author/name set the author, and whichever closes later in the entry
        // wins.
        authorElement = entryElement.getChild("http://www.w3.org/2005/Atom", "author");
        Element authorNameElement = authorElement.getChild("http://www.w3.org/2005/Atom", "name");
        authorNameElement.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String s)
            {
                item[0].setAuthor(s);
            }
        });

        // both "published" and "pubDate" elements are accepted for the publication time
        Element itemPubDate = entryElement.getChild("http://www.w3.org/2005/Atom", "published");
        itemPubDate.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String s)
            {
                item[0].parseAndSetDate(s);
            }
        });

        // When an entry has both, the later one in the document sets the date; other date elements
        // such as updated are not read.
        itemPubDate = entryElement.getChild("http://www.w3.org/2005/Atom", "pubDate");
        itemPubDate.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String s)
            {
                item[0].parseAndSetDate(s);
            }
        });

        try
        {
            Xml.parse(xml, root.getContentHandler());
            Log.i(getLogTag(), "ATOM parsed");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getLogTag()
    {
        return "RssParser";
    }

}
