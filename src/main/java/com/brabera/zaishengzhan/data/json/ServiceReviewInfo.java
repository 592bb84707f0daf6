/*
 * Holds service review choices: three grade tag lists, tag texts, the chosen grade, content,
 * images, and the worker's name and photo.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ServiceReviewInfo {
    public ArrayList<String> grade1;
    public ArrayList<String> grade2;
    public ArrayList<String> grade3;

    public ArrayList<TagTexts> tagTexts;
    public int grade;
    public String content_byte;
    public ArrayList<String> images;

    public String heroName;
    public String heroPhoto;

    public class TagTexts{
        public String text;
    }
}
