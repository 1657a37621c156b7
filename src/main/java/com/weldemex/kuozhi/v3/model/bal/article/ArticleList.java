/*
 * A page of articles as the API wraps them, under resources.
 */
package com.weldemex.kuozhi.v3.model.bal.article;

import java.util.List;

public class ArticleList {
    public List<Article> resources;
}
