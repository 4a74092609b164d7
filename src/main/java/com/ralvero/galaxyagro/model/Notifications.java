/*
 * Carries one notification's title, message, date and time as plain Strings that a caller sets one
 * by one and a list or screen reads back. No value is checked, parsed or defaulted, so each getter
 * returns null until its setter has run.
 */
package com.ralvero.galaxyagro.model;

/**
 * A notification, filled by hand from the reply through the setters. The id is stored but not
 * read back.
 */
public class Notifications {

    String fld_notification_id;
    String fld_title;
    String fld_message;
    /**
     * Date and time are held in two separate Strings, in whatever format the caller passes.
     */
    String notificationDate;
    String notificationTime;

    public void setFld_notification_id(String fld_notification_id) {
        this.fld_notification_id = fld_notification_id;
    }

    public String getFld_title() {
        return fld_title;
    }

    public void setFld_title(String fld_title) {
        this.fld_title = fld_title;
    }

    public String getFld_message() {
        return fld_message;
    }

    public void setFld_message(String fld_message) {
        this.fld_message = fld_message;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }
}
