/*
 * Describes one item to review: name, image, sn, review degree, path and id.
 */
package com.brabera.zaishengzhan.data.json;

public class ReviewProductItems{
    public String name;
    public String image;
    public String sn;
    public int review_degree;
    public String path;
    public long item_id;
}
