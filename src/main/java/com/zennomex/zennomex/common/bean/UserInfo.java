package com.zennomex.zennomex.common.bean;

/**
 * The signed-in user of the join screen. The screen keeps one but reads nothing from it yet.
 */
public class UserInfo {
}
