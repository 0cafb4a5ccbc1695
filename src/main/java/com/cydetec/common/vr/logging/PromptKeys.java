/*
 * Holds a single shared string key constant.
 */
package com.cydetec.common.vr.logging;

/**
 * 提示语的key.
 */
public interface PromptKeys {

    String promptKey = "dk_prompt";
}
