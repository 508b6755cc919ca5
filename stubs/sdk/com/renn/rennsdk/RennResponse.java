package com.renn.rennsdk;

/** Stand-in for the Renren SDK's reply to a call. */
public class RennResponse {
}
