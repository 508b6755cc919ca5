/*
 * Callback the share panel uses to ask its host what to share when a share button is pressed.
 */
package com.elnoren.share;

import com.elnoren.share.document.ShareBean;

/**
 * 分享时向宿主取要分享的内容
 */
public interface ShareListener {

	/**
	 * Called on every non-cancel click; returning null makes the panel send nothing.
	 */
	ShareBean getShareBean();
}
