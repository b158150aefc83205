/*
 * A navigation handler carrying plain and HTML share text for Gson. Its share style can come from
 * the constructor or be resolved later from handlerName.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class ShareHandler extends NavigationHandler {
  
  public static enum ShareStyle {
    DEFAULT_SHARE,
    HTML_SHARE
  }
  
  @Expose public String body;
  @Expose public String htmlBody;
  private ShareStyle style;

  public ShareHandler(ShareStyle style) {
    this.style = style;
  }
  
  /**
   * Matches handlerName without regard to case and caches the result. An unrecognized name leaves
   * style null, so it is checked again on the next call.
   */
  public ShareStyle getStyle() {
    if (style == null && handlerName != null) {
      if (handlerName.equalsIgnoreCase("defaultShare")) {
        style = ShareStyle.DEFAULT_SHARE;
      } else if (handlerName.equalsIgnoreCase("htmlShare")) {
        style = ShareStyle.HTML_SHARE;
      }
    }

    return style;
  }
}
