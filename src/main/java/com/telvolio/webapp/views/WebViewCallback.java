package com.telvolio.webapp.views;

/**
 * Marker of the screen that hosts the web pages (MainActivity).
 */
public interface WebViewCallback {
}
