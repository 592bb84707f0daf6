/*
 * Holds an order's review data: the order sn, the recycle worker's details with a review degree,
 * and the items to review.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ReviewList{
    public String order_sn;
    public RecycleManInfo recycle_man_info;
    public ArrayList<ReviewProductItems> items;
    
    public class RecycleManInfo{
        public String rphoto;
        public String rname;
        public String rservices_num;
        public int review_degree;
        public String rlogin_name;
    }
}
