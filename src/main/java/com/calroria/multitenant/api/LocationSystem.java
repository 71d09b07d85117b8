package com.calroria.multitenant.api;

/**
 * 描 述: 定位信息 (the same holder as SystemBaiduLocation; SystemManager keeps one instance of
 * this class for all three names)
 */
public class LocationSystem extends SystemBaiduLoc {
}
