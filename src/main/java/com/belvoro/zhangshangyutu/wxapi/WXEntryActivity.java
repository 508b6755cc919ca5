/*
 * Inherits all behaviour from WXEntryActivity2 under this wxapi class name.
 */
package com.belvoro.zhangshangyutu.wxapi;

import com.gartetor.weixin.WXEntryActivity2;

public class WXEntryActivity extends WXEntryActivity2 {

}
