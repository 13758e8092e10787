/*
 * Describes one selectable language and holds the view id assigned when its row is built.
 */
package devicesetup;

/**
 * One row of LanguageActivity: code is stored as "sp_language", country goes with it, nameRes is
 * the language's name, and viewId is the generated id of the row's view.
 */
public final class LanguageItem {
    public final String code;
    public final String country;
    public final int nameRes;
    /**
     * Left non-final because it is set after construction, once the row exists.
     */
    public int viewId;

    public LanguageItem(String code, String country, int nameRes) {
        this.code = code;
        this.country = country;
        this.nameRes = nameRes;
    }
}
