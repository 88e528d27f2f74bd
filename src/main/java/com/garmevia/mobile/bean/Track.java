package com.garmevia.mobile.bean;

/**
 * 行驶轨迹
 *
 */
public class Track {

}
