/*
 * Holds service reviews with the total count, a summary of total, rate and image count, and tags.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ServiceReviewNew {
    public int total;
    public TotalMap totalMap;
    public ArrayList<ServiceReviewItem> reviews;
    
    public ArrayList<String> tags;
    
    public class TotalMap{
        public int total;
        public String rate;
        public int imagesNum;
    }
}
