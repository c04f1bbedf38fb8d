/*
 * Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk), which is not served: the service
 * node choice, kept only as a value.
 */
package com.geetest.sdk.utils;

public enum GT3ServiceNode {
    NODE_CHINA
}
