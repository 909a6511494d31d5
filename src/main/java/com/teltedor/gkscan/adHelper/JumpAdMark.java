package com.teltedor.gkscan.adHelper;

/**
 * 跳转功能，广告跳转标识
 */
public interface JumpAdMark {

}
