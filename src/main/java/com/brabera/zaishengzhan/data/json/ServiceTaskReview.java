/*
 * Wraps a task review response: the review flag, user details, product star and comment, review
 * date, and the recycle worker's times, name, photo, star, comment and job number.
 */
package com.brabera.zaishengzhan.data.json;

public class ServiceTaskReview {
    public boolean success;
    public String msg;
    public int errorCode;
    /**
     * This type resolves to the nested ServiceReviewInfo declared below, not to the package's
     * top-level class of the same name.
     */
    public ServiceReviewInfo obj;
    
    public class ServiceReviewInfo{
        public boolean is_review;
        
        public int user_level;
        public String user_name;
        public String user_phone;
        public String user_photo;

        public int star;
        public String product_comment;
        
        public String review_date;
        
        public int recycle_times;
        public String recycle_man_name;
        public String recycle_man_photo;
        public int recycle_man_star;
        public String recycle_man_comment;
        public String job_num;
    }
}
