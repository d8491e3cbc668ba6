/*
 * Defines a callback through which an implementer learns whether a watched text field now holds
 * text.
 */
package com.elvezo.android;

/**
 * 用于监听文本改变
 */

public interface IEditTextChangeListener {

    void textChange(boolean hasText);

}
