package com.cytezo.shareall.campaign.response;

/**
 * Gson model of the reply's "features" object; the app reads none of its fields.
 */
public class NotificationTime {
}
