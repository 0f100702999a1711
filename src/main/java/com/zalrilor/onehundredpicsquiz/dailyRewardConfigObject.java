package com.zalrilor.onehundredpicsquiz;

/**
 * One daily-reward config entry; only named as the element type of App's daily reward lists.
 */
public class dailyRewardConfigObject {
}
