/*
 * Gives Robolectric a working SIM in two steps. First, the SubscriptionManager shadow gets one
 * active subscription. Second, a dynamic proxy of the hidden ISms interface is registered as the
 * isms binder service, so SmsManager resolves its default subscription to SUB_ID. insert must run
 * before SmsManager.getDefault() is used in a test.
 */
package pk.branolia.texter.devicestore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.IInterface;
import android.telephony.SubscriptionManager;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * One SIM in the phone, for Robolectric (which has none): the active subscription SUB_ID and the
 * phone's SMS service ("isms") naming it the SMS subscription, so SmsManager.getDefault() can
 * divide and send text (ShadowSmsManager keeps what is sent).
 */
public final class Sim {

    public static final int SUB_ID = 1;

    private Sim() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void insert(Context context) throws Exception {
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(
                Collections.singletonList(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(SUB_ID).setSimSlotIndex(0).setDisplayName("SIM 1").buildSubscriptionInfo()));
        // ISms is not part of the SDK, so it is loaded by name and implemented through
        // java.lang.reflect.Proxy.
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[]{isms}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getPreferredSmsSubscription":
                    return SUB_ID;
                case "asBinder":
                    return binder;
                default:
                    Class<?> type = method.getReturnType();
                    // Every other call returns the zero value of its return type, so a primitive
                    // return never unboxes null.
                    return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : null;
            }
        });
        // attachInterface makes the binder hand back this proxy from queryLocalInterface, so
        // callers get the proxy without any IPC path.
        binder.attachInterface((IInterface) service, isms.getName());
        ShadowServiceManager.addBinderService("isms", (Class) isms, (IInterface) service);
    }
}
