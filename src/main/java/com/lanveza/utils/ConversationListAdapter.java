/*
 * Declares a public class in the utils package that has no fields or methods.
 */
package com.lanveza.utils;

public class ConversationListAdapter {
}
