package com.dalremex.share.core.base;

/**
 * Settings handed to a share platform at init. The platforms here need none.
 */
public class ShareInitParams {
}
