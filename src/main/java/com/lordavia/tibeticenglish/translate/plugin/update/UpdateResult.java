/*
 * Holds the versions string from the update endpoint's data.
 */
package com.lordavia.tibeticenglish.translate.plugin.update;

/**
 * The update endpoint's data: the latest version name.
 */
public class UpdateResult {
    private String versions;

    public String getVersions() {
        return versions;
    }
}
