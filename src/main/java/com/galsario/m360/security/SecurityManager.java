package com.galsario.m360.security;

/**
 * Security state that AppService releases when it is destroyed. The service never creates one
 * (its field stays null), so release() has nothing to free.
 */
public class SecurityManager {
    public void release() {
    }
}
