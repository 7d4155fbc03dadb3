/*
 * A StringItem that also carries a URL; with the styled constructor, a null text makes the URL the
 * visible text.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;

public class LinkStringItem extends StringItem {
  private String url;

  public LinkStringItem(String label, String text, String url, int appearanceMode, Style style) {
    super(label, text, appearanceMode, style);
    this.url = url;
    // The unstyled constructor has no such fallback.
    if (text == null) {
      super.text = url;
    }
  }

  public LinkStringItem( String label, String text, String url, int appearanceMode ) {
    super( label, text, appearanceMode );
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
