/*
 * Keeps the app's C2D_MESSAGE permission name as a constant that code can reference.
 */
package pk.renredor.texter.sms.ps;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "pk.renredor.texter.sms.ps.permission.C2D_MESSAGE";
    }
}
