package com.cybenex.app.model;

/**
 * Body of a request for an app key (support). No member of it is read or set by the app yet.
 */
public class RequestKeyModel {
}
