/*
 * Collects the action strings for search, notification, widget and push events as public
 * constants, with no behavior of its own. Receivers match these values as exact strings. Each
 * value must therefore stay unique and unchanged unless every sender and filter that uses it
 * changes too.
 */
package com.elmerex.video;

public class VenusConstEventString {
    public static final String SEARCH_BTN_CLICK = "com.elmerex.mobilevideo3.clickSearchBtn";		///点击搜索按纽日志需要
    
    /**
     * The three notification click actions differ only in their last segment, so a filter must
     * list each one it wants.
     */
    public static final String CLICK_NOTIFICATION_ACTION = "com.elmerex.mobilevideo3.notificationclick";
    public static final String CLICK_NOTIFICATIONTEXT_ACTION = "com.elmerex.mobilevideo3.notificaticustomTextonclick";
    public static final String CLICK_NOTIFICATIONPROCESS_ACTION = "com.elmerex.mobilevideo3.notificaticustomProcessonclick";
    /**
     * Unlike every other action here, this one does not start with com.elmerex.mobilevideo3, so any
     * filtering on that prefix will not catch it.
     */
    public static final String CLICK_NOTIFICATIONTEXT_GeTui = "com.melderio.client.notificationGetui";//个推push
    
    //widgets 响应的广播Action
    public static final String CLICK_ITEM_TEXT_1 = "com.elmerex.mobilevideo3.textItem1";
    /**
     * The numeric suffix in each name matches the digits at the end of its value, such as 1_4 with
     * 14 and 2_4 with 24. Keep the name and value in step when adding one.
     */
    public static final String CLICK_ITEM_TEXT_2 = "com.elmerex.mobilevideo3.textItem2";
    public static final String CLICK_ITEM_TEXT_3 = "com.elmerex.mobilevideo3.textItem3";
    public static final String CLICK_ITEM_IMAGE_1 = "com.elmerex.mobilevideo3.imageItem1";
    public static final String CLICK_ITEM_IMAGE_2 = "com.elmerex.mobilevideo3.imageItem2";
    public static final String CLICK_ITEM_IMAGE_3 = "com.elmerex.mobilevideo3.imageItem3";
    public static final String ACTION_WIDGET_ITEM_UP_1_4 = "com.elmerex.mobilevideo3.itemup14";
    public static final String ACTION_WIDGET_ITEM_UP_1_5 = "com.elmerex.mobilevideo3.itemup15";
    public static final String ACTION_WIDGET_ITEM_DOWN_1_4 = "com.elmerex.mobilevideo3.itemdown14";
    public static final String ACTION_WIDGET_ITEM_DOWN_1_5 = "com.elmerex.mobilevideo3.itemdown15";
    /**
     * These button actions differ from the itemup and itemdown actions above only by the btn
     * segment in the value, so the two groups are separate events.
     */
    public static final String CLICK_Item_UP_1_4 = "com.elmerex.mobilevideo3.btnup14";
    public static final String CLICK_Item_UP_1_5 = "com.elmerex.mobilevideo3.btnup15";
    public static final String CLICK_Item_DOWN_1_4 = "com.elmerex.mobilevideo3.btndown14";
    public static final String CLICK_Item_DOWN_1_5 = "com.elmerex.mobilevideo3.btndown15";
    public static final String CLICK_First_ACTION_1_4 = "com.elmerex.mobilevideo3.clickFirstLine14";
    public static final String CLICK_Second_ACTION_1_4 = "com.elmerex.mobilevideo3.clickSecondLine14";
    public static final String CLICK_First_ACTION_1_5 = "com.elmerex.mobilevideo3.clickFirstLine15";
    public static final String CLICK_Second_ACTION_1_5 = "com.elmerex.mobilevideo3.clickSecondLine15";
    public static final String CLICK_Img_ACTION_1_4 = "com.elmerex.mobilevideo3.clickImgLine14";
    public static final String CLICK_Img_ACTION_1_5 = "com.elmerex.mobilevideo3.clickImgLine15";
    public static final String WAITVIEW_TEXT_CLICK24 = "com.elmerex.mobilevideo3.clickWaitViewText";
    public static final String ACTION_WIDGET_ITEM_UP_2_4 = "com.elmerex.mobilevideo3.itemup24";
    public static final String ACTION_WIDGET_ITEM_DOWN_2_4 = "com.elmerex.mobilevideo3.itemdown24";
    /**
     * Widget network request, config info and skin reload actions share the widget naming but
     * carry no numeric suffix.
     */
    public static final String WIDGETS_PULL_NET = "com.elmerex.mobilevideo3.widgetNetRequest";
    public static final String ACTION_WIDGET_CONFIG_INFO = "com.elmerex.mobilevideo3.widgetsConfigInfo";
    public static final String ACTION_WIDGET_RELOAD_SKIN = "com.elmerex.mobilevideo3.widgetsreloadskin";
    /**
     * Notification-driven events for fetching data, download completion, news pulls, appointments
     * and community clicks follow.
     */
    public static final String NOTIFICATION_NET_GETDATA = "com.elmerex.mobilevideo3.notification.getNetData";
    public static final String CLICK_NOTIFICATION_EVENT_DOWNCOMPLETE = "com.elmerex.mobilevideo3.downcomplete";
    public static final String CLICK_NOTIFICATION_EVENT_PULLNEW = "com.elmerex.mobilevideo3.pullnews";
    public static final String appointmentclick="com.elmerex.mobilevideo3.appointmentclick";
    public static final String CLICK_NOTIFICATION_EVENT_COMMUNITY = "com.elmerex.mobilevideo3.community";

}
