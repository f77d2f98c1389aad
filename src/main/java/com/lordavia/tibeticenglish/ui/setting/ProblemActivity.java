/*
 * Only a static counter, shared across the whole process, starting at zero.
 */
package com.lordavia.tibeticenglish.ui.setting;

/**
 * Feedback screen's count of entries still to look at; opening an entry in the history lowers it.
 */
public class ProblemActivity {
    public static int lookCount;
}
