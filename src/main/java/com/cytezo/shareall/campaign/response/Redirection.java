package com.cytezo.shareall.campaign.response;

/**
 * Gson model of one entry of the reply's "response" list; the app reads none of its fields.
 */
public class Redirection {
}
