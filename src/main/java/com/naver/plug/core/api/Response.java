package com.naver.plug.core.api;

/**
 * Base of every result of a plug-in request: a request parses the server's JSON answer into its subclass.
 */
public class Response {
}
