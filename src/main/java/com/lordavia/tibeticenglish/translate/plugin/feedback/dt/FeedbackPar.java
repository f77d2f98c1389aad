package com.lordavia.tibeticenglish.translate.plugin.feedback.dt;

/**
 * Data of the feedbackUser reply; the app reads none of it.
 */
public class FeedbackPar {
}
