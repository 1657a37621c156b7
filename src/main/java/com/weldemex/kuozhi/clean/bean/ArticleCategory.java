/*
 * Serializable article category as the API returns it: id and name.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class ArticleCategory implements Serializable {
    public String id;
    public String name;
}
