/*
 * Declares a single method, a(), which returns that text as one String.
 */
package com.google.firebase.r;

/**
 * Publishes the user-agent text of the registered libraries.
 */
public interface i {
    String a();
}
