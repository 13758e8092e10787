/*
 * File-copy progress listener whose callback ignores every report, so copies run without progress
 * feedback.
 */
package app.devicesetup;

import com.meldatec.itangying.utils.FileUtils;

public final class EmptyCopyListener4 implements FileUtils.OnProcessListener {
    @Override
    public final void onCopyProcess(String s, int i, int i1) {
    }
}
