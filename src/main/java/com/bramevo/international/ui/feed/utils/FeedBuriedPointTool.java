package com.bramevo.international.ui.feed.utils;

/**
 * 动态部分的打点通用工具类
 */
public class FeedBuriedPointTool {
}
