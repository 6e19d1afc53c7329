package com.renraro.version.bean;

/**
 * One package group; IntroduceLibao only keeps an (unused) list of them.
 */
public class LiBaoInfoBean {
}
