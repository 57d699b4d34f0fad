package com.google.firebase.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FirebasePiecesTest {

    @Test
    public void userAgentTextComesFromTheContainerAndTheRegistrar() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), c_2.b(), h.a("fire-core", "20.1.0"),
                h.b("fire-android", Context::getPackageName));
        i publisher = runtime.get(i.class);
        assertEquals(new HashSet<>(Arrays.asList("fire-core/20.1.0", "fire-android/com.dravanix")),
                new HashSet<>(Arrays.asList(publisher.a().split(" "))));

        // What the global registrar holds is read at each call
        d_2.a().c("kotlin", e_2.a());
        assertTrue(publisher.a().split(" ").length == 3 && publisher.a().contains("kotlin/" + e_2.a()));
        assertTrue(e_2.a().matches("\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void tokenValuesAreEqualByTheirToken() {
        com.google.firebase.q.b_2 token = new com.google.firebase.q.b_2("t1");
        assertEquals(new com.google.firebase.q.b_2("t1"), token);
        assertEquals(new com.google.firebase.q.b_2("t1").hashCode(), token.hashCode());
        assertNotEquals(new com.google.firebase.q.b_2("t2"), token);
        assertNotEquals(new com.google.firebase.q.b_2(null), token);
        assertEquals(new com.google.firebase.q.b_2(null), new com.google.firebase.q.b_2(null));
        assertTrue(token.toString().contains("token=t1"));
    }
}
