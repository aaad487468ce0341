/*
 * Maps each supported language to the short code string that getLanguage returns.
 */
package com.ixsadex.weathernow;

public enum LanguageType {

    /**
     * 中文简体
     */
    CHINESE("chn"),
    /**
     * 越南文
     */
    VIETNAMESE("vnm");

    private String language;

    LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        // Never returns null; a missing code comes back as an empty string.
        return language == null ? "" : language;

    }
}
