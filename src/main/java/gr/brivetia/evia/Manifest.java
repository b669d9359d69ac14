/*
 * Declares one permission name as a compile-time constant, grouped in a nested permission class.
 */
package gr.brivetia.evia;

/**
 * Permissions are added here.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Used to enable GCM.
         */
        public static final String C2D_MESSAGE = "gr.brivetia.discoverevia.permission.C2D_MESSAGE";
    }
}
