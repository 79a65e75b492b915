/*
 * HTTP verbs that request subclasses return from requestMethod(); the shown ones use POST.
 */
package com.calterio.muskmelon.fenyubiz.net.constant;

public enum IRequestMethod {
    GET,
    POST;
}
