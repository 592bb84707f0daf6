/*
 * A server result that carries a list of reviews on top of the base result fields.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ReviewsJson extends BaseResultJson{
    public ArrayList<Review> reviews;
}
