/*
 * One serializable service review: nickname, photo, phone, grade, content, images, creation time,
 * reply and level.
 */
package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceReviewItem implements Serializable {
    public String nickname;
    public String photo;
    public int grade;
    public String content_byte;
    public ArrayList<String> images;
    public String createDateTime;
    public String reply;
    public int level;
    public String phone;
}
