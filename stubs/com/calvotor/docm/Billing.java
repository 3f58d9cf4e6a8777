/*
 * Stand-in for the game's in-app billing service, which is not rebuilt here. The player activity
 * holds one and DOCMUtil.getBilling hands it to Unity; nothing calls a member of it.
 */
package com.calvotor.docm;

public class Billing {
}
