/*
 * Plain JVM unit tests for AppHelper.join and AppHelper.appendIdentity, with no Android runtime
 * involved.
 */
package com.dalrelia.movepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.audio.player.AppHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class HelperTest {

    @Test
    public void joinSkipsNullsButTheFirstAndGivesNullForNothing() {
        // Nulls after the first element are skipped, but a leading null leaves an empty first
        // field, so [null, b, c] gives ",b,c".
        assertEquals("a,b", AppHelper.join(Arrays.asList("a", null, "b").iterator(), ','));
        assertEquals(",b,c", AppHelper.join(Arrays.asList(null, "b", "c").iterator(), ','));
        // An empty iterator and a null iterator both give null rather than an empty string.
        assertNull(AppHelper.join(Collections.emptyIterator(), ','));
        assertNull(AppHelper.join(null, ','));
    }

    @Test
    public void appendIdentityWritesNameAndHashWithTheBraceOpen() {
        final Object anonymous = new Object() { };
        final StringBuilder out = new StringBuilder();
        AppHelper.appendIdentity(anonymous, out);
        // The output is the class name without its package, an opening brace and the hex identity
        // hash; no closing brace is added.
        assertEquals("HelperTest$1{" + Integer.toHexString(System.identityHashCode(anonymous)), out.toString());

        final StringBuilder plain = new StringBuilder();
        AppHelper.appendIdentity("x", plain);
        assertTrue(plain.toString().startsWith("String{"));
        // A null object appends the four characters null.
        AppHelper.appendIdentity(null, plain.delete(0, plain.length()));
        assertEquals("null", plain.toString());
    }
}
