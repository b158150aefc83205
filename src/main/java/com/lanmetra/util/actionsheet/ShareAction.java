/*
 * Holds the body, handler and raw URL read from one share action, starting and resetting to all
 * null; isComplete accepts it once it has a non-empty handler plus a non-empty body or raw URL.
 */
package com.lanmetra.util.actionsheet;

import com.lanmetra.util.StringUtils;

public class ShareAction {
    private String body ;
    private String handler ;
    private String rawUrl ;

    public ShareAction()
    {
        this.body = null;
        this.handler = null;
        this.rawUrl = null;
    }

    /**
     * Copies the three references from another action, so the copy keeps its values after the
     * source is cleared.
     */
    public ShareAction(ShareAction action)
    {
        this.body = action.getBody();
        this.handler = action.getHandler();
        this.rawUrl = action.getRawUrl();
    }

    public String getBody()
    {
        return body ;
    }

    public String getHandler()
    {
        return handler ;
    }

    public String getRawUrl()
    {
        return rawUrl ;
    }

    public boolean isComplete()
    {
        return StringUtils.isNotEmpty(handler) && (StringUtils.isNotEmpty(body) || StringUtils.isNotEmpty(rawUrl));
    }

    public void clear()
    {
        body = null ;
        handler = null ;
        rawUrl = null ;
    }

    public void setBody(String body)
    {
        this.body = body ;
    }

    public void setHandler(String handler)
    {
        this.handler = handler ;
    }

    public void setRawUrl(String rawUrl)
    {
        this.rawUrl = rawUrl ;
    }

}
