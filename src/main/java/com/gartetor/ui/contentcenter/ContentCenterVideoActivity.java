package com.gartetor.ui.contentcenter;

import com.belvoro.zhangshangyutu.AddVideoActivity;

/**
 * 添加视频订阅页。"我的视频"带着 cata(视频分类，resourceType 3)打开它；
 * 读取 cata 并列出视频、可订阅的正是 AddVideoActivity，这里沿用它。
 */
public class ContentCenterVideoActivity extends AddVideoActivity {
}
