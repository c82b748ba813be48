/*
 * Stand-in for the Umeng app-recommendation wall (com.umeng.newxp), an ad service that is not
 * rebuilt here. A promoted app; the wall's stand-in never has any.
 */
package com.umeng.newxp;

public class Promoter {
}
