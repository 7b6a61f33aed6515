/*
 * Stand-in for the Baidu navigation SDK (a renderer and router; not served): a plain stand-in that
 * lets BDNaviHelper plan, start and quit a guide. It draws no map and computes no route.
 */
package com.baidu.navisdk.ui.routeguide.model;

public class RGLineItem {
}
