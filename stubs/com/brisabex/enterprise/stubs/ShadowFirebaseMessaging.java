package com.brisabex.enterprise.stubs;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sun.misc.Unsafe;

/**
 * Stand-in for Firebase Cloud Messaging's server: issues this device a token, fresh on the first
 * call and the same one after.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    private static String token;
    /** Set by a test: the next fetch fails as if offline. */
    public static boolean failNext;

    /** Made without the real constructor, which needs a FirebaseApp. */
    @Implementation
    public static FirebaseMessaging getInstance() throws ReflectiveOperationException {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object instance = ((Unsafe) theUnsafe.get(null)).allocateInstance(FirebaseMessaging.class);
        // Robolectric's initialiser, which the constructor would have run, attaches this shadow.
        Method init = FirebaseMessaging.class.getDeclaredMethod("$$robo$init");
        init.setAccessible(true);
        init.invoke(instance);
        return (FirebaseMessaging) instance;
    }

    @Implementation
    public synchronized Task<String> getToken() {
        if (failNext) {
            failNext = false;
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }
}
