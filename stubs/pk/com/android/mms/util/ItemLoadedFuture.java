/*
 * Stand-in for the phone MMS stack's pk.com.android.mms.util.ItemLoadedFuture (repackaged outside
 * code, not served): the type of a pending item load. The app only declares a field of this type.
 */
package pk.com.android.mms.util;

public interface ItemLoadedFuture {
}
