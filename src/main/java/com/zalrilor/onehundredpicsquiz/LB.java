package com.zalrilor.onehundredpicsquiz;

/**
 * Implementation side of LBPlugin, as MPPlugin is for MPPluginPlugin; the plugin calls nothing on
 * it yet.
 */
public class LB {
}
