/*
 * Exposes three resource channel ids, taken from positions 0, 1 and 2 of
 * ScholarshipConfig.resourceChannelItem when the class is initialized.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.ScholarshipConfig;

/**
 * 资源频道的分类号（见 ScholarshipConfig.resourceChannelItem：图书、期刊、报纸……）
 */
public class ResourceChannelActivity {

	public static final int CHANNEL_BOOK = ScholarshipConfig.resourceChannelItem[0];
	public static final int CHANNEL_JOURNAL = ScholarshipConfig.resourceChannelItem[1];
	public static final int CHANNEL_NEWSPAPER = ScholarshipConfig.resourceChannelItem[2];
}
