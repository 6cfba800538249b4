/*
 * Holds a single permission name string constant under a permission class.
 */
package ue.ykx;

public final class Manifest {

    public static final class permission {

        public static final String lgx
                = "getui.permission.GetuiService.liby.lgx";
    }

}
