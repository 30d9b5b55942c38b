/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.news.sanskardhanitoday;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE =  "com.news.sanskardhanitoday.permission.C2D_MESSAGE";
    }

}
