/*
 * Stand-in for the VK SDK 2.x (com.vk.api.sdk), which no registry here serves: only the members that
 * VKLoginPlatform calls.
 */
package com.vk.api.sdk.auth;

public enum VKScope {
    EMAIL, WALL
}
