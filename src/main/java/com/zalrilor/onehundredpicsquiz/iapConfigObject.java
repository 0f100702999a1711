package com.zalrilor.onehundredpicsquiz;

/**
 * One IAP config entry; only named as the element type of App.iapConfigList.
 */
public class iapConfigObject {
}
