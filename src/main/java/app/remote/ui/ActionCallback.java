/*
 * Single-method callback that receives an action name as a string.
 */
package app.remote.ui;

public interface ActionCallback { void onAction(String action); }
