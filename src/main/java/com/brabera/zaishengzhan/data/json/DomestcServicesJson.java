/*
 * Home services page response. obj nests the user's service orders, the service entries to
 * display, banners typed as MainRecyclingNew.RecyclingJson, promotion activities, the customer's
 * city name and code, status texts and a notification event. Each promotion carries a Tag with
 * display text and color.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class DomestcServicesJson {
    public class ResLifeServicePromotions{
        public String title;
        public String subtitle;
        public int skipType;
        public String skipCode;
        public String skipUrl;
        public String pictureUrl;
        public Tag tag;
    }
    public class Tag{
        public String text;
        public String color;
    }
    /**
     * One service order: display and button texts, a single task id plus a list of ids,
     * appointment time, type and status codes with status meaning, whether it can be cancelled,
     * and a count.
     */
    public class DService{
        public String text;
        public String buttonText;
        public String orderText;
        public String taskId;
        public String timeAppointment;
        public int type;
        public int serviceStatus;
        public String serviceStatusMean;
        public String typeName;
        public String[] taskIdList;
        public int orderStatus;
        public boolean cancelable;
        public int count;
    }
    /**
     * One service entry in the list, with image, location, city code, sort position, skip URL and
     * flags for opening directly and showing a new icon.
     */
    public class ServiceModel{
        public String name;
        public String id;
        public String imageUrl;
        public boolean isOpen;
        public String location;
        public String cityCode;
        public String createdatetime;
        public String updatedatetime;
        public boolean openImmediately;//是否直接打开
        public String type;
        public String skipUrl;
        public int orderStatus;
        public int sort;
        public String shopTypeId;
        public boolean showNewIcon;
    }
    public class DomestcServices{
        public ArrayList<DService> serviceList;
        public ArrayList<ServiceModel> ItemInfos;
        public ArrayList<MainRecyclingNew.RecyclingJson> banners;
        public String status;
        public String statusButton;
        public String customerCityName;
        public String customerCityCode;
        public ArrayList<ResLifeServicePromotions> resLifeServiceActivityList;
        public NotificationEvent event;
    }
    public boolean success;
    public int errorCode;
    public String msg;
    public DomestcServices obj;
}
