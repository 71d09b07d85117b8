package com.calroria.multitenant.api;

/**
 * 描 述: 定位信息 (the same holder as SystemBaiduLocation)
 */
public class SystemBaiduLoc extends SystemBaiduLocation {
}
