package com.lordavia.tibeticenglish.translate.plugin.feedback.dt;

/**
 * Data of the getKey reply; the app reads none of it.
 */
public class KeyResponse {
}
