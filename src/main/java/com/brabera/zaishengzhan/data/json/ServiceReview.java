/*
 * Holds one service review record with id, times and a show flag. The nested ReviewInfo carries
 * the reviewer's name, photo, scores, recycle times and content.
 */
package com.brabera.zaishengzhan.data.json;

public class ServiceReview extends BaseResultJson {
    public String id;
    public ReviewInfo reviewInfo;
    public String updatedatetime;
    public String createdatetime;
    
    public boolean isShow;
    
    
    public class ReviewInfo{
        public String loginname;
        public String name;
        public String photo;
        public int score;
        public int recycleTimes;
        public int recycleManScore;
        public String content;
    }
}
