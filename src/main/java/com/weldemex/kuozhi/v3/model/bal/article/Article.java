package com.weldemex.kuozhi.v3.model.bal.article;

public class Article {
    public int id;
    public String title;
    public String body;
    public String thumb;
    /**
     * ISO-8601, as the API sends it.
     */
    public String updatedTime;
}
