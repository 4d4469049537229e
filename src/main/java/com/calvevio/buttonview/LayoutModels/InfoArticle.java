/*
 * A serializable holder for an article's title, description and content text.
 */
package com.calvevio.buttonview.LayoutModels;

import java.io.Serializable;

public class InfoArticle implements Serializable {

    public static final long serialVersionUID = 1L;
    public String title;
    public String description;
    public String content;

}
